/*
 * Main map screen. It centres on the user's location, posts status messages from there, and
 * fetches a heat map of message counts for the visible area, drawn as pins. It also opens the
 * places, friendship and area-message screens. computeBounds turns the visible rectangle into
 * corner coordinates, and message queries cover that rectangle over a 360-day window.
 * locationRequested marks a centring still owed because no location was known yet; it survives
 * recreation through the saved state, and location updates and resumes retry it until one
 * succeeds.
 */
package com.talterel.mpression.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.gson.JsonParser;
import com.talterel.config.ServerConfig;
import com.talterel.geo.GeoPoints;
import com.talterel.mpression.LocationCallback;
import com.talterel.mpression.LocationTracker;
import com.talterel.mpression.MpressionApp;
import com.talterel.mpression.R;
import com.talterel.mpression.errors.MpressionException;
import com.talterel.mpression.friendship.FriendshipActivity;
import com.talterel.mpression.model.GeoLocation;
import com.talterel.mpression.place.Place;
import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.mpression.model.message.MessageCount;
import com.talterel.mpression.model.message.MessagesQuery;
import com.talterel.mpression.model.message.MessagesResponse;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.places.PlacesActivity;
import com.talterel.mpression.session.IconToggle;
import com.talterel.mpression.social.tasks.CentralNotifyTask;
import com.talterel.mpression.social.tasks.PostWithTokenTask;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

import java.util.Date;
import java.util.List;

