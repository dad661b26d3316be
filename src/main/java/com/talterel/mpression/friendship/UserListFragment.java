package com.talterel.mpression.friendship;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talterel.mpression.R;

/**
 * A user list managed by a {@link FriendshipAdapter}
 * 
 * 
 */
public class UserListFragment extends android.support.v4.app.DialogFragment {

    private FriendshipAdapter userAdapter;

    /**
     * For the system, which builds the fragment again after the process was gone; the list is then
     * empty.
     */
    public UserListFragment() {
    }

    /**
     * Holds the caller's adapter, so the list shows whatever the activity loads into it.
     */
    public UserListFragment(FriendshipAdapter adapter) {
        this.userAdapter = adapter;
    }

    /**
     * Inflates userlist and binds the shared adapter to its ListView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.userlist, container, false);
        ListView listView = (ListView) view.findViewById(R.id.usersListView);
        listView.setAdapter(userAdapter);
        return view;
    }
}
