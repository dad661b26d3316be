/*
 * Server reply to a place request, holding a status and a list of places. fromJson reads only the
 * status and place_list members by hand, so actionReq stays null on parsed replies.
 */
package com.talterel.mpression.place;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.JsonSerializable;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Place response sent by the server to places requests.
 * 
 *
 */
public class PlaceResponse implements JsonSerializable {

	@Expose
	private PlaceStatus status;
	
	@Expose
	private PlaceRequest actionReq;
	
	@Expose
	private Collection<Place> place_list = new LinkedList<Place>();
	
	private PlaceResponse() {
		// empty constructor
	}
	
	public static PlaceResponse fromJson(JsonElement json) {
		PlaceResponse resp = new PlaceResponse();
		
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		// The TypeToken subclass keeps the generic Collection<Place> type, so Gson can build Place
		// elements.
		Type t = new PlaceListTypeToken().getType();
		// json must be a JSON object. A missing member reaches Gson as null, which yields null, so
		// a reply without place_list replaces the default empty list with null.
		resp.status = gson.fromJson(json.getAsJsonObject().get("status"), PlaceStatus.class);
		resp.place_list = gson.fromJson(json.getAsJsonObject().get("place_list"), t);
		
		return resp;
	}
	
	public Collection<Place> getPlaceList() {
		return place_list;
	}

	@Override
	public JsonElement toJson() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJsonTree(this);
	}

}
