/*
 * Sends a messages query as the json query parameter of a GET, with a fresh access token set in it
 * on the background thread, and passes the response text to a SocialCentralActivity with the
 * caller's request code.
 */
package com.talterel.mpression.social.tasks;

import com.talterel.mpression.model.message.MessagesQuery;
import com.talterel.mpression.social.SocialCentralActivity;
import com.talterel.oauth2.GoogleAuthHelper;

/**
 * Sends a messages query and hands the response to a SocialCentralActivity
 */
public class CentralNotifyTask extends HttpGetTask {
  private static final String TAG = CentralNotifyTask.class.getSimpleName();
  private int requestCode;
  private GoogleAuthHelper authHelper;
  private MessagesQuery request;
  
  public CentralNotifyTask(SocialCentralActivity activity, String baseUrl, String path, MessagesQuery request,
      int requestCode, GoogleAuthHelper authHelper) {
    super(activity, baseUrl, path);
    this.requestCode = requestCode;
    this.authHelper = authHelper;
    this.request = request;
  }
  
  private void buildUri() {
    // This runs inside fetchBody, so the token is read at send time; a null token from
    // GoogleAuthHelper is set as is.
    request.setAccessToken(authHelper.getAccessToken());
    addParam("json", request.toJson().toString());
  }
  
  @Override
  protected String fetchBody(Void... voids) {
    buildUri();
    return super.fetchBody(voids);
  }
  
  @Override
  protected void deliver(String result) {
    SocialCentralActivity centralActivity = null;
    // A collected activity makes get() return null, so onResult throws and the empty catch drops
    // the result.
    try {
      centralActivity = (SocialCentralActivity) activity.get();
      centralActivity.onResult(requestCode, result);
    } catch (Exception e) {
    }
  }
}
