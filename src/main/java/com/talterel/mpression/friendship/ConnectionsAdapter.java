/*
 * Expandable list adapter showing three fixed groups of users (followers, accounts followed and
 * pending followers), each backed by its own list. onResult fills a group from the JSON that load
 * tasks return under the group's index. removeFromGroup shrinks a group locally when a row's
 * button listener fires. Each child row has its buttons wired per group. The adapter registers
 * itself with the AvatarCache as a TokenCallback, and onTokenLoaded just redraws.
 */
package com.talterel.mpression.friendship;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talterel.mpression.R;
import com.talterel.mpression.TokenCallback;
import com.talterel.mpression.model.follow.FollowResponse;
import com.talterel.mpression.model.follow.FollowStatus;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.AvatarCache;
import com.talterel.mpression.social.tasks.ResultListener;

import java.util.LinkedList;
import java.util.List;

public class ConnectionsAdapter extends BaseExpandableListAdapter implements TokenCallback, ResultListener<String> {

    private static final String TAG = ConnectionsAdapter.class.getSimpleName();

    /**
     * Group indices; they also serve as list positions, as indexes into connection_group_names and
     * as callback ids for load replies.
     */
    public static final int FOLLOWERS = 0;
    public static final int FOLLOWING = 1;
    public static final int PENDING_FOLLOWERS = 2;

    /**
     * Package-visible so the row listeners can reach the activity to send requests.
     */
    final FriendshipActivity activity;
    private AvatarCache avatarCache;
    private List<UserInfo> followers = new LinkedList<UserInfo>();
    private List<UserInfo> following = new LinkedList<UserInfo>();
    private List<UserInfo> pendingFollowers = new LinkedList<UserInfo>();

    public ConnectionsAdapter(FriendshipActivity friendshipActivity) {
        this.activity = friendshipActivity;
        this.avatarCache = AvatarCache.getInstance(this);
    }

    /**
     * Any index outside 0..2 yields null, and callers that then use the list throw.
     */
    private List<UserInfo> listForGroup(int groupPosition) {
        List<UserInfo> groupList = null;
        switch (groupPosition) {
        case FOLLOWERS:
            groupList = followers;
            break;
        case FOLLOWING:
            groupList = following;
            break;
        case PENDING_FOLLOWERS:
            groupList = pendingFollowers;
            break;
        }
        return groupList;
    }

    /**
     * Removal uses UserInfo's equals, and the list is redrawn only if something was actually
     * removed; the server is not contacted here.
     */
    protected void removeFromGroup(int groupPosition, UserInfo user) {
        List<UserInfo> list = listForGroup(groupPosition);
        if (list.remove(user)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(int groupPosition, String jsonResult) {
        // groupPosition is the callback id the load task was built with. On SUCCESS the whole
        // group is replaced by the server list, and a null list leaves the group empty. On any
        // other status the group stays as it was. Malformed JSON makes the parser throw.
        List<UserInfo> list = listForGroup(groupPosition);
        FollowResponse resp = FollowResponse.fromJson(new JsonParser().parse(jsonResult));
        if (resp.getStatus().equals(FollowStatus.SUCCESS)) {
            list.clear();
            if (resp.getUifList() != null) {
                for (UserInfo uif : resp.getUifList()) {
                    list.add(uif);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws all rows, so getChildView asks the avatar cache again.
     */
    @Override
    public void onTokenLoaded(UserInfo uif) {
        notifyDataSetChanged();
    }

    /**
     * An unknown group gives null; a child position out of range throws from LinkedList.get, which
     * walks the list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object childObj = null;
        switch (groupPosition) {
        case FOLLOWERS:
            childObj = followers.get(childPosition);
            break;
        case FOLLOWING:
            childObj = following.get(childPosition);
            break;
        case PENDING_FOLLOWERS:
            childObj = pendingFollowers.get(childPosition);
            break;
        }
        return childObj;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which shift after a removal; hence hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        UserInfo uif = (UserInfo) getChild(groupPosition, childPosition);
        // Inflates only when no recycled view is given and the child exists; otherwise the
        // recycled view is reused.
        if (view == null && uif != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.userinfo_with_connection_action, null);
        }
        if (uif != null) {
            // One listener is shared by the name and the picture.
            OpenProfileListener profListener = new OpenProfileListener(this, uif);

            TextView userName = (TextView) view.findViewById(R.id.userName);
            ImageView userImage = (ImageView) view.findViewById(R.id.userImage);

            Bitmap avatar = avatarCache.getBitmap(uif);
            if (avatar != null) {
                userImage.setImageBitmap(avatar);
            } else {
                // The launcher icon is shown while no avatar is cached for this user.
                userImage.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_launcher));
            }

            userName.setText(uif.getName());

            // Every group uses the same row layout, so each branch must set the yes button's state
            // itself; otherwise a row recycled from the pending group would keep a visible check
            // button.
            ImageButton no = (ImageButton) view.findViewById(R.id.no);
            no.setImageDrawable(view.getResources().getDrawable(R.drawable.button_cancel));
            ImageButton yes = (ImageButton) view.findViewById(R.id.yes);
            switch (groupPosition) {
            // Existing followers: the cancel button removes the follower and the yes button is
            // hidden.
            case FOLLOWERS:
                no.setOnClickListener(new RemoveFollowerListener(this, uif));
                userName.setOnClickListener(profListener);
                userImage.setOnClickListener(profListener);
                yes.setEnabled(false);
                yes.setVisibility(View.INVISIBLE);
                break;
            // Followed accounts: the cancel button unfollows and the yes button is hidden.
            case FOLLOWING:
                no.setOnClickListener(new UnfollowListener(this, uif));
                yes.setEnabled(false);
                yes.setVisibility(View.INVISIBLE);
                userName.setOnClickListener(profListener);
                userImage.setOnClickListener(profListener);
                break;
            // Pending followers: yes accepts and no declines the request.
            case PENDING_FOLLOWERS:
                yes.setEnabled(true);
                yes.setVisibility(View.VISIBLE);
                yes.setImageDrawable(view.getResources().getDrawable(R.drawable.check));
                yes.setOnClickListener(new AllowFollowerListener(this, uif));
                no.setOnClickListener(new DeclineFollowerListener(this, uif));
                userName.setOnClickListener(profListener);
                userImage.setOnClickListener(profListener);
                break;
            default:
                break;
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An unknown group counts as empty here, unlike getChild and getGroup, which give null.
        int size = 0;
        switch (groupPosition) {
        case FOLLOWERS:
            size = followers.size();
            break;
        case FOLLOWING:
            size = following.size();
            break;
        case PENDING_FOLLOWERS:
            size = pendingFollowers.size();
            break;
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the backing list itself, not a copy.
        return listForGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Must match the three group constants 0..2.
        return 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        Resources res = activity.getResources();
        // The array needs at least three entries, or indexing by groupPosition throws.
        String[] groupNames = res.getStringArray(R.array.connection_group_names);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.connection_group, null);
        }

        TextView groupText = (TextView) view.findViewById(R.id.groupName);
        groupText.setText(groupNames[groupPosition]);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, but clicks are handled by the per-row listeners.
        return true;
    }

}
