/*
 * Checked exception whose message gives a location's latitude, longitude and fix time, the time
 * printed in Date's default string form.
 */
package com.talterel.mpression.errors;

import android.location.Location;

import java.util.Date;

/**
 * Exception reporting the last known location
 *
 */
public final class LastKnownLocationException extends MpressionException {

	private static final long serialVersionUID = 6438690237092402501L;

	public LastKnownLocationException(Location loc) {
		// The fix time is in epoch milliseconds; a null loc throws here.
		super("Last known location is given by " + loc.getLatitude() + ", " + loc.getLongitude() + " : " + new Date(loc.getTime()) );
	}}
