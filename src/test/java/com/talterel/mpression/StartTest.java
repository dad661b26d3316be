package com.talterel.mpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.oauth2.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the launcher activity of the manifest, as Android would, and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void start() throws Exception {
		TestApp.setUp();
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the resolved intent, so the test follows whichever activity the
		// manifest marks as launcher; a class that is not an Activity makes asSubclass throw
		// ClassCastException.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// setup() runs the lifecycle through resume; idling the main looper afterwards runs work
		// the activity posted, so the toast and started intent exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// Robolectric removes the intent it returns; if nothing was started this is null and the
		// next line throws NullPointerException.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Opens: " + next.getComponent().getClassName() + " on " + next.getDataString());

		assertTrue(activity instanceof MpressionActivity);
		assertFalse(activity.findViewById(R.id.logOutButton).isEnabled());
		assertEquals(activity.getString(R.string.notice), ShadowToast.getTextOfLatestToast());
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getDataString();
		// Only substrings are checked, so parameter order does not matter, but the redirect URI
		// must appear unencoded.
		for (String part : new String[] { "client_id=", "access_type=offline", "redirect_uri=urn:ietf:wg:oauth:2.0:oob",
				"userinfo.profile", "userinfo.email" }) {
			assertTrue(url, url.contains(part));
		}
	}

	/**
	 * Walks the tree depth first, indenting two more spaces per level; a Button counts as a
	 * TextView, so a disabled one prints as its class name, quoted text and " (disabled)".
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text + (view.isEnabled() ? "" : " (disabled)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
