// Stand-in for the Google Maps add-on's MapView, which needs Google's map service: it draws no
// tiles, but keeps a centre and a zoom level, reports the spans they cover, holds the overlays
// and passes a tap on the map to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Zoom level 1 shows the whole 360 degrees; each level halves it. */
	public int getLongitudeSpan() {
		return 360000000 >> (zoom - 1);
	}

	public int getLatitudeSpan() {
		return 180000000 >> (zoom - 1);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	Point toPixels(GeoPoint p) {
		long x = getWidth() / 2 + (long) (p.getLongitudeE6() - center.getLongitudeE6()) * getWidth() / getLongitudeSpan();
		long y = getHeight() / 2 - (long) (p.getLatitudeE6() - center.getLatitudeE6()) * getHeight() / getLatitudeSpan();
		return new Point((int) x, (int) y);
	}

	private GeoPoint fromPixels(float x, float y) {
		int lat = center.getLatitudeE6() - (int) ((y - getHeight() / 2) * getLatitudeSpan() / getHeight());
		int lon = center.getLongitudeE6() + (int) ((x - getWidth() / 2) * getLongitudeSpan() / getWidth());
		return new GeoPoint(lat, lon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			GeoPoint point = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
