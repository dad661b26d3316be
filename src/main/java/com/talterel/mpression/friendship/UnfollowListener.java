/*
 * Click handler for a followed account's button: it asks the activity to send a stop-following
 * request, then removes the user from the local following group without waiting for the reply.
 */
package com.talterel.mpression.friendship;

import android.view.View;

import com.talterel.mpression.model.message.UserInfo;

class UnfollowListener implements View.OnClickListener {
        final ConnectionsAdapter adapter;
        private final UserInfo uif;

        UnfollowListener(ConnectionsAdapter connectionsAdapter, UserInfo uif) {
            adapter = connectionsAdapter;
            this.uif = uif;
        }

        @Override
        public void onClick(View view) {
            adapter.activity.unfollow(uif);
            adapter.removeFromGroup(ConnectionsAdapter.FOLLOWING, uif);
        }

    }
