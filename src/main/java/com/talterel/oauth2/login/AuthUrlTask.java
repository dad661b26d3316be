package com.talterel.oauth2.login;

import android.os.AsyncTask;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.AuthStateListener;
import com.talterel.oauth2.AuthCallback;

import java.lang.ref.WeakReference;

/**
 * Controls the acquisition of the Authentication Url from the OAuth server
 * 
 */
public class AuthUrlTask<T extends AuthCallback<T> & AuthStateListener> extends AsyncTask<Void, Void, String> { 
    private WeakReference<T> listener;
    private GoogleAuthorizationCodeFlow flow;

    public AuthUrlTask(T listener, GoogleAuthorizationCodeFlow flow) {
      this.listener = new WeakReference<T>(listener);
      this.flow = flow;
    }

    protected String fetchAuthUrl(Void... params) {
        // Builds the URL with the out-of-band redirect URI, off the UI thread.
        return flow.newAuthorizationUrl().setRedirectUri(OAuthConfig.redirect_uri).build();
    }
    
    /** Deliver the result to WeakReference of Activity */
    protected void deliverUrl(String result) {
      // get() returns null once the listener has been collected; the URL is then dropped.
      T callback = listener.get();
      if (callback != null) {
        callback.onAuthUrl(result);
      }
    }

    @Override
    protected final String doInBackground(Void... params) {
      return fetchAuthUrl(params);
    }

    @Override
    protected final void onPostExecute(String result) {
      deliverUrl(result);
    }
  }
