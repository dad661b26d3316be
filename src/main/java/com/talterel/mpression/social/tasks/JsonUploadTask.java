/*
 * Sends a messages query as the json parameter of a GET, with a fresh access token set in it on
 * the background thread just before the request, and passes the response text to a
 * MessageListAdapter with request code 0. The type parameter only fixes which kind of activity the
 * base class holds weakly.
 */
package com.talterel.mpression.social.tasks;

import android.app.Activity;

import com.talterel.mpression.model.message.MessagesQuery;
import com.talterel.mpression.social.MessageListAdapter;
import com.talterel.oauth2.GoogleAuthHelper;

/**
 * Uploads a JSON and then passes the result to a MessageListAdapter
 * through {@link MessageListAdapter#onResult(int, String)}
 */
public class JsonUploadTask<T extends Activity> extends HttpGetTask {
  private static final String TAG = JsonUploadTask.class.getSimpleName();
  private GoogleAuthHelper authHelper;
  private MessageListAdapter listener;
  private MessagesQuery request;
  
  public JsonUploadTask(T activity, GoogleAuthHelper authHelper, MessageListAdapter listener, MessagesQuery request,
      String baseUrl, String path) {
    super(activity, baseUrl, path);
    this.authHelper = authHelper;
    this.listener = listener;
    this.request = request;
  }
  
  private void buildUri() {
    String accessToken = authHelper.getAccessToken();
    request.setAccessToken(accessToken);
    // This runs inside fetchBody, so the token is read when the request is sent.
    addParam("json", request.toJson().toString());
  }

  @Override
  protected String fetchBody(Void... params) {
    buildUri();
    return super.fetchBody(params);
  }
  
  @Override
  protected void deliver(String result) {
    listener.onResult(0, result);
  }
}
