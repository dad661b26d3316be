/*
 * Runs a GET to a places endpoint carrying a PlaceRequest, and passes the reply to a listener
 * along with the call code given at construction.
 */
package com.talterel.mpression.places;

import com.talterel.mpression.place.PlaceRequest;
import com.talterel.mpression.social.tasks.HttpGetTask;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

import java.lang.ref.WeakReference;

public class PlaceRequestTask extends HttpGetTask {
	private static final String TAG = PlaceRequestTask.class.getSimpleName();

	private int callCode;
	private PlaceRequest request;
	private GoogleAuthHelper oauth;

	/**
	 * Held weakly so a pending request does not keep the listener alive; the reply is dropped once
	 * the listener has been collected.
	 */
	private WeakReference<ResultListener<String>> callback;

	public PlaceRequestTask(PlacesActivity activity, String host, String path,
			ResultListener<String> callback, PlaceRequest request,
			GoogleAuthHelper oauth, int callCode) {
		super(activity, host, path);
		this.callback = new WeakReference<ResultListener<String>>(callback);
		this.callCode = callCode;
		this.request = request;
		this.oauth = oauth;
	}

	@Override
	protected String fetchBody(Void... params) {
		// The token is set before serializing, so it ends up inside the json parameter.
		request.setAccessToken(oauth.getAccessToken());
		this.addParam("json", request.toJson().toString());
		return super.fetchBody(params);
	}

	@Override
	protected void deliver(String result) {
		if (callback.get() != null)
			callback.get().onResult(callCode, result);
	}

}
