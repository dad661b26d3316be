/*
 * Callback receiving the user info once a stored token is loaded.
 */
package com.talterel.mpression;

import com.talterel.mpression.model.message.UserInfo;

public interface TokenCallback {
	public void onTokenLoaded(UserInfo userInfo);
}
