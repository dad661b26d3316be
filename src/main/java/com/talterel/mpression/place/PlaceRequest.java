package com.talterel.mpression.place;

import com.google.b.k;
import com.google.b.s;
import com.google.b.x;
import com.talterel.mpression.model.JsonSerializable;

/**
 * Place requests used for place management by user sessions.
 * 
 *
 */
public class PlaceRequest implements JsonSerializable {

	@com.google.b.a.a
	private String accessToken;

	@com.google.b.a.a
	private PlaceAction action;

	@com.google.b.a.a
	private Place descriptor;
	
	private PlaceRequest() {
	}
	
	/**
	 * accessToken is not set here; call setAccessToken before toJson so the request carries it.
	 */
	public PlaceRequest(PlaceAction action, Place descriptor) {
		this.action = action;
		this.descriptor = descriptor;
	}
	
	/**
	 * Stored as given; null leaves the request without a token.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	@Override
	public x toJson() {
		k gson = new s().a().b();
		return gson.a(this);
	}

}
