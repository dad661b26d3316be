/*
 * Lists saved places and mirrors changes to the server. loadPlaces sends a query-all request, and
 * its reply replaces the list in onResult. Adds and removes go out as posts tagged with their own
 * call codes; their replies are parsed and then dropped. getView wires each row's name to open the
 * place and its delete button to removePlace.
 */
package com.talterel.mpression.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talterel.config.ServerConfig;
import com.talterel.mpression.MpressionApp;
import com.talterel.mpression.R;
import com.talterel.mpression.place.Place;
import com.talterel.mpression.place.PlaceAction;
import com.talterel.mpression.place.PlaceRequest;
import com.talterel.mpression.place.PlaceResponse;
import com.talterel.mpression.social.tasks.ResultListener;

import java.util.Collection;

/**
 * Keeps the place list in step with the server. The call codes tell the replies apart in
 * onResult.
 */
public class PlacesAdapter extends ArrayAdapter<Place> implements
		ResultListener<String> {
	private static final String TAG = PlacesAdapter.class.getSimpleName();

	/**
	 * Each code must stay distinct, since onResult switches on it.
	 */
	private static final int CALLCODE_QUERY_PLACES = 0;
	private static final int CALLCODE_REMOVE_PLACE = 1;
	private static final int CALLCODE_ADD_PLACE = 2;

	PlacesActivity activity;
	
	public PlacesAdapter(PlacesActivity activity, int resource, int textViewId) {
		super(activity, resource, textViewId);
		this.activity = activity;
	}

	public void loadPlaces() {
		final PlaceRequest plcReq = new PlaceRequest(
				PlaceAction.QUERY_ALL_PLACES, null);
		final MpressionApp mapp = (MpressionApp) activity.getApplication();
		PlaceRequestTask placesRequestTask = new PlaceRequestTask(activity,
				ServerConfig.serverUrl, "/places", this, plcReq,
				mapp.newAuthHelper(), CALLCODE_QUERY_PLACES);
		// Runs asynchronously; the list fills when onResult receives CALLCODE_QUERY_PLACES.
		placesRequestTask.execute();
	}

	@Override
	public void onResult(int callCode, String result) {
		switch (callCode) {
		case CALLCODE_QUERY_PLACES:
			try {
				PlaceResponse plcResponse = PlaceResponse.fromJson(new JsonParser()
						.parse(result));
				// A null response keeps the old list. Otherwise the list is cleared and refilled,
				// so the server's set replaces any local edits.
				if (plcResponse != null) {
					super.clear();
					final Collection<Place> plcList = plcResponse.getPlaceList();
					for (Place plc : plcList) {
						super.add(plc);
					}
				}
			} catch (JsonSyntaxException e) {
				// a malformed response leaves the list unchanged
			}
			break;
		// Replies to adds and removes are only parsed; the list is not changed here.
		case CALLCODE_REMOVE_PLACE:
		case CALLCODE_ADD_PLACE:
			try {
				PlaceResponse.fromJson(new JsonParser().parse(result));
			} catch (JsonSyntaxException e) {
				// a malformed response is ignored
			}
			break;
		}
	}

	protected void removePlace(Place place) {
		// The row leaves the list before the server is asked, so the screen updates at once
		// whatever the reply.
		super.remove(place);
		final PlaceRequest plcReq = new PlaceRequest(
				PlaceAction.REMOVE_PLACE, place);
		final MpressionApp mapp = (MpressionApp) activity.getApplication();
		PlaceUpdateTask placeUpdateTask = new PlaceUpdateTask(activity, ServerConfig.serverUrl, "/places",
				this, CALLCODE_REMOVE_PLACE, mapp.newAuthHelper());
		placeUpdateTask.execute(new PlaceRequest[] { plcReq });
	}
	
	/**
	 * Unlike removePlace, this leaves the list untouched; a new place appears only after a later
	 * query reply refills it.
	 */
	public void addNewPlace(Place place) {
		final PlaceRequest plcReq = new PlaceRequest(
				PlaceAction.ADD_PLACE, place);
		final MpressionApp mapp = (MpressionApp) activity.getApplication();
		PlaceUpdateTask placeUpdateTask = new PlaceUpdateTask(activity, ServerConfig.serverUrl, "/places",
				this, CALLCODE_ADD_PLACE, mapp.newAuthHelper());
		placeUpdateTask.execute(new PlaceRequest[] { plcReq });
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// single_place is inflated directly, so the resource passed to the constructor matters
			// only to the superclass.
			convertView = inflater.inflate(R.layout.single_place, null);
		}
		Place place = super.getItem(position);
		// Set the content and click handler on the interior button
		if (place != null) {	
			final View delPlaceBtn = convertView
					.findViewById(R.id.removePlaceBtn);
			// New listeners are set on every bind because a recycled row may now show a different
			// place.
			delPlaceBtn.setOnClickListener(new RemovePlaceClickListener(this,
					place));
			final TextView placeName = (TextView) convertView
					.findViewById(R.id.placeName_single);
			placeName.setText(place.getPlaceName());
			placeName.setOnClickListener(new PlaceClickListener(this, place));
		}

		return convertView;
	}

}
