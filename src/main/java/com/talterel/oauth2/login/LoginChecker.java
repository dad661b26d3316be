package com.talterel.oauth2.login;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.AuthStateListener;
import com.talterel.oauth2.AuthCallback;

import java.io.IOException;

public class LoginChecker<T extends AuthCallback<T> & AuthStateListener> {
  @SuppressWarnings("unused")
  private static final String TAG = LoginChecker.class.getSimpleName();
  private GoogleAuthorizationCodeFlow flow;
  private T listener;
 

  public LoginChecker(GoogleAuthorizationCodeFlow flow, T listener) {
    this.flow = flow;
    this.listener = listener;
  }

  /**
   * Check if authentication is still granted via the stored credential
   */
  public void checkLogin() {
    Credential credential = null;
    try {
      credential = flow.loadCredential(OAuthConfig.CRED_STORE_UID);
    } catch (IOException e) {
      // an unreadable credential needs approval again
    }
    // A missing credential, or one without an access token, starts the auth URL flow instead.
    boolean needsApproval = credential == null || credential.getAccessToken() == null;
    if (!needsApproval) {
      // At 60 or below, LOGGED_OUT is reported first. CredentialVerifyTask may then report
      // LOGGED_IN later.
      boolean isExpired = credential.getExpiresInSeconds() <= 60L;
      if (isExpired) {
        listener.onLoginStateChanged(LoginState.LOGGED_OUT,
            TAG + "::loginUsingGoogleAcct()");
        new CredentialVerifyTask<T>(listener, credential, flow).execute();
      } else {
        // access token is valid for more than 60 more seconds
        listener.onLoginStateChanged(LoginState.LOGGED_IN,
            TAG + "::loginUsingGoogleAcct()");
        listener.onCredential(credential);
      }
    } else {
      listener.onLoginStateChanged(LoginState.LOGGED_OUT,
          TAG + "::loginUsingGoogleAcct()");
      new AuthUrlTask<T>(listener, flow).execute();
    }
  }
}
