/*
 * Keeps the latest location fix for the app and tells registered callbacks when it changes.
 * getInstance lazily creates one instance. The GPS and network listeners push fixes into
 * updateLocation, which stamps their arrival time. Provider updates start when the first callback
 * registers and stop when the last one leaves. getLastLocation hands out the fix only while it is
 * under a minute old.
 */
package com.talterel.mpression;

import android.app.Application;
import android.location.Location;

import com.talterel.mpression.errors.LastKnownLocationException;
import com.talterel.mpression.errors.MpressionMessageException;

import java.util.Collection;
import java.util.LinkedList;

public class LocationTracker
{
	private final static String TAG = LocationTracker.class.getSimpleName();

	private static LocationTracker instance = null;

	static final int TEN_METERS = 10;
	static final int GPS_TIME_INTERVAL = 60000;
	static final int NETWORK_TIME_INTERVAL = 10000;

	private volatile Location lastLocation = null;
	private volatile long lastFixTime;

	private Collection<LocationCallback> listeners;

	private GpsLocationListener gpsListener;
	private NetworkLocationListener networkListener;

	final Application app;

	private LocationTracker(final Application app) {
		this.app = app;

		this.listeners = new LinkedList<LocationCallback>();
		this.gpsListener = new GpsLocationListener(this);
		this.networkListener = new NetworkLocationListener(this);
	}

	public static LocationTracker getInstance(final Application app) {
		if (instance == null) {
			// Only the first call's Application is kept; later arguments are ignored.
			instance = new LocationTracker(app);
		}
		return instance;
	}

	/* package */synchronized void updateLocation(Location location) {
		this.lastLocation = location;
		// Freshness counts from when the listener delivered the fix, not from the fix's own time.
		lastFixTime = System.currentTimeMillis();

		// Callbacks run on the delivering thread while the tracker lock is held.
		notifyListeners();
	}

	private void notifyListeners() {

		for (final LocationCallback listener : listeners) {
			listener.onLocationUpdate();
		}
	}

	public Location getLastLocation()
			throws MpressionMessageException, LastKnownLocationException {

		// A fix stays fresh for 60000 ms: delivered at t=0, it is returned until t=59999, and
		// after that a LastKnownLocationException carries it. Before any fix, lastFixTime is 0, so
		// the gap is huge and the null check throws.
		if (System.currentTimeMillis() - lastFixTime < GPS_TIME_INTERVAL) {
			return lastLocation;
		}
		if (lastLocation == null) {
			throw new MpressionMessageException("No location available");
		}

		throw new LastKnownLocationException(lastLocation);
	}

	public synchronized void addListener(LocationCallback listener) {

		// A listener that is already registered is not added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// start receiving updates, if it's first listener
		if (listeners.size() == 1) {
			gpsListener.startUpdates();
			networkListener.startUpdates();
		}
	}

	public synchronized void removeListener(LocationCallback listener) {

		// try to remove listener
		if (listeners.remove(listener)) {
		}
		// stop receiving updates, if there is no listeners
		if (listeners.size() == 0) {
			// Also runs when the listener was never registered and the collection is already
			// empty.
			gpsListener.stopUpdates();
			networkListener.stopUpdates();
		}
	}

}
