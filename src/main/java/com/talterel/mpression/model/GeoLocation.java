package com.talterel.mpression.model;

import com.google.b.a.a;
import com.google.b.a.b;
import com.google.b.s;
import com.google.b.x;

/**
 * Coordinates in degrees times one million, e.g. 51.5 degrees stored as 51500000.
 */
public class GeoLocation implements JsonSerializable
{
	

	@a
	@b(a = "latitude")
	private long latitudeE6;

	@a
	@b(a = "longitude")
	private long longitudeE6;

	private GeoLocation() {
		// nothing to do
	}

	public GeoLocation(long latitudeE6, long longitudeE6) {

		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public static GeoLocation fromJson(x respElem) {

		// Uses the same builder chain as toJson; keep both in step so a value round-trips.
		final GeoLocation userComments = new s().a().b().a(respElem, GeoLocation.class);

		return userComments;
	}

	public long getLatitudeE6() {

		return latitudeE6;
	}

	public long getLongitudeE6() {

		return longitudeE6;
	}

	@Override
	public x toJson() {

		return new s().a().b().a(this);
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Exact class match, so a subclass instance is never equal.
		if (getClass() != obj.getClass()) {
			return false;
		}

		GeoLocation other = (GeoLocation)obj;

		if (latitudeE6 != other.latitudeE6) {
			return false;
		}
		if (longitudeE6 != other.longitudeE6) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Folds each long the way Long.hashCode does, keeping hashCode consistent with equals.
		result = prime * result + (int)(latitudeE6 ^ (latitudeE6 >>> 32));
		result = prime * result + (int)(longitudeE6 ^ (longitudeE6 >>> 32));
		return result;
	}

	@Override
	public String toString() {

		return "GeoLocation [latitude=" + latitudeE6 + ", longitude=" + longitudeE6 + "]";
	}
}
