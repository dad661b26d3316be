/*
 * Request body for place management: an action, an optional place and an access token, serialized
 * by Gson from the @Expose fields. The token appears in the JSON only if setAccessToken ran before
 * toJson.
 */
package com.talterel.mpression.place;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.JsonSerializable;

/**
 * Place requests used for place management by user sessions.
 * 
 *
 */
public class PlaceRequest implements JsonSerializable {

	@Expose
	private String accessToken;

	@Expose
	private PlaceAction action;

	@Expose
	private Place descriptor;
	
	/**
	 * Lets Gson build instances.
	 */
	private PlaceRequest() {
	}
	
	public PlaceRequest(PlaceAction action, Place descriptor) {
		this.action = action;
		this.descriptor = descriptor;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	@Override
	public JsonElement toJson() {
		// Gson leaves out null fields by default, so a request without a descriptor or token omits
		// those keys.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJsonTree(this);
	}

}
