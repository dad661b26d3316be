/*
 * Forwards a long press on any view to the activity's addNewPlace and returns true, so the press
 * counts as handled.
 */
package com.talterel.mpression.social;

import android.view.View;

class AddPlaceLongClickListener implements View.OnLongClickListener {
	final SocialCentralActivity activity;

	AddPlaceLongClickListener(SocialCentralActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.addNewPlace(v);
		return true;
	}
}
