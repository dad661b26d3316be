/*
 * Fetches the signed-in user's profile from the configured user-info URL in the background,
 * authorizing with the credential's access token, and passes the response text to a listener on
 * the UI thread along with the request code it was built with.
 */
package com.talterel.oauth2.login;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.google.api.client.auth.oauth2.Credential;
import com.talterel.config.OAuthConfig;
import com.talterel.io.StreamUtils;
import com.talterel.mpression.social.tasks.ResultListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class UserInfoTask extends AsyncTask<Credential, Void, String> {
  private static final String TAG = UserInfoTask.class.getSimpleName();
  /**
   * Held weakly so that a pending request does not keep the listener alive.
   */
  private WeakReference<ResultListener<String>> listener;
  /**
   * Echoed back in onResult so that one listener can tell its requests apart.
   */
  private final int requestCode;
  
  public UserInfoTask(ResultListener<String> listener, int requestCode) {
    this.listener = new WeakReference<ResultListener<String>>(listener);
    this.requestCode = requestCode;
  } 
  
  /**
   * Uses only creds[0], whose access token is sent as a Bearer token. The assert does not run unless
   * assertions are enabled.
   */
  protected String fetchUserInfo(Credential... creds) {
    AndroidHttpClient http = null;
    String contentStr = null;
    try {
      Credential credential = creds[0];
      http = AndroidHttpClient.newInstance("VerifyUserInfoAsync");
      HttpGet get = new HttpGet(URI.create(OAuthConfig.userInfoUrl));
      assert (credential.getAccessToken() != null);
      get.addHeader(StreamUtils.AUTHORIZATION_HEADER, "Bearer " + credential.getAccessToken());
      // Reads the whole body as a string; ClientProtocolException is caught before its parent
      // IOException, and either one leaves the result null.
      contentStr = StreamUtils.readString((http.execute(get).getEntity().getContent()));
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      http.close();
    }
    return contentStr;
  }

  protected void deliver(String result) {
    // get() is null once the listener has been collected; the result is then dropped.
    ResultListener<String> callback = listener.get();
    if (callback != null) {
      callback.onResult(requestCode, result);
    }
  }
  
  @Override
  protected final String doInBackground(Credential... creds) {
    return fetchUserInfo(creds);
  }
  @Override
  protected final void onPostExecute(String result) {
    deliver(result);
  }
}
