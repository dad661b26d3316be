/*
 * Screen for managing follow relations. On creation it builds an OAuth helper from the app's flow,
 * binds a ConnectionsAdapter to the expandable list and starts one GET per group to fill it. Row
 * buttons call allowFollower, deleteFollower, removeFollower or unfollow, each starting a
 * ConnectionActionTask POST whose reply reaches onResult, which ignores it. onSearch sends a
 * search query whose reply goes to a FriendshipAdapter, and showUserList shows that adapter in a
 * dialog. serverUrl, friendPath and oauthSession are set in onCreate and must be in place before
 * any of these calls.
 */
package com.talterel.mpression.friendship;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.talterel.config.ServerConfig;
import com.talterel.mpression.MpressionApp;
import com.talterel.mpression.R;
import com.talterel.mpression.model.follow.FollowAction;
import com.talterel.mpression.model.follow.FollowRequest;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

public class FriendshipActivity extends android.support.v4.app.FragmentActivity implements ResultListener<String> {

    /**
     * ACTION_CODE tags replies to POSTed actions; SEARCH_CODE is the callback id for search
     * replies sent to userAdapter.
     */
    public static final int FRIENDSHIP_ACTION_CODE = 1;
    public static final int FRIENDSHIP_SEARCH_CODE = 0;
    private static final String TAG = FriendshipActivity.class.getSimpleName();

    private GoogleAuthHelper oauthSession;
    private FriendshipAdapter userAdapter;
    private String serverUrl;
    private String friendPath;
    private ConnectionsAdapter connectionsAdapter;

    /**
     * Starts three independent GET tasks, one per group, from last to first. popActions[i] and
     * connectionGroups[i] must stay aligned so each reply lands in its group: for example, i=2
     * sends QUERY_ALL_PENDING_FOLLOWERS with callback id 2.
     */
    private void loadConnections(ConnectionsAdapter connectionsAdapter) {
        FollowAction[] popActions = { FollowAction.QUERY_ALL_FOLLOWERS, FollowAction.QUERY_ALL_SUBSCRIPTIONS,
                FollowAction.QUERY_ALL_PENDING_FOLLOWERS};
        int[] connectionGroups = { ConnectionsAdapter.FOLLOWERS, ConnectionsAdapter.FOLLOWING,
                ConnectionsAdapter.PENDING_FOLLOWERS };
        // An empty varargs array; the request travels inside the task, not as an argument.
        Void[] noargs = {};
        for (int i = popActions.length - 1; i >= 0; --i) {
            FollowAction action = popActions[i];
            FollowRequest freq = new FollowRequest(action, null);
            new LoadConnectionsTask(this, connectionsAdapter, freq, serverUrl, friendPath, connectionGroups[i],
                    oauthSession).execute(noargs);
        }
    }

    @Override
    public void onResult(int callbackId, String result) {
        // results of connection actions need no handling here
    }

    /**
     * User has allowed another user to follow her profile. This enables the
     * second user to see updates into the profile.
     *
     * @param user
     *            user that will be allowed to follow.
     */
    public void allowFollower(UserInfo user) {
        FollowAction action = FollowAction.ALLOW_FOLLOWER;
        FollowRequest req = new FollowRequest(action, user);
        new ConnectionActionTask(this, serverUrl, friendPath, FRIENDSHIP_ACTION_CODE, oauthSession)
                .execute(new FollowRequest[] { req });
    }

    /**
     * Used both to decline a pending follower and, through removeFollower, to remove an existing
     * one.
     */
    public void deleteFollower(UserInfo user) {
        FollowAction action = FollowAction.DELETE_FOLLOWER;
        FollowRequest req = new FollowRequest(action, user);
        new ConnectionActionTask(this, serverUrl, friendPath, FRIENDSHIP_ACTION_CODE, oauthSession)
                .execute(new FollowRequest[] { req });
    }

    /**
     * Sends the same DELETE_FOLLOWER request as declining a pending follower.
     */
    public void removeFollower(UserInfo user) {
        deleteFollower(user);
    }

    public void unfollow(UserInfo user) {
        new ConnectionActionTask(this, serverUrl, friendPath, FRIENDSHIP_ACTION_CODE, oauthSession)
                .execute(new FollowRequest[] { new FollowRequest(FollowAction.DELETE_FOLLOWING, user) });
    }

    /**
     * Sends REQUEST_SUBSCRIPTION for the user; the reply reaches onResult under
     * FRIENDSHIP_ACTION_CODE.
     */
    public void requestSubscription(UserInfo user) {
        new ConnectionActionTask(this, serverUrl, friendPath, FRIENDSHIP_ACTION_CODE, oauthSession)
                .execute(new FollowRequest[] { new FollowRequest(FollowAction.REQUEST_SUBSCRIPTION, user) });
    }

    public void showUserList() {
        // The adapter is handed over through the constructor, so the dialog lists whatever the
        // last search delivered.
        UserListFragment newFragment = new UserListFragment(userAdapter);
        newFragment.show(getSupportFragmentManager(), "userlist");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendship_view);
        MpressionApp appState = (MpressionApp) getApplication();
        oauthSession = new GoogleAuthHelper(appState.getFlow());

        friendPath = "/friend";
        serverUrl = ServerConfig.serverUrl;

        userAdapter = new FriendshipAdapter(this, R.layout.userinfo_frag, R.id.userName);
        connectionsAdapter = new ConnectionsAdapter(this);

        ExpandableListView connGraph = (ExpandableListView) findViewById(R.id.currentConnectionsGraph);
        connGraph.setAdapter(connectionsAdapter);
        // Must run after serverUrl, friendPath and oauthSession are set above, because each task
        // captures them at construction.
        loadConnections(connectionsAdapter);
    }

    @Override
    protected void onDestroy() {
        // Empties the search results before the activity goes away.
        userAdapter.clear();
        super.onDestroy();
    }

    /**
     * Hides the keyboard, sends a SEARCH request with the typed text, then clears the box; an
     * empty box still sends an empty search string.
     */
    public void onSearch(View view) {
        EditText editText = (EditText) findViewById(R.id.searchUserBox);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // The text is read here, before the box is cleared below.
        String search = editText.getEditableText().toString();
        FollowRequest req = new FollowRequest(FollowAction.SEARCH, null);
        req.setSearchString(search);
        new LoadConnectionsTask(this, userAdapter, req, serverUrl, friendPath, FRIENDSHIP_SEARCH_CODE, oauthSession)
                .execute();
        editText.getEditableText().clear();
    }

    public void onSearchBoxClicked(View view) {
        EditText editText = (EditText) findViewById(R.id.searchUserBox);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
