/*
 * Keeps one process-wide map from user to avatar bitmap and fills it in the background. getBitmap
 * starts a load the first time it sees a user and returns null until onResult stores the bitmap.
 * onResult then calls onTokenLoaded on each live registered callback so it can show what was
 * waiting. A key that maps to null marks a load still running or one that could not start.
 */
package com.talterel.mpression.social;

import android.graphics.Bitmap;

import com.talterel.mpression.TokenCallback;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.tasks.ImageLoadTask;
import com.talterel.mpression.social.tasks.ResultListener;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AvatarCache implements ResultListener<AvatarResult> {
	private static final String TAG = AvatarCache.class.getSimpleName();
	private static AvatarCache instance = null;

	public static AvatarCache getInstance(
			TokenCallback tokenCallback) {
		if (instance == null) {
			instance = new AvatarCache();
		}
		// Every caller is registered for load notices. Being a Set, the same callback is kept
		// once; being weak, it goes once nothing else holds it.
		instance.listeners.add(tokenCallback);
		return instance;
	}

	private Map<UserInfo, Bitmap> bitmaps = new HashMap<UserInfo,Bitmap>();
	private Set<TokenCallback> listeners = Collections.newSetFromMap(new WeakHashMap<TokenCallback, Boolean>());

	private AvatarCache() {
	}

	/**
	 * A user with no picture URL, or an empty one, gets null at once and never starts a load.
	 */
	synchronized public Bitmap getBitmap(UserInfo userInfo) {
		Bitmap bitmap = null;
		if (userInfo == null || userInfo.getPictureUrl() == null || userInfo.getPictureUrl().isEmpty()) {
			return bitmap;
		}
		// Each user is in one of three states: no key means a load starts now and null is
		// returned; a null value means pending or failed, so null is returned and nothing
		// restarts; a stored bitmap is returned.
		if (!bitmaps.containsKey(userInfo) || bitmaps.get(userInfo) != null) {
			if (!bitmaps.containsKey(userInfo)) {
				bitmaps.put(userInfo, null);
				try {
					new ImageLoadTask<AvatarCache>(this, userInfo).execute();
				} catch (MalformedURLException e) {
					// the entry stays null, so no avatar is loaded for this user
				}
			} else {
				bitmap = bitmaps.get(userInfo);
			}
		}
		return bitmap;
	}

	/**
	 * Stores whatever the task delivered, even a null bitmap, and tells listeners in either case,
	 * so waiting callers are released either way.
	 */
	@Override
	public void onResult(int code, AvatarResult result) {
		UserInfo user = result.getUser();
		Bitmap b = result.getBitmap();
		bitmaps.put(user, b);
		for (TokenCallback cb : listeners) {
			cb.onTokenLoaded(user);
		}
	}

}
