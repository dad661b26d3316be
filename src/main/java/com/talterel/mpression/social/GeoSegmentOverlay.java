/*
 * Shows geo segments as markers on a map. Each marker is anchored by the bottom centre of the
 * default drawable. After every populate(), ItemizedOverlay re-reads markers through size() and
 * createItem(). A tap opens a dialog with the overlay title and the tapped item's snippet.
 */
package com.talterel.mpression.social;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.talterel.mpression.R;

import java.util.ArrayList;

public class GeoSegmentOverlay extends ItemizedOverlay<GeoSegmentOverlayItem> {
	private static final String TAG = GeoSegmentOverlay.class.getSimpleName();
	private ArrayList<GeoSegmentOverlayItem> items = new ArrayList<GeoSegmentOverlayItem>();
	private Context context;

	public GeoSegmentOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the drawable's bounds so the bottom centre of the marker sits on
		// the geo point.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	protected GeoSegmentOverlayItem getItemAt(int index) {
		return items.get(index);
	}

	public void clearItems() {
		items.clear();
		populate();
	}

	public void addItem(GeoSegmentOverlayItem geoSegmentOverlayItem) {
		items.add(geoSegmentOverlayItem);
		// populate() must follow every add and clear so ItemizedOverlay re-reads size() and
		// createItem().
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return getItemAt(i);
	}

	/**
	 * The snippet is the id given to GeoSegmentOverlayItem, so the dialog shows that id. Returning
	 * true marks the tap as handled.
	 */
	@Override
	protected boolean onTap(int index) {
		GeoSegmentOverlayItem item = items.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getResources().getString(R.string.overlay_title));
		dialog.setMessage(item.getSnippet());
		dialog.show();
		return true;
	}

	public int size() {
		return items.size();
	}
}