public class SocialCentralActivity extends MapActivity implements
		LocationCallback, ResultListener<String> {
	private static final String LOCATION_REQUESTED = "locationRequested";
	public static final String UPDATE_STATUS_SERVLET = "/mpression_server";
	public static final String CURRENTMAP = "currentmap";
	public static final String PLACE_COORDS_JSONIZED = "place_coordinates";
	/**
	 * Of these codes, onResult acts only on POST_HEAT_MAP_CALLCODE.
	 */
	private static final int POST_SOCIAL_MSG_CALLERCODE = 1;
	private static final int POST_HEAT_MAP_CALLCODE = 2;

	private static final String TAG = SocialCentralActivity.class.getSimpleName();

	private CentralNotifyTask heatMapTask;
	private LocationTracker locationProvider;
	private IconToggle privacyMode;

	private GeoSegmentOverlay pinOverlay;

	private boolean locationRequested;

	/**
	 * Corners are the centre plus or minus half of each span, in microdegrees. A centre latitude
	 * of 40,000,000 with a span of 1,000,000 gives north 40,500,000 and south 39,500,000. Integer
	 * halving drops one unit from an odd span.
	 */
	private Segment computeBounds(MapView map) {
		final int longSpan = map.getLongitudeSpan();
		final int latSpan = map.getLatitudeSpan();
		final GeoPoint center = map.getMapCenter();
		final int nLat = center.getLatitudeE6() + latSpan / 2;
		final int wLong = center.getLongitudeE6() - longSpan / 2;
		final GeoPoint topLeft = new GeoPoint(nLat, wLong);
		final int sLat = center.getLatitudeE6() - latSpan / 2;
		final int eLong = center.getLongitudeE6() + longSpan / 2;
		final GeoPoint bottomRight = new GeoPoint(sLat, eLong);
		GeoLocation topLeftLoc =
				new GeoLocation(topLeft.getLatitudeE6(), topLeft.getLongitudeE6());
		GeoLocation bottomRightLoc =
				new GeoLocation(bottomRight.getLatitudeE6(),
						bottomRight.getLongitudeE6());
		return new Segment(topLeftLoc, bottomRightLoc);
	}

	private void showToast(Context context, int msgId) {
		final CharSequence text = getResources().getString(msgId);
		final Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_LONG);
		toast.show();
	}

	private void restoreMapState(Bundle extras) {
		if (extras != null) {
			final String placeJsonString = extras
					.getString(PLACE_COORDS_JSONIZED);
			// Only a place passed in the intent moves the map; otherwise the view stays where it
			// is.
			if (placeJsonString != null) {
				final GeoLocation placeLocation = GeoLocation
						.fromJson(new JsonParser().parse(placeJsonString));
				final MapView mapContainer = (MapView) findViewById(R.id.mapview);
				MapController controller = mapContainer.getController();
				controller.animateTo(GeoPoints.toGeoPoint(placeLocation));
			}
		}
	}

	private void showPins(String geoSegJson) {
		final MessagesResponse geoSegs =
				MessagesResponse.fromJson(geoSegJson);
		MapView map = (MapView) findViewById(R.id.mapview);
		List<Overlay> mapOverLays = map.getOverlays();
		// Every overlay on the map is removed, not only the pins. The single pin overlay is then
		// refilled and added back, so old counts never linger.
		mapOverLays.clear();
		pinOverlay.clearItems();
		// Each MessageCount becomes one pin carrying its segment and its count.
		for (MessageCount pin : geoSegs.getMessages()) {
			GeoSegmentOverlayItem pinItem =
					new GeoSegmentOverlayItem(pin.getGeoSeg(),
							pin.getMessageCount());
			pinOverlay.addItem(pinItem);
		}
		mapOverLays.add(pinOverlay);
	}

	private void initMap() {
		ImageButton imgButton = (ImageButton) findViewById(R.id.privacyModeBtn);
		privacyMode =
				new IconToggle(imgButton, 0);
		final MapView mapContainer = (MapView) findViewById(R.id.mapview);
		mapContainer.setBuiltInZoomControls(true);
		final MapController controller = mapContainer.getController();
		// Starts at zoom level 18 before the first centring.
		controller.setZoom(18);
		mapContainer.setLongClickable(true);

		// Both the map and the location button open the add-place flow on a long press.
		mapContainer.setOnLongClickListener(new AddPlaceLongClickListener(
				this));

		// The drawing cache must be on for captureMap to return a snapshot of the map.
		mapContainer.setDrawingCacheEnabled(true);

		Drawable drawable = getResources().getDrawable(R.drawable.pin);
		pinOverlay = new GeoSegmentOverlay(drawable, this);

		View locationButton = findViewById(R.id.currentLocationButton);
		locationButton.setOnLongClickListener(new AddPlaceLongClickListener(this));
		// Tries to centre at once; if no location is known yet, locationRequested stays set so a
		// later update retries.
		onLocationAnimate(null);
	}

	private MessagesQuery currentArea() {
		final MapView mapView = (MapView) findViewById(R.id.mapview);
		final Segment segment = computeBounds(mapView);
		final Date now = new Date();
		// 360 × 24 × 3600 × 1000 = 31,104,000,000 ms, so the query spans the last 360 days.
		final Date yearAgo =
				new Date((long) (now.getTime() - 360.0 * 24.0 * 3600.0 * 1000.0));
		return new MessagesQuery(segment.start, segment.end, null,
				yearAgo, now);
	}

	private Bitmap captureMap() {
		View map = findViewById(R.id.mapview);
		// getDrawingCache can return null if the view has not been drawn yet.
		return map.getDrawingCache();
	}

	@Override
	public void onLocationUpdate() {
		// Location updates matter only while a centring is owed, so ordinary movement does not
		// drag the map.
		if (locationRequested) {
			onLocationAnimate(null);
		}
	}

	@Override
	public void onResult(int callCode, String json) {
		switch (callCode) {
		case POST_HEAT_MAP_CALLCODE:
			showPins(json);
			break;
		}
	}

	public void addNewPlace(View view) {
		final Intent intent = new Intent(this, PlacesActivity.class);
		final Bitmap screenshot = captureMap();
		// The screenshot travels as a Parcelable extra and may be null, in which case
		// PlacesActivity hides its map fragment.
		intent.putExtra(CURRENTMAP, screenshot);
		final MapView mapView = (MapView) findViewById(R.id.mapview);
		final Segment segment = computeBounds(mapView);
		// The place gets the visible corners but no name yet; the places screen supplies the name.
		final Place place = new Place(segment.start, segment.end, null);
		final String placeJson = place.toJson().toString();
		intent.putExtra(PLACE_COORDS_JSONIZED, placeJson);
		startActivity(intent);
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_central);
		this.locationProvider =
				LocationTracker.getInstance(getApplication());
		// A fresh start owes no centring; after recreation the owed flag comes back from the
		// bundle.
		if (savedInstanceState == null) {
			locationRequested = false;
		} else {
			locationRequested = savedInstanceState
					.getBoolean(LOCATION_REQUESTED);
		}
		initMap();
	}

	public void onFriendshipBtnClicked(View view) {
		final Intent intent = new Intent(this,
				FriendshipActivity.class);
		startActivity(intent);
	}

	public void onLocationAnimate(View v) {
		try {
			// Set before the lookup so that, if getLastLocation throws, the flag stays true and
			// onResume or onLocationUpdate retries.
			locationRequested = true;
			final MapView mapContainer = (MapView) findViewById(R.id.mapview);
			final MapController controller = mapContainer.getController();
			final Location location = this.locationProvider.getLastLocation();
			controller.animateTo(GeoPoints.toGeoPoint(location));
			// Cleared only after the map has been moved.
			locationRequested = false;
		} catch (MpressionException e) {
			showToast(this, R.string.WaitingForLocation);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent cancels any owed centring, so the target set by restoreMapState is not
		// overridden by the user's location.
		this.locationRequested = false;
		final Bundle extras = intent.getExtras();
		this.locationProvider.addListener(this);
		restoreMapState(extras);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while paused; onResume registers the listener again.
		this.locationProvider.removeListener(this);
	}

	public void onPrivacyModeBtnClicked(View view) {
		privacyMode.toggle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.locationProvider.addListener(this);
		// Retries a centring owed from before the pause or the recreation.
		if (locationRequested) {
			onLocationAnimate(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outPersist) {
		super.onSaveInstanceState(outPersist);
		outPersist.putBoolean(LOCATION_REQUESTED, locationRequested);
	}

	public void onViewAreaHeatMapBtnClicked(View v) {
		refreshHeatMap(v);
	}

	public void onViewAreaMessagesBtnClicked(View view) {
		final Intent intent = new Intent(this,
				SocialAreaListActivity.class);
		String messageJson = currentArea().toJson().toString();
		intent.putExtra("json", messageJson);
		startActivity(intent);
	}

	public void refreshHeatMap(View view) {
		final MessagesQuery area = currentArea();
		final MpressionApp mapp = (MpressionApp) getApplication();
		// The reply comes back to onResult with POST_HEAT_MAP_CALLCODE, and showPins draws it.
		this.heatMapTask =
				new CentralNotifyTask(this, ServerConfig.serverUrl, "/heatmap", area, POST_HEAT_MAP_CALLCODE, mapp.newAuthHelper());
		heatMapTask.execute();
	}

	public void sendMessage(View view) {
		final EditText messageText = (EditText) findViewById(R.id.userStatusEditText);
		final String messageString = messageText.getEditableText().toString();
		final MpressionApp mapp =
				(MpressionApp) getApplication();
		final GoogleAuthHelper authHelper = mapp.newAuthHelper();
		final UserInfo account = authHelper.getAccount();
		try {
			// If no location can be had, the MpressionException path shows a toast and the typed
			// text stays in the field.
			Location location = locationProvider.getLastLocation();
			GeoLocation geoLocation = LocationConverter.toGeoLocation(location);
			final MessageClientParseable message =
					new MessageClientParseable(geoLocation, messageString,
							new Date(), privacyMode.getMode(), -1L, MessageClientParseable.NO_PARENT_ID, null, account, null);
			final PostWithTokenTask sendAreaMsgTask =
					new PostWithTokenTask(this,
							ServerConfig.serverUrl, UPDATE_STATUS_SERVLET, POST_SOCIAL_MSG_CALLERCODE, mapp.newAuthHelper());
			sendAreaMsgTask.execute(new MessageClientParseable[] { message });
			// Privacy mode, the text field and the keyboard are reset only after the post task has
			// started.
			privacyMode.reset();
			EditText eTxt = (EditText) findViewById(R.id.userStatusEditText);
			Editable txt = eTxt.getEditableText();
			txt.clear();
			InputMethodManager inputMethodManager =
					(InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(eTxt.getWindowToken(), 0);
		} catch (MpressionException e) {
			showToast(this, R.string.NoLocationOnSend);
		}
	}
}
