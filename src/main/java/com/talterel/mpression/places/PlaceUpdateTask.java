/*
 * Posts a single PlaceRequest, stamped with a fresh access token, and hands the reply string to
 * the listener with the stored call code.
 */
package com.talterel.mpression.places;

import android.app.Activity;

import com.talterel.mpression.model.JsonSerializable;
import com.talterel.mpression.place.PlaceRequest;
import com.talterel.mpression.social.tasks.HttpPostTask;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

public class PlaceUpdateTask extends HttpPostTask {

	private static final String TAG = PlaceUpdateTask.class.getSimpleName();

	private int callCode;
	private GoogleAuthHelper oauth;
	private ResultListener<String> callback;

	public PlaceUpdateTask(Activity activity, String host, String path,
			ResultListener<String> callback, int callCode, GoogleAuthHelper oauth) {
		super(activity, host, path);
		this.callCode = callCode;
		this.oauth = oauth;
		this.callback = callback;
	}

	@Override
	protected String postJson(JsonSerializable... messages) {
		// The cast applies to the array itself, so callers must pass a real PlaceRequest[] as
		// PlacesAdapter does; a plain JsonSerializable[] throws ClassCastException.
		return sendRequest((PlaceRequest[])messages);
	}

	protected String sendRequest(PlaceRequest... placeReqs) {
		placeReqs[0].setAccessToken(oauth.getAccessToken());
		// Only the first request is sent; any further elements are ignored.
		return super.postJson(new PlaceRequest[] { placeReqs[0] });
	}
	
	protected void deliverResult(String resultJson) {
		callback.onResult(callCode, resultJson);
	}

	@Override
	protected void onPostExecute(Object resultJson) {
		deliverResult((String)resultJson);
	}

}
