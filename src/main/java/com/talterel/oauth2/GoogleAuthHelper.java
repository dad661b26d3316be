package com.talterel.oauth2;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.session.LoginInfoStore;

import java.io.IOException;

public class GoogleAuthHelper {
  private static final String TAG = GoogleAuthHelper.class.getSimpleName();
  private AuthorizationCodeFlow credentialStore;

  public GoogleAuthHelper(AuthorizationCodeFlow credentialStore) {
    this.credentialStore = credentialStore;
  }
  
  /**
   * Returns null on IOException, or when the token expires within 60 s and cannot be refreshed;
   * otherwise returns the access token.
   */
  public String getUid() {
    String accessCode = null;
    Credential credential;
    try {
      credential = credentialStore.loadCredential("uid");
      if (credential.getExpiresInSeconds() < 60L) {
        if (credential.refreshToken()) {
          // Passed back under "uid" only after refreshToken() returns true.
          credentialStore.getCredentialStore().store("uid", credential);
          accessCode = credential.getAccessToken(); 
        }
      } else {
        accessCode = credential.getAccessToken(); 
      }
    } catch (IOException e) {
    }

    return accessCode;
  }

  public UserInfo getAccount() {
    return ((LoginInfoStore) credentialStore.getCredentialStore()).getUserInfo();
  }
}
