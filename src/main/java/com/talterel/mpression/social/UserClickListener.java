/*
 * Handles a click on a message's author name or avatar by starting SocialAreaListActivity for that
 * author. The adapter's activity, read at click time, is the caller.
 */
package com.talterel.mpression.social;

import android.view.View;

import com.talterel.mpression.model.message.MessageClientParseable;

class UserClickListener implements View.OnClickListener {
	private final MessageClientParseable msg;
	final MessageListAdapter adapter;

	UserClickListener(MessageListAdapter messageListAdapter,
			MessageClientParseable msg) {
		this.adapter = messageListAdapter;
		this.msg = msg;
	}

	@Override
	public void onClick(View v) {
		SocialAreaListActivity.start(adapter.activityRef.get(), msg.getUserInfo());
	}
}
