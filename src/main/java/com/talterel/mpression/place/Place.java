/*
 * A named rectangle, given by two corner points, that Gson converts to and from JSON through its
 * @Expose fields only. Places are ordered and compared by name, ignoring case, so two places with
 * the same name but different corners are equal.
 */
package com.talterel.mpression.place;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.GeoLocation;
import com.talterel.mpression.model.JsonSerializable;

import java.util.Locale;

/**
 * A place is a closed area on the map with a name
 * 
 *
 */
public class Place implements JsonSerializable, Comparable {

	@Expose
	private GeoLocation top_left;
	
	@Expose
	private GeoLocation bottom_right;

	@Expose
	private String placeName;
	
	/**
	 * Lets Gson build instances in fromJson.
	 */
	private Place() {
		// gson constructor
	}

	public Place(GeoLocation top_left, GeoLocation bottom_right, String name) {
		this.top_left = top_left;
		this.bottom_right = bottom_right;
		this.placeName = name;
	}



	public static final Place fromJson(JsonElement json) {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.fromJson(json, Place.class);
	}

	/**
	 * Case-insensitive: "park" and "Park" compare as 0. A null name on either side throws
	 * NullPointerException.
	 */
	public int compareByPlaceName(Place other) {
		return this.placeName.compareToIgnoreCase(other.getPlaceName());
	}

	/**
	 * Top left point of the place.
	 * 
	 * @return point top left
	 */
	public GeoLocation getTopLeft() {
		return top_left;
	}

	/**
	 * Bottom right point of the place.
	 * 
	 * @return point bottom right
	 */
	public GeoLocation getBottomRight() {
		return bottom_right;
	}


	@Override
	public JsonElement toJson() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJsonTree(this);
	}

	@Override
	public int compareTo(Object other) {
		// A non-Place argument throws ClassCastException.
		return compareByPlaceName((Place) other);
	}
	
	public String getPlaceName() {
		return placeName;
	}

	
	@Override
	public boolean equals(Object obj) {
		// The exact class must match, so a subclass instance never equals a Place. A null name
		// equals only another null name.
		boolean equals = this == obj;
		
		if(!equals && obj != null && getClass() == obj.getClass()) {
			Place other = (Place) obj;
			if(placeName == null) 
				equals = other.placeName == null;
			else
				equals = placeName.equalsIgnoreCase(other.placeName);
		}
		
		return equals;
	}
	
	@Override
	public int hashCode() {
		// Hashes the lower-cased name so "Home" and "HOME" agree, as equals requires; a null name
		// gives 31. Locale.ROOT keeps the case folding the same on every device locale.
		final int prime = 31;
		int result = 0;
		// case-insensitive, consistent with equals
		result = prime + (placeName == null ? 0 : placeName.toLowerCase(Locale.ROOT).hashCode());
		return result;
	}
}
