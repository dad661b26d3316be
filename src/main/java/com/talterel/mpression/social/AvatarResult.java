/*
 * Pairs a user with the avatar bitmap loaded for them, as handed to AvatarCache.onResult; the
 * bitmap may be null.
 */
package com.talterel.mpression.social;

import android.graphics.Bitmap;

import com.talterel.mpression.model.message.UserInfo;

public class AvatarResult {
	private Bitmap bitmap;
	private UserInfo user;

	public AvatarResult(Bitmap bitmap, UserInfo info) {
		assert (info != null);
		this.bitmap = bitmap;
		user = info;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public UserInfo getUser() {
		return user;
	}
}
