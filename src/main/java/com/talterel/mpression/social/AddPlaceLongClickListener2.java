package com.talterel.mpression.social;

import android.view.View;

class AddPlaceLongClickListener2 implements View.OnLongClickListener {
	final SocialCentralActivity activity;

	AddPlaceLongClickListener2(SocialCentralActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.addNewPlace(v);
		return true;
	}
}
