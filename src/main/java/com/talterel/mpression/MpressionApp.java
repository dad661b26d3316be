/*
 * Application object that builds the JSON factory and HTTP transport in onCreate. It also holds
 * the OAuth code flow, which MpressionActivity builds and then hands over through setFlow.
 * newAuthHelper wraps whatever flow is held at the moment it is called.
 */
package com.talterel.mpression;

import android.app.Application;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.talterel.oauth2.GoogleAuthHelper;

public class MpressionApp extends Application {

	private JsonFactory jsonFactory;
	private HttpTransport httpTransport;
	private GoogleAuthorizationCodeFlow flow;

	public JsonFactory getJsonFactory() {
		return jsonFactory;
	}

	public void setFlow(GoogleAuthorizationCodeFlow flow) {
		this.flow = flow;
	}

	public HttpTransport getHttpTransport() {
		return httpTransport;
	}

	/**
	 * Null until MpressionActivity calls setFlow; newAuthHelper uses whatever is set when called.
	 */
	public GoogleAuthorizationCodeFlow getFlow() {
		return flow;
	}
	
	public GoogleAuthHelper newAuthHelper() {
		return new GoogleAuthHelper(flow);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.jsonFactory = new GsonFactory();
		// AndroidHttp chooses a transport suited to the platform version the app runs on.
		this.httpTransport = AndroidHttp.newCompatibleTransport();
	}
}
