/*
 * Opens a comment dialog for one message when its button is tapped, passing the message as JSON in
 * the dialog's arguments.
 */
package com.talterel.mpression.social;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.talterel.mpression.model.message.MessageClientParseable;

import java.lang.ref.WeakReference;

public class CommentClickListener implements View.OnClickListener {
	/**
	 * A weak reference keeps the listener from holding the activity alive; onClick expects the
	 * activity to still be reachable.
	 */
	private WeakReference<SocialAreaListActivity> activityRef;

	private MessageClientParseable message;
	
	public CommentClickListener(SocialAreaListActivity listActivity,
			MessageClientParseable message) {
		this.activityRef = new WeakReference<SocialAreaListActivity>(listActivity);
		this.message = message;
	}
	
	@Override
	public void onClick(View v) {
		Bundle args = new Bundle();
		args.putString(MessageClientParseable.class.getSimpleName(), message
				.toJson().toString());
		FragmentManager fm = activityRef.get().getSupportFragmentManager();
		CommentDialogFragment cmt =
				new CommentDialogFragment(args, activityRef.get());
		cmt.show(fm, "comment_on_msg_dialog");
	}

}
