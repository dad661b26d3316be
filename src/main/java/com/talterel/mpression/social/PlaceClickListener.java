/*
 * Opens SocialCentralActivity from a message row and passes the message's location as a JSON
 * string under PLACE_COORDS_JSONIZED. The adapter's activity reference is read at click time for
 * both the intent and startActivity.
 */
package com.talterel.mpression.social;

import android.content.Intent;
import android.view.View;

import com.talterel.mpression.model.message.MessageClientParseable;

class PlaceClickListener implements View.OnClickListener {
	private final MessageClientParseable msg;
	final MessageListAdapter adapter;

	PlaceClickListener(MessageListAdapter messageListAdapter,
			MessageClientParseable msg) {
		this.adapter = messageListAdapter;
		this.msg = msg;
	}

	@Override
	public void onClick(View v) {
		// open SocialCentralActivity at the message's place
		Intent intent = new Intent(adapter.activityRef.get(), SocialCentralActivity.class); 
		intent.putExtra(SocialCentralActivity.PLACE_COORDS_JSONIZED, msg.getLocation().toJson().toString());
		adapter.activityRef.get().startActivity(intent); 
	}
}
