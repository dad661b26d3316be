/*
 * Robolectric tests of the places screen, which opens from a long press on the map and lists
 * places saved on the server. Each test signs Ann in, follows to the central screen and moves the
 * map to 48,2, so places cover the same visible area. addPlace opens a new places screen, types a
 * name and presses Add, and every later openPlaces call reloads the list, so each check after
 * adding reads what the server kept. Places count as equal when their names match ignoring case,
 * whatever their corners.
 */
package com.talterel.mpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.gson.JsonParser;
import com.talterel.mpression.model.GeoLocation;
import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.mpression.place.Place;
import com.talterel.mpression.place.PlaceResponse;
import com.talterel.mpression.places.PlacesActivity;
import com.talterel.mpression.places.PlacesAdapter;
import com.talterel.mpression.social.SocialAreaListActivity;
import com.talterel.mpression.social.SocialCentralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	private SocialCentralActivity central;

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
		central = TestApp.follow(TestApp.signIn("ann@example.com"), SocialCentralActivity.class);
		((MapView) central.findViewById(R.id.mapview)).getController().animateTo(new GeoPoint(48000000, 2000000));
	}

	/**
	 * Long-pressing the map starts the places screen, and follow picks it up.
	 */
	private PlacesActivity openPlaces() {
		central.findViewById(R.id.mapview).performLongClick();
		return TestApp.follow(central, PlacesActivity.class);
	}

	private static ListView list(PlacesActivity places) {
		return (ListView) places.findViewById(android.R.id.list);
	}

	private static PlacesAdapter adapter(PlacesActivity places) {
		return (PlacesAdapter) list(places).getAdapter();
	}

	/**
	 * Pressing Add must finish the screen; the next openPlaces call then shows the saved list.
	 */
	private void addPlace(String name) {
		PlacesActivity places = openPlaces();
		((EditText) places.findViewById(R.id.newPlaceNameEditText)).setText(name);
		TestApp.click(places, "Add");
		assertTrue(places.isFinishing());
	}

	/**
	 * Names are joined with "," and no space, in adapter order; an empty list gives "".
	 */
	private static String names(PlacesActivity places) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter(places).getCount(); i++) {
			names.append(names.length() > 0 ? "," : "").append(adapter(places).getItem(i).getPlaceName());
		}
		return names.toString();
	}

	@Test
	public void longPressOpensPlacesWithThePictureOfTheMap() {
		PlacesActivity places = openPlaces();
		// The places screen opened from the map shows a picture of it in a visible fragment.
		assertNotNull(((ImageView) places.findViewById(R.id.mapViewHolder)).getDrawable());
		assertFalse(places.getSupportFragmentManager().findFragmentById(R.id.mapBitmapFragmentView).isHidden());

		// A long press on the current-location button opens the places screen too.
		central.findViewById(R.id.currentLocationButton).performLongClick();
		TestApp.follow(central, PlacesActivity.class);

		// An intent with no extras opens the screen with the picture fragment hidden.
		Intent noPicture = new Intent(central, PlacesActivity.class);
		PlacesActivity withoutPicture = Robolectric.buildActivity(PlacesActivity.class, noPicture).setup().get();
		assertTrue(withoutPicture.getSupportFragmentManager().findFragmentById(R.id.mapBitmapFragmentView).isHidden());
	}

	@Test
	public void addedPlacesAreListedNextTime() {
		assertEquals("", names(openPlaces()));
		addPlace("Home");
		addPlace("Work");
		addPlace("HOME");
		// "HOME" equals "Home" ignoring case, so after Home, Work and HOME the list holds just
		// "Work,HOME".
		assertEquals("Work,HOME", names(openPlaces()));
	}

	@Test
	public void removeDropsTheRowAtOnceAndOnTheServer() {
		addPlace("Park");
		addPlace("Pier");
		PlacesActivity places = openPlaces();
		View row = adapter(places).getView(0, null, list(places));

		// Remove drops Park from the open list at once, and after idle a reopened screen still
		// lacks it.
		row.findViewById(R.id.removePlaceBtn).performClick();
		assertEquals("Pier", names(places));
		TestApp.idle();
		assertEquals("Pier", names(openPlaces()));
	}

	@Test
	public void placeNameOpensTheMessagesOfItsArea() {
		addPlace("Square");
		PlacesActivity places = openPlaces();
		View row = adapter(places).getView(0, null, list(places));
		assertEquals("Square", ((TextView) row.findViewById(R.id.placeName_single)).getText().toString());

		row.findViewById(R.id.placeName_single).performClick();
		Intent open = shadowOf(places).getNextStartedActivity();
		assertEquals(SocialAreaListActivity.class.getName(), open.getComponent().getClassName());
		MapView map = (MapView) central.findViewById(R.id.mapview);
		// The northern edge of the current map view: centre latitude plus half the latitude span,
		// in millionths of a degree; the started list's query must use it as top_left latitude.
		int north = map.getMapCenter().getLatitudeE6() + map.getLatitudeSpan() / 2;
		assertEquals(north, JsonParser.parseString(open.getStringExtra("json")).getAsJsonObject()
				.getAsJsonObject("top_left").get("latitude").getAsInt());
	}

	@Test
	public void placesAreOneByNameWhateverTheCase() {
		// Equal names in different case with different corners, so only the name decides equality
		// and hashCode.
		Place home = new Place(new GeoLocation(1, 2), new GeoLocation(0, 3), "Home");
		Place other = new Place(new GeoLocation(5, 6), new GeoLocation(4, 7), "hOME");
		assertEquals(home, other);
		assertEquals(home.hashCode(), other.hashCode());

		PlacesActivity places = openPlaces();
		adapter(places).add(home);
		// Removing "hOME" takes out the "Home" just added, leaving an empty adapter.
		adapter(places).remove(other);
		assertEquals(0, adapter(places).getCount());
	}

	@Test
	public void responseIsParsedAndAnUnparsableOneLeavesTheList() {
		PlaceResponse response = PlaceResponse.fromJson(JsonParser.parseString(
				"{\"status\":\"SUCCESS\",\"place_list\":[{\"placeName\":\"Bay\",\"top_left\":{\"latitude\":2,\"longitude\":1},"
						+ "\"bottom_right\":{\"latitude\":1,\"longitude\":2}}]}"));
		Place bay = response.getPlaceList().iterator().next();
		assertEquals("Bay", bay.getPlaceName());
		// GeoLocation takes latitude then longitude, so top_left latitude 2 and longitude 1 match
		// new GeoLocation(2, 1).
		assertEquals(new GeoLocation(2, 1), bay.getTopLeft());

		PlacesActivity places = openPlaces();
		adapter(places).add(bay);
		// A reply that is not valid JSON leaves the list as it was, still holding Bay.
		adapter(places).onResult(0, "{\"status\": SUCCESS, place_list: [");
		assertEquals("Bay", names(places));
	}
}
