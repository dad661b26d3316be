/*
 * Click handler for a pending follower's reject button: it asks the activity to send a
 * delete-follower request, then drops the user from the local pending group without waiting for
 * the reply.
 */
package com.talterel.mpression.friendship;

import android.view.View;

import com.talterel.mpression.model.message.UserInfo;

class DeclineFollowerListener implements View.OnClickListener {

        private final UserInfo uif;
        final ConnectionsAdapter adapter;

        DeclineFollowerListener(ConnectionsAdapter connectionsAdapter, UserInfo uif) {
            adapter = connectionsAdapter;
            this.uif = uif;
        }

        @Override
        public void onClick(View view) {
            adapter.activity.deleteFollower(uif);
            adapter.removeFromGroup(ConnectionsAdapter.PENDING_FOLLOWERS, uif);
        }
    }
