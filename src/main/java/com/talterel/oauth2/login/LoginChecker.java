package com.talterel.oauth2.login;

import com.google.a.a.a.b.i;
import com.google.a.a.c.a.a.a;
import com.talterel.mpression.AuthStateListener;
import com.talterel.oauth2.AuthCallback;

public class LoginChecker<T extends AuthCallback<T> & AuthStateListener> {
  @SuppressWarnings("unused")
  private static final String TAG = LoginChecker.class.getSimpleName();
  private a flow;
  private T listener;
 

  public LoginChecker(a flow, T listener) {
    this.flow = flow;
    this.listener = listener;
  }

  /**
   * Check if authentication is still granted via the stored credential
   */
  public void checkLogin() {
    i credential = flow.a("uid");
    // A missing credential, or one whose a() is null, starts the auth URL flow instead.
    boolean needsApproval = credential == null || credential.a() == null;
    if (!needsApproval) {
      // At 60 or below, LOGGED_OUT is reported first. CredentialVerifyTask may then report
      // LOGGED_IN later.
      boolean isExpired = credential.d() <= 60L;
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
