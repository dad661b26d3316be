package com.talterel.mpression.social;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Both constructor arguments are the same CommentDialogFragment.
 */
class SendClickListener implements View.OnClickListener {
	private final DialogFragment fragment;
	final CommentDialogFragment dialog;

	SendClickListener(CommentDialogFragment commentDialogFragment,
			DialogFragment fragment) {
		this.dialog = commentDialogFragment;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Order matters: the text is captured before it is posted, and dismiss() comes last.
		dialog.readMessageText();
		dialog.sendMessage();
		fragment.dismiss();
	}
}
