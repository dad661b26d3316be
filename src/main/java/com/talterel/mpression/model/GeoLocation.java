/*
 * Coordinates stored as whole millionths of a degree, mapped to and from JSON with Gson under the
 * names latitude and longitude. Only the @Expose fields take part. Equality and hashing compare
 * both values.
 */
package com.talterel.mpression.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoLocation implements JsonSerializable
{
	

	@Expose
	@SerializedName("latitude")
	private long latitudeE6;

	@Expose
	@SerializedName("longitude")
	private long longitudeE6;

	/**
	 * Gson can build objects through this private no-argument constructor before filling the
	 * fields.
	 */
	private GeoLocation() {
		// nothing to do
	}

	public GeoLocation(long latitudeE6, long longitudeE6) {

		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public static GeoLocation fromJson(JsonElement respElem) {

		// JSON fields that are absent stay 0, and a JSON null yields null.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(respElem, GeoLocation.class);
	}

	public long getLatitudeE6() {

		return latitudeE6;
	}

	public long getLongitudeE6() {

		return longitudeE6;
	}

	@Override
	public JsonElement toJson() {

		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(this);
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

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
		// Folds each 64-bit value into 32 bits. For example, latitudeE6 = 1 gives 31*1 + 1 = 32,
		// and longitudeE6 = 0 then gives 31*32 + 0 = 992.
		result = prime * result + (int)(latitudeE6 ^ (latitudeE6 >>> 32));
		result = prime * result + (int)(longitudeE6 ^ (longitudeE6 >>> 32));
		return result;
	}

	@Override
	public String toString() {

		return "GeoLocation [latitude=" + latitudeE6 + ", longitude=" + longitudeE6 + "]";
	}
}
