package com.talterel.oauth2;

import com.google.api.client.auth.oauth2.Credential;

/**
 * T only bounds implementers, and no method uses it.
 */
public interface AuthCallback<T> {
  /** Called when auth URL has been acquired */
  public void onAuthUrl(String url);
  /** Called when a credential has been validated.  Permission has been granted */
  public void onCredential(Credential credential);
}
