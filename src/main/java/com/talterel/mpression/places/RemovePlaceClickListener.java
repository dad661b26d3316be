/*
 * Forwards a tap on a row's delete button to the adapter, which removes that place locally and on
 * the server.
 */
package com.talterel.mpression.places;

import android.view.View;

import com.talterel.mpression.place.Place;

class RemovePlaceClickListener implements View.OnClickListener{

	final PlacesAdapter adapter;
	private final Place place;
	
	RemovePlaceClickListener(PlacesAdapter adapter, Place place) {
		this.adapter = adapter;
		this.place = place;
	}
	
	@Override
	public void onClick(View v) {
		adapter.removePlace(place);
	}

}
