package com.talterel.geo;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.talterel.mpression.model.GeoLocation;

/**
 * @see GeoPoint
 * 
 */
public class GeoPoints
{

	/**
	 * Convert Location to {@link GeoPoint}. If {@code location} is {@code null} - {@code null} will be returned.
	 */
	public static GeoPoint toGeoPoint(final Location location) {
		// Scales degrees by 1E6 and truncates toward zero, e.g. 51.5000007 becomes 51500000.
		return location != null ? new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6))
				: null;
	}

	/**
	 * Convert map {@link GeoLocation} to {@link GeoPoint}. If {@code geoLocation} is {@code null} - {@code null} will
	 * be returned.
	 */
	public static GeoPoint toGeoPoint(final GeoLocation geoLocation) {
		// The E6 values are narrowed to int, so they keep their meaning only within int range.
		return geoLocation != null ? new GeoPoint((int)geoLocation.getLatitudeE6(), (int)geoLocation.getLongitudeE6())
				: null;
	}
}
