/*
 * Robolectric tests of sign-in: the main activity starts a browser page for a code, exchanges the
 * code for a credential stored under "uid", loads the user's info, enables the log-out button and
 * starts the map screen. The helpers read that outcome: loggedIn checks whether the log-out button
 * is enabled, and stored() loads the "uid" credential from the app's flow. Tests cover first and
 * returning sign-ins, refreshing a token with 30 s left, log-out, and failed or dropped steps that
 * must leave no user signed in.
 */
package com.talterel.mpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.api.client.auth.oauth2.Credential;
import com.talterel.mpression.session.LoginInfoStore;
import com.talterel.mpression.social.SocialCentralActivity;
import com.talterel.oauth2.GoogleAuthHelper;
import com.talterel.oauth2.WebViewActivity;
import com.talterel.oauth2.login.AuthUrlTask;
import com.talterel.oauth2.login.TokenExchangeTask;
import com.talterel.oauth2.login.UserInfoTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
	}

	private static boolean loggedIn(Activity main) {
		return main.findViewById(R.id.logOutButton).isEnabled();
	}

	/**
	 * Null once nothing is stored under "uid".
	 */
	private static Credential stored() throws Exception {
		return TestApp.app().getFlow().loadCredential("uid");
	}

	@Test
	public void firstSignInStoresTheCredentialAndOpensTheMap() throws Exception {
		MpressionActivity main = TestApp.launch();
		assertFalse(loggedIn(main));

		// The browser page finishes, the toast shows the email, the name is stored and the new
		// token lasts more than 60 s.
		WebViewActivity browser = TestApp.browse(main, "ben@example.com");

		assertTrue(browser.isFinishing());
		assertEquals("ben@example.com", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedIn(main));
		assertEquals("Ben Sample", LoginInfoStore.getInstance(main).getUserInfo().getName());
		assertTrue(stored().getExpiresInSeconds() > 60);
		TestApp.follow(main, SocialCentralActivity.class);
	}

	@Test
	public void signInWithoutCodeToastsAnError() throws Exception {
		MpressionActivity main = TestApp.launch();
		ShadowActivity.IntentForResult web = shadowOf(main).getNextStartedActivityForResult();
		// A cancelled browser result with no data must show the error toast and store nothing.
		shadowOf(main).receiveResult(web.intent, Activity.RESULT_CANCELED, null);

		assertEquals("Error in getting access tokens using browser plugin", ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn(main));
		assertNull(stored());
	}

	@Test
	public void returningUserIsLoggedInAtOnce() throws Exception {
		TestApp.signIn("ann@example.com");
		String token = stored().getAccessToken();

		// A returning user with a stored credential is signed in without the browser and keeps the
		// same token.
		MpressionActivity again = TestApp.launch();

		assertTrue(loggedIn(again));
		assertEquals(token, stored().getAccessToken());
		assertEquals("ann@example.com", ShadowToast.getTextOfLatestToast());
		TestApp.follow(again, SocialCentralActivity.class);
	}

	@Test
	public void tokenRunningOutIsRefreshed() throws Exception {
		TestApp.signIn("ann@example.com");
		Credential credential = stored();
		String token = credential.getAccessToken();
		// A token with 30 s left is stored, and the next launch must replace it with one lasting
		// more than 60 s.
		credential.setExpirationTimeMilliseconds(System.currentTimeMillis() + 30000);
		LoginInfoStore.getInstance(TestApp.app()).store("uid", credential);

		MpressionActivity again = TestApp.launch();

		assertTrue(loggedIn(again));
		assertNotEquals(token, stored().getAccessToken());
		assertTrue(stored().getExpiresInSeconds() > 60);
		TestApp.follow(again, SocialCentralActivity.class);
	}

	@Test
	public void logOutForgetsTheUserAndAsksAgain() throws Exception {
		MpressionActivity main = TestApp.signIn("ann@example.com");
		// The map screen's intent is taken first, so the next started activity read below is the
		// one the log-out starts.
		shadowOf(main).getNextStartedActivity();
		LoginInfoStore store = LoginInfoStore.getInstance(main);
		// Storing and deleting another id leaves the "uid" credential and the user info in place.
		store.store("other", stored());
		store.delete("other", null);
		assertNotNull(stored());
		assertNotNull(store.getUserInfo());

		// Log-out clears both and starts the browser sign-in again.
		main.findViewById(R.id.logOutButton).performClick();
		TestApp.idle();

		assertFalse(loggedIn(main));
		assertNull(stored());
		assertNull(LoginInfoStore.getInstance(main).getUserInfo());
		assertEquals(WebViewActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenGoneBeforeItsTasksEndGetsNothingAndTheCodeIsStillExchanged() throws Exception {
		MpressionActivity main = TestApp.launch();
		// The code is the data of the result intent that the sign-in page sets for this user.
		String code = shadowOf(TestApp.signInPage(main, "ann@example.com")).getResultIntent().getDataString();

		// The three tasks have their callback fields cleared with TestApp.forget, so none of them
		// reports back to the main activity.
		AuthUrlTask<MpressionActivity> url = new AuthUrlTask<>(main, TestApp.app().getFlow());
		TestApp.forget(url, "listener");
		url.execute();
		TokenExchangeTask exchange = new TokenExchangeTask(main, TestApp.app().getFlow(), code);
		TestApp.forget(exchange, "activityRef");
		exchange.execute();
		UserInfoTask info = new UserInfoTask(main, 1);
		TestApp.forget(info, "listener");
		info.execute(stored());
		TestApp.idle();

		assertFalse(loggedIn(main));
		// The exchange still stores a credential, but no user info is saved and the user stays
		// logged out.
		assertNotNull(stored());
		assertNull(LoginInfoStore.getInstance(main).getUserInfo());
	}

	@Test
	public void authHelperGivesTheTokenAndRefreshesOneRunningOut() throws Exception {
		TestApp.signIn("cat@example.com");
		GoogleAuthHelper helper = TestApp.app().newAuthHelper();
		assertEquals(stored().getAccessToken(), helper.getAccessToken());
		assertEquals("Cat Tester", helper.getAccount().getName());

		Credential credential = stored();
		credential.setExpirationTimeMilliseconds(System.currentTimeMillis() + 30000);
		LoginInfoStore.getInstance(TestApp.app()).store("uid", credential);
		// With 30 s left on the stored credential, the helper returns a new token and stores it
		// under "uid".
		String refreshed = helper.getAccessToken();
		assertNotEquals(credential.getAccessToken(), refreshed);
		assertEquals(refreshed, stored().getAccessToken());
	}

	@Test
	public void unreadableUserInfoAndRejectedCodeLeaveTheUserLoggedOut() throws Exception {
		MpressionActivity main = TestApp.launch();
		Intent web = shadowOf(main).getNextStartedActivity();

		// User info that is not JSON, user info that is null, and a browser result carrying the
		// code "rejected" must each leave nothing stored and start no other activity.
		main.onResult(1, "<html>not json</html>");
		main.onResult(1, null);
		shadowOf(main).receiveResult(web, Activity.RESULT_OK, new Intent().setData(Uri.parse("rejected")));
		TestApp.idle();

		assertFalse(loggedIn(main));
		assertNull(stored());
		assertNull(LoginInfoStore.getInstance(main).getUserInfo());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pageTitleWithoutCodeKeepsTheBrowserOpen() throws Exception {
		MpressionActivity main = TestApp.launch();
		Intent web = shadowOf(main).getNextStartedActivityForResult().intent;
		WebViewActivity browser = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		// The WebView is taken from the first child of the browser's content view.
		android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) browser
				.findViewById(android.R.id.content)).getChildAt(0);

		// A page title without a code leaves the browser open on the URL it was started with.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Sign in - Google Accounts");

		assertFalse(browser.isFinishing());
		assertEquals(web.getDataString(), shadowOf(view).getLastLoadedUrl());
	}
}
