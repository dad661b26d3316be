/*
 * A list adapter for a message feed that holds back each message whose author has a picture URL
 * until that avatar is cached. onResult parses a JSON batch and passes each message through
 * addMessage. Messages with no picture, or with a cached avatar, go straight into the shown list;
 * the rest wait in messages. When AvatarCache reports a loaded avatar through onTokenLoaded, that
 * user's waiting messages move into the shown list. getView fills each row and attaches the reply,
 * author and place listeners.
 */
package com.talterel.mpression.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talterel.mpression.R;
import com.talterel.mpression.TokenCallback;
import com.talterel.mpression.model.message.MessageBatch;
import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.tasks.ResultListener;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class MessageListAdapter extends ArrayAdapter
		implements TokenCallback, ResultListener<String> {

	private static final String TAG = MessageListAdapter.class.getSimpleName();
	private AvatarCache avatarCache;
	/**
	 * Messages waiting for their author's avatar and not shown yet. Once released, they are
	 * appended after anything shown in the meantime.
	 */
	private LinkedList<MessageClientParseable> messages;
	/**
	 * Held weakly so the adapter does not keep the activity alive; the click listeners read it at
	 * click time.
	 */
	WeakReference<SocialAreaListActivity> activityRef;

	public MessageListAdapter(SocialAreaListActivity activity,
			int textViewResourceId) {
		super(activity, textViewResourceId);
		activityRef = new WeakReference<SocialAreaListActivity>(activity);
		avatarCache = AvatarCache.getInstance(this);
		messages = new LinkedList<MessageClientParseable>();
	}

	/**
	 * Each batch replaces the shown list. super.clear() leaves messages that still wait for
	 * avatars untouched. A batch that fails to parse at any point keeps the messages added before
	 * the failure.
	 */
	@Override
	public void onResult(int code, String json) {
		super.clear();
		try {
			JsonParser parser = new JsonParser();
			MessageBatch batch = new MessageBatch(parser.parse(json));
			for (MessageClientParseable msg : batch.getMessages()) {
				addMessage(msg);
			}
		} catch (JsonSyntaxException parseEx) {
			// a batch that cannot be parsed leaves the list empty
		} catch (Exception e) {
		}
	}

	/**
	 * Matches by UserInfo.equals, the same equality AvatarCache keys its map by, so every waiting
	 * message of that user is released in one pass. Removal happens after the loop so that
	 * messages is not changed while it is being iterated.
	 */
	@Override
	public synchronized void onTokenLoaded(UserInfo userInfo) {
		Collection<MessageClientParseable> toClean = new LinkedList<MessageClientParseable>();
		Iterator<MessageClientParseable> ite = messages.iterator();
		while (ite.hasNext()) {
			MessageClientParseable msg = ite.next();
			if (msg.getUserInfo().equals(userInfo)) {
				toClean.add(msg);
				super.add(msg);
			}
		}
		if (!toClean.isEmpty()) {
			messages.removeAll(toClean);
		}
	}

	public void addMessage(MessageClientParseable message) {
		UserInfo userInfo = message.getUserInfo();
		if (userInfo == null || userInfo.getPictureUrl() == null
				|| userInfo.getPictureUrl().isEmpty()) {
			super.add(message);
		} else {
			// For a user not seen before, getBitmap starts the load and returns null, so the
			// message waits until onTokenLoaded releases it.
			if (avatarCache.getBitmap(userInfo) == null) {
				avatarCache.getBitmap(userInfo);
				messages.add(message);
			} else {
				super.add(message);
			}
		}
	}

	/**
	 * Every add, including a generic one, goes through addMessage, so it also waits for avatars.
	 */
	@Override
	public void add(Object object) {
		addMessage((MessageClientParseable) object);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Rows are recycled. The reply icon is set only when a row is inflated, while every field
		// and listener below is set again for each position.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.single_message, null);
			ImageButton replyBtn = (ImageButton) view
					.findViewById(R.id.reply_btn);
			replyBtn.setImageDrawable(view.getResources().getDrawable(
					android.R.drawable.ic_menu_revert));
		}
		MessageClientParseable msg = (MessageClientParseable) super.getItem(position);
		if (msg != null) {
			TextView textMessage = (TextView) view.findViewById(R.id.message);
			textMessage.setClickable(false);

			TextView textUser = (TextView) view.findViewById(R.id.messenger);
			textUser.setClickable(false);

			ImageView userImg = (ImageView) view.findViewById(R.id.userImg);
			userImg.setClickable(false);

			if (msg.getUserInfo() == null) {
				textUser.setText(R.string.anonymousUser);
				textUser.setClickable(false);
				userImg.setImageDrawable(view.getResources().getDrawable(
						R.drawable.moai));
				userImg.setClickable(false);
			} else {
				UserInfo userInfo = msg.getUserInfo();
				textUser.setText(userInfo.getName());

				View.OnClickListener userClickListener = new UserClickListener(this, msg);
				userImg.setOnClickListener(userClickListener);
				textUser.setOnClickListener(userClickListener);

				// The launcher icon is set first so that a recycled row never keeps the previous
				// user's avatar while this user's avatar is missing.
				if (userInfo.getPictureUrl() != null && !userInfo.getPictureUrl().isEmpty()) {
					Bitmap bitmap = avatarCache.getBitmap(userInfo);
					userImg.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_launcher));
					if (bitmap != null) {
						userImg.setImageBitmap(bitmap);
					}
				} else {
					userImg.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_launcher));
				}
			}
			textMessage.setText(msg.getMsg());
			ImageButton replyBtn = (ImageButton) view.findViewById(R.id.reply_btn);
			ImageButton placeBtn = (ImageButton) view.findViewById(R.id.goto_place);
			// Reads activityRef when the row is bound. PlaceClickListener and UserClickListener
			// read it later, at click time.
			replyBtn.setOnClickListener(new CommentClickListener(activityRef.get(), msg));
			placeBtn.setOnClickListener(new PlaceClickListener(this, msg));
		}
		return view;
	}

}
