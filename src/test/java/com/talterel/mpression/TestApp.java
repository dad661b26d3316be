package com.talterel.mpression;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talterel.config.OAuthConfig;
import com.talterel.config.ServerConfig;
import com.talterel.mpression.session.LoginInfoStore;
import com.talterel.mpression.social.AvatarCache;
import com.talterel.oauth2.WebViewActivity;
import com.talterel.standin.AppServerStandIn;
import com.talterel.standin.GoogleSignInStandIn;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app under Robolectric against the stand-ins, as a person would use it. */
public final class TestApp {

	private static AppServerStandIn server;

	private TestApp() {
	}

	/**
	 * Starts the stand-ins and points the app at them, forgets the singletons of earlier tests and
	 * runs each AsyncTask's background part at once.
	 */
	public static void setUp() throws Exception {
		if (server == null) {
			System.setProperty(OAuthConfig.GOOGLE_URL_PROPERTY, new GoogleSignInStandIn(0).baseUrl());
			server = new AppServerStandIn(0);
			System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
		} else {
			// a new server on the same port: each test starts with an empty one
			server.stop();
			server = new AppServerStandIn(URI.create(server.baseUrl()).getPort());
		}
		for (Class<?> singleton : new Class<?>[] { LoginInfoStore.class, LocationTracker.class, AvatarCache.class }) {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static MpressionApp app() {
		return (MpressionApp) RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as the launcher would. */
	public static MpressionActivity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		MpressionActivity main = Robolectric.buildActivity(MpressionActivity.class, launch).setup().get();
		idle();
		return main;
	}

	/**
	 * Plays the browser of the WebViewActivity that main opened: loads its page from the sign-in
	 * stand-in as the user with that e-mail and hands the page's title to its WebChromeClient.
	 * Returns the finished WebViewActivity.
	 */
	public static WebViewActivity browse(MpressionActivity main, String email) throws Exception {
		WebViewActivity browser = signInPage(main, email);
		shadowOf(main).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		idle();
		return browser;
	}

	/** The WebViewActivity that main opened, after the stand-in's page for that e-mail has loaded in it. */
	public static WebViewActivity signInPage(MpressionActivity main, String email) throws Exception {
		ShadowActivity.IntentForResult web = shadowOf(main).getNextStartedActivityForResult();
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, web.intent).setup().get();
		WebView view = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		String page;
		try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl() + "&login_hint=" + email).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
		title.find();
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
		return browser;
	}

	/** Signs in from the launcher as the stand-in's user with that e-mail. */
	public static MpressionActivity signIn(String email) throws Exception {
		MpressionActivity main = launch();
		browse(main, email);
		return main;
	}

	/** Clicks the view of the activity that shows this text, as a person would. */
	public static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A location fix from that provider, as the device would report it. */
	public static void fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(provider, true);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** Clears the task's weak reference in that field, as when its screen is collected before the task ends. */
	public static void forget(Object task, String field) throws Exception {
		for (Class<?> type = task.getClass();; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field reference = type.getDeclaredField(field);
				reference.setAccessible(true);
				((java.lang.ref.Reference<?>) reference.get(task)).clear();
				return;
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		}
	}

	/** The activity as the system builds it again from its saved state after the process was gone. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T restore(T activity) {
		Bundle saved = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
		T again = (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).get();
		idle();
		return again;
	}

	/** Builds and shows the activity that from started last. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError(type.getSimpleName() + " was not started, but " + next);
		}
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}
}
