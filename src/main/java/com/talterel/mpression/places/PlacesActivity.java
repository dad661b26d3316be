/*
 * Screen for naming and listing saved places. It reads the map snapshot and the place bounds
 * passed by the map screen, loads the place list through PlacesAdapter, and shows the snapshot or
 * hides the map fragment. Tapping a place opens its messages. addNewPlace saves a named place with
 * the passed bounds and closes the screen.
 */
package com.talterel.mpression.places;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talterel.mpression.R;
import com.talterel.mpression.place.Place;
import com.talterel.mpression.model.message.MessagesQuery;
import com.talterel.mpression.social.SocialAreaListActivity;
import com.talterel.mpression.social.SocialCentralActivity;

import java.util.Date;

public class PlacesActivity extends FragmentActivity {
	private static final String TAG = PlacesActivity.class.getSimpleName();

	private PlacesAdapter placesAdapter;
	private Bitmap mapBitmap;
	private Place placeInfo;

	private Place parsePlace(String placeJson) {
		Place place = null;
		if (placeJson != null) {
			// Gson's JsonSyntaxException is a subclass of JsonParseException, so the narrower
			// catch must come first; either way the method returns null.
			try {
				place = Place.fromJson(new JsonParser().parse(placeJson));
			} catch (JsonSyntaxException e) {
				// unparsable place data leaves the result null
			} catch (JsonParseException e) {
				// unparsable place data leaves the result null
			}
		}
		return place;
	}

	private MessagesQuery buildPlaceQuery(Place where) {
		Date now = new Date();
		// The window starts 360 days back: 360 × 24 × 3600 × 1000 = 31,104,000,000 ms before now.
		Date yearAgo = new Date((long) (now.getTime() - 360.0 * 24.0 * 3600.0
				* 1000.0));
		return new MessagesQuery(where.getTopLeft(), where.getBottomRight(), null,
				yearAgo, now);
	}

	public void openSocialArea(final Place where) {
		final Intent messageIntent = new Intent(this, SocialAreaListActivity.class);
		final String queryJson = buildPlaceQuery(where).toJson().toString();
		messageIntent.putExtra("json", queryJson);
		startActivity(messageIntent);
	}

	public void addNewPlace(View view) {
		// Does nothing when the intent carried no parsable bounds, since the new place takes its
		// corners from placeInfo.
		if (placeInfo != null) {
			final EditText placeEditText = (EditText) findViewById(R.id.newPlaceNameEditText);
			final Editable text = placeEditText.getEditableText();
			final String placeName = text.toString();
			final Place place =
					new Place(placeInfo.getTopLeft(), placeInfo.getBottomRight(), placeName);
			placesAdapter.addNewPlace(place);
			// The field is cleared and the screen closed right after the add request starts,
			// without waiting for the reply.
			text.clear();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mapBitmap = intent.getParcelableExtra(SocialCentralActivity.CURRENTMAP);
		placeInfo = parsePlace(intent.getStringExtra(SocialCentralActivity.PLACE_COORDS_JSONIZED));
		setContentView(R.layout.places);
		placesAdapter =
				new PlacesAdapter(this, R.layout.single_place, R.id.placeName_single);
		// The list fragment comes from the layout, so setContentView must run before this lookup.
		ListFragment list =
				(ListFragment) getSupportFragmentManager().findFragmentById(R.id.placesListView);
		list.setListAdapter(placesAdapter);
		placesAdapter.loadPlaces();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapBitmap = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageView imgView = (ImageView) findViewById(R.id.mapViewHolder);
		// Without a snapshot the whole map fragment is hidden instead of showing an empty image.
		if (mapBitmap != null) {
			imgView.setImageBitmap(mapBitmap);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			Fragment frag = fm.findFragmentById(R.id.mapBitmapFragmentView);
			fm.beginTransaction().hide(frag).commit();
		}
	}

}
