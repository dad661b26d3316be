/*
 * Click handler on a user's name or picture that opens the social area screen for that user, using
 * the adapter's activity as the starting context.
 */
package com.talterel.mpression.friendship;

import android.view.View;

import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.SocialAreaListActivity;

class OpenProfileListener implements View.OnClickListener {
    private final UserInfo uif;
    final ConnectionsAdapter adapter;

    OpenProfileListener(ConnectionsAdapter connectionsAdapter, UserInfo uif) {
        adapter = connectionsAdapter;
        this.uif = uif;
    }

    @Override
    public void onClick(View view) {
        SocialAreaListActivity.start(adapter.activity, this.uif);
    }
}
