package com.talterel.mpression.place;

import com.google.b.k;
import com.google.b.s;
import com.google.b.x;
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

	@com.google.b.a.a
	private PlaceStatus status;
	
	@com.google.b.a.a
	private PlaceRequest actionReq;
	
	@com.google.b.a.a
	private Collection<Place> place_list = new LinkedList<Place>();
	
	private PlaceResponse() {
		// empty constructor
	}
	
	/**
	 * Reads only the "status" and "place_list" fields; actionReq stays null, and the default empty
	 * list is replaced by the parsed one.
	 */
	public static PlaceResponse fromJson(x json) {
		PlaceResponse resp = new PlaceResponse();
		
		k gson = new s().a().b();
		Type t = new PlaceListTypeToken().b();
		resp.status = gson.a(json.l().a("status"), PlaceStatus.class);
		resp.place_list = gson.a(json.l().a("place_list"), t);
		
		return resp;
	}
	
	public Collection<Place> getPlaceList() {
		return place_list;
	}

	@Override
	public x toJson() {
		k gson = new s().a().b();
		return gson.a(this);
	}

}
