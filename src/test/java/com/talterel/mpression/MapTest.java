/*
 * Robolectric tests of the map screen: waiting for and centring on a fix, the privacy toggle,
 * sending posts, heat-map pins, the area message list with its replies, how the location tracker
 * ages fixes, query corners and bad server replies. Each test starts with Ann signed in and the
 * central screen built from the intent the main activity started; the controller is kept so a test
 * can send that screen a new intent. Fixes are fed in through TestApp.fix, and most tests post at
 * LAT and LON so every message falls in one GeoSegment square. The helpers post, areaMessages, row
 * and reply build on each other to send a message and then read it back from a fresh list.
 */
package com.talterel.mpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.gson.Gson;
import com.talterel.config.ServerConfig;
import com.talterel.mpression.errors.LastKnownLocationException;
import com.talterel.mpression.model.GeoLocation;
import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.mpression.model.message.MessageCount;
import com.talterel.mpression.model.message.MessagesQuery;
import com.talterel.mpression.model.message.MessagesResponse;
import com.talterel.mpression.social.CommentDialogFragment;
import com.talterel.mpression.social.GeoSegmentOverlay;
import com.talterel.mpression.social.MessageListAdapter;
import com.talterel.mpression.social.SocialAreaListActivity;
import com.talterel.mpression.social.SocialCentralActivity;
import com.talterel.mpression.social.tasks.PostWithTokenTask;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/** The middle of a GeoSegment square, so that its heat map pin is the map's centre. */
	private static final double LAT = 50.0063335, LON = 10.0079335;
	/**
	 * LAT and LON in millionths of a degree with the half dropped: 50.0063335 gives 50006333 and
	 * 10.0079335 gives 10007933. assertCentre compares the map's centre to these whole numbers.
	 */
	private static final GeoPoint HERE = new GeoPoint(50006333, 10007933);

	private MpressionActivity main;
	/**
	 * Kept so that a test can hand the running central screen a new intent instead of building
	 * another one.
	 */
	private ActivityController<SocialCentralActivity> controller;
	private SocialCentralActivity central;

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
		main = TestApp.signIn("ann@example.com");
		// The central screen is built from the intent the signed-in main activity started, and
		// setup runs it up to resumed.
		controller = Robolectric.buildActivity(SocialCentralActivity.class, shadowOf(main).getNextStartedActivity())
				.setup();
		central = controller.get();
		TestApp.idle();
	}

	private MapView map() {
		return (MapView) central.findViewById(R.id.mapview);
	}

	/**
	 * Exact integer checks in millionths of a degree, so any drift in the map centre fails the
	 * test.
	 */
	private void assertCentre(GeoPoint expected) {
		assertEquals(expected.getLatitudeE6(), map().getMapCenter().getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), map().getMapCenter().getLongitudeE6());
	}

	/**
	 * The resource id the view's drawable was loaded from, read through the Robolectric shadow;
	 * the view must be an ImageView.
	 */
	private int iconOf(View button) {
		return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
	}

	/**
	 * One click on the privacy button switches its icon from moai to dog_icon, which marks a post
	 * that carries its author; without the click the post is anonymous.
	 */
	private void post(String text, boolean withAuthor) {
		((EditText) central.findViewById(R.id.userStatusEditText)).setText(text);
		if (withAuthor) {
			central.findViewById(R.id.privacyModeBtn).performClick();
		}
		TestApp.click(central, "Send");
	}

	private SocialAreaListActivity areaMessages() {
		TestApp.click(central, "Area");
		return TestApp.follow(central, SocialAreaListActivity.class);
	}

	/**
	 * The row is built from the adapter with no view to reuse, so its buttons work without the
	 * list laying it out.
	 */
	private static View row(SocialAreaListActivity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.areaMsgListView);
		return listView.getAdapter().getView(position, null, listView);
	}

	/** Every button under view is wide enough to tap. */
	private static void assertTappable(View view) {
		if (view instanceof Button || view instanceof ImageButton) {
			String name = view instanceof TextView ? ((TextView) view).getText().toString() : view.toString();
			assertTrue(name + " is " + view.getWidth() + " px wide", view.getWidth() > 24);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			assertTappable(((ViewGroup) view).getChildAt(i));
		}
	}

	@Test
	public void mapWaitsForAFixThenCentresOnIt() {
		// Until a fix arrives, the screen shows the WaitingForLocation toast.
		assertTappable(central.getWindow().getDecorView());
		assertEquals(central.getString(R.string.WaitingForLocation), ShadowToast.getTextOfLatestToast());

		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		assertCentre(HERE);

		// After the map is moved away to 0,0, the current-location button brings it back to the
		// fix.
		map().getController().animateTo(new GeoPoint(0, 0));
		central.findViewById(R.id.currentLocationButton).performClick();
		assertCentre(HERE);

		// A new central screen, built with no intent and no new fix, still centres on HERE, so the
		// fix outlives the screen that received it.
		central = Robolectric.buildActivity(SocialCentralActivity.class).setup().get();
		assertCentre(HERE);
	}

	@Test
	public void privacyButtonSwitchesItsIcon() {
		View privacy = central.findViewById(R.id.privacyModeBtn);
		// Each click flips the icon: moai, then dog_icon, then moai again.
		assertEquals(R.drawable.moai, iconOf(privacy));
		privacy.performClick();
		assertEquals(R.drawable.dog_icon, iconOf(privacy));
		privacy.performClick();
		assertEquals(R.drawable.moai, iconOf(privacy));
	}

	@Test
	public void sendPostsTheTextAtTheFixAndClearsTheForm() {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		// Text with characters outside ASCII is posted and must come back unchanged.
		post("Hello from 東京", true);

		assertEquals("", ((EditText) central.findViewById(R.id.userStatusEditText)).getText().toString());
		// After sending, the form is emptied and the privacy icon goes back to moai.
		assertEquals(R.drawable.moai, iconOf(central.findViewById(R.id.privacyModeBtn)));
		View row = row(areaMessages(), 0);
		assertEquals("Hello from 東京", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertEquals("Ann Example", ((TextView) row.findViewById(R.id.messenger)).getText().toString());
	}

	@Test
	public void sendWithoutLocationKeepsTheText() {
		post("Nowhere yet", false);

		// With no fix, Send shows the NoLocationOnSend toast and keeps the typed text.
		assertEquals(central.getString(R.string.NoLocationOnSend), ShadowToast.getTextOfLatestToast());
		assertEquals("Nowhere yet", ((EditText) central.findViewById(R.id.userStatusEditText)).getText().toString());
	}

	@Test
	public void heatMapPinShowsTheSegmentsCount() {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		post("one", false);
		post("two", true);

		// Both buttons must give the same outcome: one overlay holding one pin for the square, and
		// tapping it opens a dialog whose message is the count "2" for the two posts.
		for (String button : new String[] { "Refresh", "Heat" }) {
			// Cleared so that the dialog read below comes from this tap and not an earlier one.
			ShadowAlertDialog.reset();
			TestApp.click(central, button);
			GeoSegmentOverlay pins = (GeoSegmentOverlay) map().getOverlays().get(0);
			assertEquals(1, map().getOverlays().size());
			assertEquals(1, pins.size());

			tapPin();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(central.getString(R.string.overlay_title), shadowOf(dialog).getTitle().toString());
			assertEquals("2", shadowOf(dialog).getMessage().toString());
		}

		((GeoSegmentOverlay) map().getOverlays().get(0)).clearItems();
		ShadowAlertDialog.reset();
		tapPin();
		// Once the overlay's items are cleared, the same tap opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only checks that a new response's message list accepts a MessageCount parsed from an
		// empty JSON object without throwing.
		new MessagesResponse().getMessages().add(new Gson().fromJson("{}", MessageCount.class));
	}

	/** Taps the map just above its centre, where a pin at the centre shows. */
	private void tapPin() {
		// A tap is a down and an up at the same point, 10 ms apart, 5 px above the centre, where
		// the pin drawn at the centre shows.
		int x = map().getWidth() / 2, y = map().getHeight() / 2 - 5;
		map().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void areaMessagesShowAuthorsAndAnonymousOnes() {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		post("anonymous words", false);
		post("signed words", true);

		SocialAreaListActivity list = areaMessages();
		View anonymous = row(list, 0);
		assertEquals("anonymous words", ((TextView) anonymous.findViewById(R.id.message)).getText().toString());
		// An anonymous message shows the anonymousUser string and the moai icon, while a signed
		// one shows Ann's name and a bitmap picture.
		assertEquals(list.getString(R.string.anonymousUser),
				((TextView) anonymous.findViewById(R.id.messenger)).getText().toString());
		assertEquals(R.drawable.moai, iconOf(anonymous.findViewById(R.id.userImg)));
		View signed = row(list, 1);
		assertEquals("Ann Example", ((TextView) signed.findViewById(R.id.messenger)).getText().toString());
		assertTrue(((ImageView) signed.findViewById(R.id.userImg)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void rowOpensTheAuthorsMessagesAndItsPlaceOnTheMap() {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		post("mine", true);
		post("nobody's", false);
		SocialAreaListActivity list = areaMessages();

		// Tapping the author on row 1 opens a list with that author's messages only: one message,
		// "mine".
		row(list, 1).findViewById(R.id.messenger).performClick();
		SocialAreaListActivity byAnn = TestApp.follow(list, SocialAreaListActivity.class);
		assertEquals(1, ((ListView) byAnn.findViewById(R.id.areaMsgListView)).getAdapter().getCount());
		assertEquals("mine", ((TextView) row(byAnn, 0).findViewById(R.id.message)).getText().toString());

		// The map is moved away so that the jump back to HERE shows goto_place worked; the started
		// intent is handed to the existing central screen through the controller.
		map().getController().animateTo(new GeoPoint(0, 0));
		row(list, 0).findViewById(R.id.goto_place).performClick();
		controller.newIntent(shadowOf(list).getNextStartedActivity());
		assertCentre(HERE);
	}

	/** Replies to the list's first message, tapping the dialog's privacy button that many times. */
	private void reply(SocialAreaListActivity list, String text, int taps) {
		// Opening the reply dialog is run with idle so that the fragment tagged
		// "comment_on_msg_dialog" exists before it is looked up.
		row(list, 0).findViewById(R.id.reply_btn).performClick();
		TestApp.idle();
		CommentDialogFragment dialog = (CommentDialogFragment) list.getSupportFragmentManager()
				.findFragmentByTag("comment_on_msg_dialog");
		View privacy = dialog.getView().findViewById(R.id.privacyModeBtn);
		for (int i = 0; i < taps; i++) {
			privacy.performClick();
			// Odd taps give dog_icon and even taps give moai, so 1 tap sends a signed reply and 2
			// taps send an anonymous one.
			assertEquals(i % 2 == 0 ? R.drawable.dog_icon : R.drawable.moai, iconOf(privacy));
		}
		((EditText) dialog.getView().findViewById(R.id.userStatusEditText)).setText(text);
		dialog.getView().findViewById(R.id.sendButton).performClick();
		TestApp.idle();
		// After sending, the icon is reset to moai and the dialog fragment is gone.
		assertEquals(R.drawable.moai, iconOf(privacy));
		assertNull(list.getSupportFragmentManager().findFragmentByTag("comment_on_msg_dialog"));
	}

	@Test
	public void replyIsPostedUnderItsParentAndListed() throws Exception {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		post("question", true);
		SocialAreaListActivity list = areaMessages();
		// The parent is kept so the replies' parentMsgId and parentMsgLoc can be compared with its
		// id and location.
		MessageClientParseable parent = (MessageClientParseable) ((ListView) list.findViewById(R.id.areaMsgListView))
				.getAdapter().getItem(0);

		reply(list, "signed answer", 1);
		reply(list, "anonymous answer", 2);

		// the list reloads its query, whose time range ends when it opened; a new one shows the replies
		SocialAreaListActivity newList = areaMessages();
		ListView listView = (ListView) newList.findViewById(R.id.areaMsgListView);
		// The question and its two replies: the signed answer at position 1 and the anonymous one
		// at position 2.
		assertEquals(3, listView.getAdapter().getCount());
		MessageClientParseable reply = (MessageClientParseable) listView.getAdapter().getItem(1);
		assertEquals("signed answer", reply.getMsg());
		assertEquals(parent.getMsgId(), reply.toJson().getAsJsonObject().get("parentMsgId").getAsLong());
		assertEquals(parent.getLocation(), GeoLocation.fromJson(reply.toJson().getAsJsonObject().get("parentMsgLoc")));
		assertEquals("Ann Example", ((TextView) row(newList, 1).findViewById(R.id.messenger)).getText().toString());
		assertEquals(newList.getString(R.string.anonymousUser),
				((TextView) row(newList, 2).findViewById(R.id.messenger)).getText().toString());

		// A post task built by hand whose "activity" field is cleared with TestApp.forget, then
		// run on the reply; nothing is asserted, so it only has to finish under idle without
		// throwing.
		PostWithTokenTask late = new PostWithTokenTask(newList, ServerConfig.serverUrl, "/mpression_server", 0,
				TestApp.app().newAuthHelper());
		TestApp.forget(late, "activity");
		late.execute(reply);
		TestApp.idle();
	}

	@Test
	public void replyDialogOutlivesTheProcessAndStillSends() {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		post("question", false);
		SocialAreaListActivity list = areaMessages();
		row(list, 0).findViewById(R.id.reply_btn).performClick();
		TestApp.idle();

		// The dialog is taken from the restored activity; sending from it still stores the answer,
		// so the area then lists 2 messages.
		CommentDialogFragment dialog = (CommentDialogFragment) TestApp.restore(list).getSupportFragmentManager()
				.findFragmentByTag("comment_on_msg_dialog");
		((EditText) dialog.getView().findViewById(R.id.userStatusEditText)).setText("answer");
		dialog.getView().findViewById(R.id.sendButton).performClick();
		TestApp.idle();
		assertEquals(2, ((ListView) areaMessages().findViewById(R.id.areaMsgListView)).getAdapter().getCount());
	}

	/** Lets seconds pass since the tracker's last fix. */
	private static void age(LocationTracker tracker, int seconds) throws Exception {
		// Reflection on the tracker's private lastFixTime; subtracting seconds * 1000L moves the
		// last fix that far into the past, and the L keeps the product a long.
		java.lang.reflect.Field fixTime = LocationTracker.class.getDeclaredField("lastFixTime");
		fixTime.setAccessible(true);
		fixTime.setLong(tracker, fixTime.getLong(tracker) - seconds * 1000L);
	}

	@Test
	public void networkFixCountsOnlyWithoutAFixInTheLastMinute() throws Exception {
		LocationTracker tracker = LocationTracker.getInstance(TestApp.app());
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		// The GPS fix is made 20 s old, so the network fix that follows is ignored and the
		// latitude stays LAT.
		age(tracker, 20);
		TestApp.fix(LocationManager.NETWORK_PROVIDER, 1.0, 1.0);
		assertEquals(LAT, tracker.getLastLocation().getLatitude(), 1e-9);

		// Another 50 s makes the fix 70 s old, and getLastLocation then throws.
		age(tracker, 50);
		try {
			tracker.getLastLocation();
			throw new AssertionError("a fix 70 s old still counts");
		} catch (LastKnownLocationException expected) {
			// a stale fix is only reported
		}
		// The main looper is moved on 11 s before the next network fix, which is then reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		TestApp.fix(LocationManager.NETWORK_PROVIDER, 2.0, 2.0);
		assertEquals(2.0, tracker.getLastLocation().getLatitude(), 1e-9);
	}

	@Test
	public void queryPutsTheNorthernCornerFirst() {
		// The corners are given south one first; top_left takes the latitude 40000000 and
		// bottom_right the longitude 5000000.
		MessagesQuery query = new MessagesQuery(new GeoLocation(10000000, 5000000), new GeoLocation(40000000, 6000000),
				null, new Date(0), new Date());
		assertEquals(40000000, query.toJson().getAsJsonObject().getAsJsonObject("top_left").get("latitude").getAsLong());
		assertEquals(5000000, query.toJson().getAsJsonObject().getAsJsonObject("bottom_right").get("longitude").getAsLong());
	}

	@Test
	public void unparsableBatchLeavesTheListEmpty() {
		TestApp.fix(LocationManager.GPS_PROVIDER, LAT, LON);
		post("there", false);
		SocialAreaListActivity list = areaMessages();
		MessageListAdapter adapter = (MessageListAdapter) ((ListView) list.findViewById(R.id.areaMsgListView)).getAdapter();
		assertEquals(1, adapter.getCount());

		// An HTML error page empties the list that held one message, and a null body keeps it
		// empty.
		adapter.onResult(0, "<html>502 Bad Gateway</html>");
		assertEquals(0, adapter.getCount());
		adapter.onResult(0, null);
		assertEquals(0, adapter.getCount());
	}
}
