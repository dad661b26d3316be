/*
 * Fills a friend list from a server reply and draws each row with a cached avatar. onResult
 * replaces the whole contents with the users parsed from the JSON and tells the activity to show
 * the list. getView binds each row and attaches a long-click handler for its user. onTokenLoaded
 * redraws the list, so every visible row asks the avatar cache again.
 */
package com.talterel.mpression.friendship;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talterel.mpression.R;
import com.talterel.mpression.TokenCallback;
import com.talterel.mpression.model.follow.FollowResponse;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.AvatarCache;
import com.talterel.mpression.social.tasks.ResultListener;

import java.util.Collection;

public class FriendshipAdapter extends ArrayAdapter<UserInfo> implements
		TokenCallback, ResultListener<String> {
	private static final String TAG = FriendshipAdapter.class.getSimpleName();
	private AvatarCache imageCache;

	FriendshipActivity activity;

	public FriendshipAdapter(FriendshipActivity activity, int resource,
			int textViewId) {
		super(activity, resource, textViewId);
		this.activity = activity;
		imageCache = AvatarCache.getInstance(this);
	}

	@Override
	public void onResult(int callKey, String json) {
		// callKey is ignored, and every reply clears the list first, so a reply with no users
		// leaves the list empty.
		super.clear();
		FollowResponse fwr = FollowResponse.fromJson(new JsonParser().parse(json));
		Collection<UserInfo> infos = fwr.getUifList();
		for (UserInfo ui : infos) {
			super.add(ui);
		}
		activity.showUserList();
	}

	@Override
	public void onTokenLoaded(UserInfo account) {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater =
					(LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.userinfo_frag, null);
			// Reused rows keep their long-clickable flag, so it only needs setting when a row is
			// first inflated.
			convertView.setLongClickable(true);
		}

		// Display user info data
		UserInfo userInfo = super.getItem(position);
		if (userInfo != null) {
			TextView name = (TextView) convertView.findViewById(R.id.userName);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.userImage);
			Bitmap bmp = imageCache.getBitmap(userInfo);
			// Falls back to the launcher icon while the cache has no bitmap for this user.
			if (bmp != null)
				thumb.setImageBitmap(bmp);
			else
				thumb.setImageDrawable(convertView.getResources().getDrawable(
						R.drawable.ic_launcher));
			name.setText(userInfo.getName());
			// A new listener is set on every bind because rows are recycled, so a long press acts
			// on the user now shown and not on the one first bound.
			convertView.setOnLongClickListener(new FriendLongClickListener(
						this, userInfo, this));
		}

		return convertView;
	}
}
