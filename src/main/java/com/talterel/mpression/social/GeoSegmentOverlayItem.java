/*
 * A map marker for a geo segment, placed at the midpoint of its first two corners, with an empty
 * title and the segment id as snippet.
 */
package com.talterel.mpression.social;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.talterel.mpression.model.message.GeoSegment;

import java.math.BigInteger;

public class GeoSegmentOverlayItem extends OverlayItem {
	private static final String TAG = GeoSegmentOverlayItem.class
			.getSimpleName();
	private GeoSegment gs;

	/**
	 * Midpoint in microdegrees: corner latitudes of 10,000,000 and 20,000,000 give 15,000,000. The
	 * cast applies to the sum, and the division follows.
	 */
	public GeoSegmentOverlayItem(GeoSegment gs, BigInteger id) {
		super(new GeoPoint((int) (gs.getCorners()[0].getLatitudeE6() + gs.getCorners()[1]
				.getLatitudeE6()) / 2,
				(int) (gs.getCorners()[0].getLongitudeE6() + gs.getCorners()[1]
						.getLongitudeE6()) / 2), "", id.toString());
		this.gs = gs;
	}

	/**
	 * Only non-null fields are listed, so a missing title or snippet is left out rather than
	 * printed as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GeoSegmentOverlay [");
		if (gs != null) {
			builder.append("gs=").append(gs).append(", ");
		}
		if (mPoint != null) {
			builder.append("mPoint=").append(mPoint).append(", ");
		}
		if (mTitle != null) {
			builder.append("mTitle=").append(mTitle).append(", ");
		}
		if (mSnippet != null) {
			builder.append("mSnippet=").append(mSnippet);
		}
		builder.append("]");
		return builder.toString();
	}

}
