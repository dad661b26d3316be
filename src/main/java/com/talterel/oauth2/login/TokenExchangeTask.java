package com.talterel.oauth2.login;

import android.os.AsyncTask;

import com.google.a.a.a.b.i;
import com.google.a.a.c.a.a.a;
import com.google.a.a.c.a.a.h;
import com.talterel.mpression.MpressionActivity;
import com.talterel.mpression.MpressionApp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

/**
 * AsyncTask for exchanging a new authToken request for a new authToken
 */
public class TokenExchangeTask extends AsyncTask<Void, Void, i> {
  
  private static final String TAG = TokenExchangeTask.class.getSimpleName();
  private WeakReference<MpressionActivity> activityRef;
  private a flow;
  private String accountName;
    
  public TokenExchangeTask(MpressionActivity activity, a flow, String accountName) {
    activityRef = new WeakReference<MpressionActivity>(activity);
    this.flow = flow;
    this.accountName = accountName;
  }
    
  /**
   * Returns null on I/O or security failure, or when the idToken check is false.
   */
  protected i exchangeToken(Void... arg0) {
    i credential = null;
    try {
      com.google.a.a.c.a.a.i tokenResponse = this.flow.b(accountName)
          .g("urn:ietf:wg:oauth:2.0:oob").c();
      com.google.a.a.c.a.a.e idToken = tokenResponse.e();

      // The activity may already be collected by now, in which case get() is null.
      MpressionActivity activity = activityRef.get();
      MpressionApp mpressionApp = (MpressionApp) activity.getApplication();
      try {
        h verifier = new h(
            mpressionApp.getHttpTransport(), mpressionApp.getJsonFactory())
            .a("YOUR_CLIENT_ID.apps.googleusercontent.com");
        boolean tokenValid = idToken.a(verifier.a());
        if (tokenValid) {
          // flow.a is called only when the check passes, using "uid", the same key that
          // GoogleAuthHelper and LoginChecker use.
          credential = this.flow.a(tokenResponse, "uid");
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
  protected void deliverCredential(i credential) {
    // Null is delivered too, so onTokenReceived must accept it.
    activityRef.get().onTokenReceived(credential);
  }

  @Override
  protected final i doInBackground(Void... arg0) {
    return exchangeToken(arg0);
  }
  @Override
  protected final void onPostExecute(i result) {
    deliverCredential(result);
  }
}
