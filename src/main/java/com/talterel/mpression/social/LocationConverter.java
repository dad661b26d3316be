/*
 * Turns an Android Location into a GeoLocation in microdegrees, and returns null for a null
 * location.
 */
package com.talterel.mpression.social;

import android.location.Location;

import com.talterel.mpression.model.GeoLocation;

public class LocationConverter {
	public static GeoLocation toGeoLocation(Location loc) {
		if (loc == null) {
			return null;
		}
		// The cast truncates toward zero: 1.5 degrees gives 1500000, and -0.0000015 gives -1.
		long lat = (long) (loc.getLatitude() * 1E6);
		long lng = (long) (loc.getLongitude() * 1E6);
		return new GeoLocation(lat, lng);
	}
}
