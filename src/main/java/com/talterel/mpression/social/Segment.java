/*
 * An immutable pair of GeoLocations, a start and an end, set once at construction.
 */
package com.talterel.mpression.social;

import com.talterel.mpression.model.GeoLocation;

class Segment {
	public final GeoLocation start;
	public final GeoLocation end;

	Segment(GeoLocation start, GeoLocation end) {
		this.end = end;
		this.start = start;
	}
}
