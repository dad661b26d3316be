package com.talterel.oauth2.login;

import android.os.AsyncTask;

import com.google.a.a.a.b.i;
import com.google.a.a.c.a.a.a;
import com.talterel.mpression.AuthStateListener;
import com.talterel.oauth2.AuthCallback;

import java.io.IOException;

public class CredentialVerifyTask<T extends AuthCallback<T> & AuthStateListener> extends
    AsyncTask<Void, Void, Boolean> {
  private static final String TAG = CredentialVerifyTask.class
      .getSimpleName();
  private T listener;
  private i credential;
  private a flow;

  public CredentialVerifyTask(T listener, i credential, a flow) {
    this.flow = flow;
    this.listener = listener;
    this.credential = credential;
  }

  /**
   * An IOException from e() counts as invalid rather than failing the task.
   */
  protected Boolean verify(Void... arg0) {
    Boolean isValid;
    try {
      isValid = credential.e();
    } catch (IOException e) {
      isValid = false;
    }
    return isValid;
  }

  protected void deliverResult(Boolean aBoolean) {
    if (aBoolean) {
      // Passed to flow.e().b under "uid" before listeners hear LOGGED_IN and get the credential.
      flow.e().b("uid", credential);
      listener.onLoginStateChanged(LoginState.LOGGED_IN,
          TAG + "::onPostExecute = true");
      listener.onCredential(credential);
    } else {
      listener.onLoginStateChanged(LoginState.LOGGED_OUT,
          TAG + "::onPostExecute = false");
    }
  }

  @Override
  protected Boolean doInBackground(Void... arg0) {
    return verify(arg0);
  }

  @Override
  protected final void onPostExecute(Boolean aBoolean) {
    deliverResult(aBoolean);
  }
}
