/*
 * Feeds GPS fixes from Android's LocationManager into the shared LocationTracker, unfiltered.
 * LocationTracker calls startUpdates when its first callback arrives and stopUpdates when the last
 * leaves. The listening flag records whether registration succeeded.
 */
package com.talterel.mpression;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/* package */class GpsLocationListener implements LocationListener
{
	final LocationTracker tracker;

	private boolean listening;

	public GpsLocationListener(final LocationTracker tracker) {

		this.tracker = tracker;
		this.listening = false;
	}

	/**
	 * Returns false and leaves listening false when the device has no GPS provider, which
	 * requestLocationUpdates reports with IllegalArgumentException.
	 */
	public boolean startUpdates() {

		boolean started;

		final LocationManager locationManager = (LocationManager) tracker.app.getSystemService(Context.LOCATION_SERVICE);
		try {
			// every 60 seconds or 10 meters
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LocationTracker.GPS_TIME_INTERVAL,
					LocationTracker.TEN_METERS, this);
			started = true;
			listening = true;
		}
		catch (IllegalArgumentException e) {
			// no GPS provider
			started = false;
			listening = false;
		}

		return started;
	}

	public void stopUpdates() {

		final LocationManager locationManager = (LocationManager) tracker.app.getSystemService(Context.LOCATION_SERVICE);

		// Without a successful start, or on a second call, nothing is unregistered and only the
		// flag is reset.
		if (listening) {
			locationManager.removeUpdates(this);
		}
		listening = false;
	}

	@Override
	public void onLocationChanged(final Location location) {

		tracker.updateLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		// Every status is ignored; the cases only name the three values.
		switch (status) {
		case LocationProvider.AVAILABLE:
			break;
		case LocationProvider.OUT_OF_SERVICE:
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			break;
		}
	}
}
