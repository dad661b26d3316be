package com.talterel.mpression;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.session.LoginInfoStore;
import com.talterel.mpression.social.SocialCentralActivity;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.AuthCallback;
import com.talterel.oauth2.WebViewActivity;
import com.talterel.oauth2.login.LoginChecker;
import com.talterel.oauth2.login.LoginState;
import com.talterel.oauth2.login.TokenExchangeTask;
import com.talterel.oauth2.login.UserInfoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the login check on start; after a verified user reply it stores the UserInfo, marks the
 * user logged in and opens SocialCentralActivity.
 */
public class MpressionActivity extends Activity implements AuthStateListener,
		ResultListener<String>, AuthCallback<MpressionActivity> {

	private GoogleAuthorizationCodeFlow authFlow;
	
	private LoginInfoStore tokenStore;
	
	private static final int VERIFY_USER_REQCODE = 1;
	
	/**
	 * Results under this code come back in onActivityResult; VERIFY_USER_REQCODE results come back
	 * in onResult.
	 */
	public static final int WEBVIEW_ACT_REQCODE = 0;

	private static final String TAG = MpressionActivity.class
			.getSimpleName();
	
	private void openSocialCentral() {
		
		final Intent openSocialCentral = new Intent(this,
				SocialCentralActivity.class);
		startActivity(openSocialCentral);
		
	}


	@Override
	public void onResult(int reqcode, String json) {
		// Only VERIFY_USER_REQCODE is handled; other codes are ignored.
		switch (reqcode) {
		case VERIFY_USER_REQCODE:
			try {
				final JsonElement respElem = new JsonParser().parse(json);
				// Any exception here skips saving, the toast, the state change and opening
				// SocialCentralActivity.
				UserInfo userInfo = UserInfo.fromJson(respElem);
				tokenStore.saveUserInfo(userInfo);
				
				Toast.makeText(MpressionActivity.this, userInfo.getEmail(), Toast.LENGTH_LONG).show();
				onLoginStateChanged(LoginState.LOGGED_IN, TAG + "::onHttpResponse()");
				
				openSocialCentral();
				
			} catch (Exception e) {
				// an unreadable user info response is ignored
			}
			break;
		}
	}

	public void onTokenReceived(Credential credential) {

		// A rejected code gives no credential and leaves the user logged out.
		if (credential != null) {
			onCredential(credential);
		}
	}

	@Override
	public void onLoginStateChanged(LoginState state, String msg) {
		final Button logoutBtn = (Button)findViewById(R.id.logOutButton);
		// Every state other than LOGGED_OUT enables the button.
		if(state == LoginState.LOGGED_OUT) {
			logoutBtn.setEnabled(false);
		}
		else {
			logoutBtn.setEnabled(true);
		}
	}


	@Override
	public void onAuthUrl(String authUrl) {

		final Intent intent = new Intent(this, WebViewActivity.class);
		intent.setData(Uri.parse(authUrl));
		startActivityForResult(intent, WEBVIEW_ACT_REQCODE);
	}


	@Override
	public void onCredential(Credential credential) {

		// These checks run only when assertions are enabled.
		assert credential != null;
		assert credential.getAccessToken() != null;
		new UserInfoTask(this, VERIFY_USER_REQCODE).execute(credential);
	}

	public void logOutBtnClicked(View v) {
		
		// The value for CRED_STORE_UID is taken before clearAll and handed to delete.
		Credential credential = null;
		try {
			credential = authFlow.loadCredential(OAuthConfig.CRED_STORE_UID);
		} catch (IOException e) {
			// the entry is removed all the same
		}
		tokenStore.delete(OAuthConfig.CRED_STORE_UID, credential);
		tokenStore.clearAll();

		onLoginStateChanged(LoginState.LOGGED_OUT, TAG + "::logOutBtnClicked()");
		
		// Restarts the login check right after logging out.
		loginUsingGoogleAccount(null);
	}
	
	/**
         * Starts the login check with the current authorization flow
         */
	public void loginUsingGoogleAccount(View v) {
		new LoginChecker<>(authFlow, this).checkLogin();
	}
	
        /**
         * Called when the web-view returns from displaying OAuth flow
         */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		switch (requestCode) {
		case WEBVIEW_ACT_REQCODE:
			// On RESULT_OK the intent's data must be set; its full string is passed as the auth
			// code.
			if (resultCode == RESULT_OK && intent != null) {
				final String authCode = intent.getData().toString();
				new TokenExchangeTask(this, authFlow, authCode).execute();
			} else {
				Toast.makeText(this,
						"Error in getting access tokens using browser plugin",
						Toast.LENGTH_LONG).show();
			}
		}
	}

        /** 
         * Called first when the Activity object is created
         */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before onLoginStateChanged, which looks up logOutButton in this layout.
		setContentView(R.layout.main);
		

		// initialize state
		onLoginStateChanged(LoginState.LOGGED_OUT, TAG + "::onCreate");

		// get the httpTransport and jsonFactory objects
		final MpressionApp app = (MpressionApp) getApplication();
		tokenStore = LoginInfoStore.getInstance(app);

		String[] scopeArr = OAuthConfig.scope;
		final HttpTransport httpTransport = app.getHttpTransport();
		final JsonFactory jsonFactory = app.getJsonFactory();

		assert httpTransport != null && jsonFactory != null;
		final List<String> scopes = new ArrayList<String>();
		for (String scope : scopeArr) {
			scopes.add(scope);
		}

		// Build the OAuth flow used to get the access tokens for the user.
		authFlow = new GoogleAuthorizationCodeFlow.Builder(httpTransport, jsonFactory,
				OAuthConfig.client_id, OAuthConfig.client_secret, scopes)
				.setAuthorizationServerEncodedUrl(OAuthConfig.authServerUrl)
				.setTokenServerUrl(new GenericUrl(OAuthConfig.tokenServerUrl))
				.setAccessType("offline").setApprovalPrompt("force").setCredentialStore(tokenStore).build();
		// Shared with MpressionApp, whose newAuthHelper uses the flow set here.
		app.setFlow(authFlow);

		// Runs last because LoginChecker needs the authFlow built above.
		loginUsingGoogleAccount(null);
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
		/**
		 * This makes the notice appear once every time the Activity is opened.
		 */
		Toast.makeText(this, getResources().getString(R.string.notice),
				Toast.LENGTH_LONG).show();
	}
}
