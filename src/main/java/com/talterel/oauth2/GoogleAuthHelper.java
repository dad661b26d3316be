package com.talterel.oauth2;

import com.google.a.a.a.b.a;
import com.google.a.a.a.b.i;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.session.LoginInfoStore;

import java.io.IOException;

public class GoogleAuthHelper {
  private static final String TAG = GoogleAuthHelper.class.getSimpleName();
  private a credentialStore;

  public GoogleAuthHelper(a credentialStore) {
    this.credentialStore = credentialStore;
  }
  
  /**
   * Returns null on IOException, or when d() is below 60 and e() is false; otherwise returns
   * credential.a().
   */
  public String getUid() {
    String accessCode = null;
    i credential;
    try {
      credential = credentialStore.a("uid");
      if (credential.d() < 60L) {
        if (credential.e()) {
          // Passed back under "uid" only after e() returns true.
          credentialStore.e().b("uid", credential);
          accessCode = credential.a(); 
        }
      } else {
        accessCode = credential.a(); 
      }
    } catch (IOException e) {
    }

    return accessCode;
  }

  public UserInfo getAccount() {
    return ((LoginInfoStore) credentialStore.e()).getUserInfo();
  }
}
