/*
 * Tests a stored credential by refreshing its token in the background. Then, on the UI thread, it
 * either saves the credential and reports LOGGED_IN followed by the credential, or reports
 * LOGGED_OUT. LoginChecker starts it when the stored token is within 60 seconds of expiring. The
 * listener is held strongly, so it stays alive until the task ends.
 */
package com.talterel.oauth2.login;

import android.os.AsyncTask;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.AuthStateListener;
import com.talterel.oauth2.AuthCallback;

import java.io.IOException;

public class CredentialVerifyTask<T extends AuthCallback<T> & AuthStateListener> extends
    AsyncTask<Void, Void, Boolean> {
  private static final String TAG = CredentialVerifyTask.class
      .getSimpleName();
  private T listener;
  private Credential credential;
  private GoogleAuthorizationCodeFlow flow;

  public CredentialVerifyTask(T listener, Credential credential, GoogleAuthorizationCodeFlow flow) {
    this.flow = flow;
    this.listener = listener;
    this.credential = credential;
  }

  /**
   * An IOException from refreshToken() counts as invalid rather than failing the task.
   */
  protected Boolean verify(Void... params) {
    Boolean isValid;
    try {
      // This runs off the UI thread because refreshing makes a network request.
      isValid = credential.refreshToken();
    } catch (IOException e) {
      isValid = false;
    }
    return isValid;
  }

  protected void deliverResult(Boolean isValid) {
    if (isValid) {
      // Stored under "uid" before listeners hear LOGGED_IN and get the credential.
      try {
        flow.getCredentialStore().store(OAuthConfig.CRED_STORE_UID, credential);
      } catch (IOException e) {
        // A failed save turns into the logged-out path; the recursion goes at most one level,
        // because the false branch never recurses.
        deliverResult(false);
        return;
      }
      listener.onLoginStateChanged(LoginState.LOGGED_IN,
          TAG + "::onPostExecute = true");
      listener.onCredential(credential);
    } else {
      listener.onLoginStateChanged(LoginState.LOGGED_OUT,
          TAG + "::onPostExecute = false");
    }
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return verify(params);
  }

  @Override
  protected final void onPostExecute(Boolean isValid) {
    deliverResult(isValid);
  }
}
