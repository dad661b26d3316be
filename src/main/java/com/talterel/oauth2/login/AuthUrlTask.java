package com.talterel.oauth2.login;

import android.os.AsyncTask;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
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

    protected String fetchAuthUrl(Void... arg0) {
        // Builds the URL with the out-of-band redirect URI, off the UI thread.
        String authUrl = flow.newAuthorizationUrl().setRedirectUri("urn:ietf:wg:oauth:2.0:oob").build();
        return authUrl;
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
    protected final String doInBackground(Void... arg0) {
      return fetchAuthUrl(arg0);
    }

    @Override
    protected final void onPostExecute(String result) {
      deliverUrl(result);
    }
  }
