/*
 * Handles a long press on a friend row: it asks the owning adapter's activity to request a
 * subscription for that user, then drops the user from the adapter.
 */
package com.talterel.mpression.friendship;

import android.view.View;

import com.talterel.mpression.model.message.UserInfo;

class FriendLongClickListener implements View.OnLongClickListener {
	private final UserInfo user;
	private final FriendshipAdapter adapter;

	final FriendshipAdapter owner;

	FriendLongClickListener(FriendshipAdapter owner, UserInfo user,
			FriendshipAdapter adapter) {
		this.owner = owner;
		this.user = user;
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View view) {
		owner.activity.requestSubscription(user);
		adapter.remove(user);
		return true;
	}
}
