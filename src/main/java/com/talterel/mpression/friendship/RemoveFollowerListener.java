/*
 * Click handler for an existing follower's remove button: it asks the activity to delete the
 * follower on the server, then removes the user from the local followers group without waiting for
 * the reply.
 */
package com.talterel.mpression.friendship;

import android.view.View;

import com.talterel.mpression.model.message.UserInfo;

class RemoveFollowerListener implements View.OnClickListener {

        private final UserInfo uif;
        final ConnectionsAdapter adapter;

        RemoveFollowerListener(ConnectionsAdapter connectionsAdapter, UserInfo uif) {
            adapter = connectionsAdapter;
            this.uif = uif;
        }

        @Override
        public void onClick(View view) {
            adapter.activity.removeFollower(uif);
            adapter.removeFromGroup(ConnectionsAdapter.FOLLOWERS, uif);
        }

    }
