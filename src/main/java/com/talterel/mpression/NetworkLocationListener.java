/*
 * Feeds network-provider fixes into LocationTracker only as a fallback: a fix is passed on when
 * the tracker has no fix under a minute old. Registration works like the GPS listener's but with a
 * 10 second interval. LocationTracker starts and stops it as callbacks come and go.
 */
package com.talterel.mpression;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.talterel.mpression.errors.MpressionException;

/* package */class NetworkLocationListener implements LocationListener
{
	/**
	 * True only between a successful request and the next stopUpdates.
	 */
	boolean listening;

	final LocationTracker tracker;

	public NetworkLocationListener(final LocationTracker tracker) {

		this.tracker = tracker;
		this.listening = false;
	}

	public boolean startUpdates() {

		boolean started;

		final LocationManager locationManager = (LocationManager) tracker.app.getSystemService(Context.LOCATION_SERVICE);
		try {
			// every 10 seconds or 10 meters
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					LocationTracker.NETWORK_TIME_INTERVAL, LocationTracker.TEN_METERS, this);
			started = true;
			listening = true;
		}
		catch (final IllegalArgumentException e) {
			// no Network provider
			started = false;
			listening = false;
		}

		return started;
	}

	public void stopUpdates() {

		final LocationManager locationManager = (LocationManager) tracker.app.getSystemService(Context.LOCATION_SERVICE);

		if (listening) {
			locationManager.removeUpdates(this);
		}
		listening = false;
	}

	@Override
	public void onLocationChanged(final Location location) {

		// network fixes are only used when there is no recent location
		try {
			// The returned fix is discarded; only whether the call throws matters. For example, if
			// the last GPS fix arrived 30 s ago, the call returns and this network fix is dropped.
			// If it arrived 70 s ago, the call throws and this fix replaces it.
			tracker.getLastLocation();
		}
		catch (final MpressionException e) {
			tracker.updateLocation(location);
		}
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
