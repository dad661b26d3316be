/*
 * Forwards a tap on a place's name to the activity, which opens the message list for that place's
 * area.
 */
package com.talterel.mpression.places;

import android.view.View;

import com.talterel.mpression.place.Place;

class PlaceClickListener implements View.OnClickListener{

	final PlacesAdapter adapter;
	private final Place place;
	
	PlaceClickListener(PlacesAdapter adapter, Place place) {
		this.adapter = adapter;
		this.place = place;
	}
	
	@Override
	public void onClick(View v) {
		adapter.activity.openSocialArea(place);
	}

}
