/*
 * Callback notified with the new login state and a message.
 */
package com.talterel.mpression;

import com.talterel.oauth2.login.LoginState;

public interface AuthStateListener {

	void onLoginStateChanged(LoginState state, String msg);
}
