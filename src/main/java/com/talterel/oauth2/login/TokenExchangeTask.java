package com.talterel.oauth2.login;

import android.os.AsyncTask;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.MpressionActivity;
import com.talterel.mpression.MpressionApp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.security.GeneralSecurityException;

/**
 * AsyncTask for exchanging a new authToken request for a new authToken
 */
public class TokenExchangeTask extends AsyncTask<Void, Void, Credential> {
  
  private static final String TAG = TokenExchangeTask.class.getSimpleName();
  private WeakReference<MpressionActivity> activityRef;
  private MpressionApp mpressionApp;
  private GoogleAuthorizationCodeFlow flow;
  private String authCode;
    
  public TokenExchangeTask(MpressionActivity activity, GoogleAuthorizationCodeFlow flow, String authCode) {
    activityRef = new WeakReference<MpressionActivity>(activity);
    // Taken now, since the activity may be collected before the exchange runs.
    mpressionApp = (MpressionApp) activity.getApplication();
    this.flow = flow;
    this.authCode = authCode;
  }
    
  /**
   * Returns null on I/O or security failure, or when the idToken check is false.
   */
  protected Credential exchangeToken(Void... params) {
    Credential credential = null;
    try {
      GoogleTokenResponse tokenResponse = this.flow.newTokenRequest(authCode)
          .setRedirectUri(OAuthConfig.redirect_uri).execute();
      GoogleIdToken idToken = tokenResponse.parseIdToken();

      try {
        GoogleIdTokenVerifier.Builder verifier = new GoogleIdTokenVerifier.Builder(
            mpressionApp.getHttpTransport(), mpressionApp.getJsonFactory())
            .setAudience(Collections.singletonList(OAuthConfig.client_id))
            .setPublicCertsEncodedUrl(OAuthConfig.certsUrl);
        boolean tokenValid = idToken.verify(verifier.build());
        if (tokenValid) {
          // The credential is stored only when the check passes, under "uid", the same key that
          // GoogleAuthHelper and LoginChecker use.
          credential = this.flow.createAndStoreCredential(tokenResponse, OAuthConfig.CRED_STORE_UID);
        }
      } catch (GeneralSecurityException e) {
        e.printStackTrace();
      }      
    } catch (IOException e) {
      e.printStackTrace();
    }
    return credential;
  }
    
  /** Deliver the result to WeakReference of Activity */
  protected void deliverCredential(Credential credential) {
    // Null is delivered too, so onTokenReceived must accept it. Nothing is delivered once the
    // activity is collected.
    MpressionActivity activity = activityRef.get();
    if (activity != null) {
      activity.onTokenReceived(credential);
    }
  }

  @Override
  protected final Credential doInBackground(Void... params) {
    return exchangeToken(params);
  }
  @Override
  protected final void onPostExecute(Credential result) {
    deliverCredential(result);
  }
}
