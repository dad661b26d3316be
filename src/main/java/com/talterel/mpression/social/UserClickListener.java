package com.talterel.mpression.social;

import android.view.View;

import com.talterel.mpression.model.message.MessageClientParseable;

/**
 * Attached only to rows whose message has a user, so getUserInfo() is non-null here.
 */
class UserClickListener implements View.OnClickListener {
	private final MessageClientParseable msg;
	final MessageListAdapter outer;

	UserClickListener(MessageListAdapter messageListAdapter,
			MessageClientParseable msg) {
		this.outer = messageListAdapter;
		this.msg = msg;
	}

	@Override
	public void onClick(View v) {
		SocialAreaListActivity.start(outer.activityRef.get(), msg.getUserInfo());
	}
}
