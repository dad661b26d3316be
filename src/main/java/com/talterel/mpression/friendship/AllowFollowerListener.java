/*
 * Click handler for a pending follower's accept button: it asks the activity to send an allow
 * request, then drops the user from the local pending group at once, without waiting for the
 * server reply.
 */
package com.talterel.mpression.friendship;

import android.view.View;

import com.talterel.mpression.model.message.UserInfo;

class AllowFollowerListener implements View.OnClickListener {

        private final UserInfo uif;
        final ConnectionsAdapter adapter;

        AllowFollowerListener(ConnectionsAdapter connectionsAdapter, UserInfo uif) {
            adapter = connectionsAdapter;
            this.uif = uif;
        }

        @Override
        public void onClick(View view) {
            adapter.activity.allowFollower(uif);
            adapter.removeFromGroup(ConnectionsAdapter.PENDING_FOLLOWERS, uif);
        }
    }
