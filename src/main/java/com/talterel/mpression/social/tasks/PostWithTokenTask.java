/*
 * POSTs a MessageClientParseable as JSON after filling in the current access token and account
 * info, then passes the response text to the calling activity with the request code given at
 * construction. Overriding postJson sends HttpPostTask's doInBackground through postWithToken, and
 * onPostExecute forwards to deliver.
 */
package com.talterel.mpression.social.tasks;

import android.app.Activity;

import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.oauth2.GoogleAuthHelper;

public class PostWithTokenTask extends HttpPostTask<MessageClientParseable> {
  private static final String TAG = PostWithTokenTask.class.getSimpleName();

  private GoogleAuthHelper authHelper;
  private int requestCode;

  public PostWithTokenTask(Activity activity, String baseUrl, String path, int requestCode, GoogleAuthHelper authHelper) {
    super(activity, baseUrl, path);
    this.requestCode = requestCode;
    this.authHelper = authHelper;
  }

  protected String postWithToken(MessageClientParseable... reqs) {
    String accessToken = authHelper.getAccessToken();
    // Only reqs[0] is changed, because HttpPostTask sends just that element; a null token from
    // GoogleAuthHelper is set as is.
    reqs[0].setAccessToken(accessToken);
    reqs[0].setUserInfo(authHelper.getAccount());
    return super.postJson(reqs);
  }  

  @Override
  protected String postJson(MessageClientParseable... reqs) {
    return postWithToken(reqs);
  }
  
  /**
   * The activity must implement ResultListener<String>. Once it is collected the result is dropped.
   */
  protected void deliver(String result) {
    ResultListener<String> listener = (ResultListener<String>) activity.get();
    if (listener != null) {
      listener.onResult(requestCode, result);
    }
  }

  @Override
  protected void onPostExecute(String result) {
    deliver(result);
  }
}
