package com.talterel.oauth2;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.session.LoginInfoStore;

import java.io.IOException;

public class GoogleAuthHelper {
  private static final String TAG = GoogleAuthHelper.class.getSimpleName();
  private AuthorizationCodeFlow flow;

  public GoogleAuthHelper(AuthorizationCodeFlow flow) {
    this.flow = flow;
  }
  
  /**
   * Returns null on IOException, or when the token expires within 60 s and cannot be refreshed;
   * otherwise returns the access token.
   */
  public String getAccessToken() {
    String accessToken = null;
    Credential credential;
    try {
      credential = flow.loadCredential(OAuthConfig.CRED_STORE_UID);
      if (credential.getExpiresInSeconds() < 60L) {
        if (credential.refreshToken()) {
          // Passed back under "uid" only after refreshToken() returns true.
          flow.getCredentialStore().store(OAuthConfig.CRED_STORE_UID, credential);
          accessToken = credential.getAccessToken(); 
        }
      } else {
        accessToken = credential.getAccessToken(); 
      }
    } catch (IOException e) {
    }

    return accessToken;
  }

  public UserInfo getAccount() {
    return ((LoginInfoStore) flow.getCredentialStore()).getUserInfo();
  }
}
