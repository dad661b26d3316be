/*
 * Shows the messages matching one query, such as an area over a time window or one user's
 * messages. The query arrives as JSON in the intent's json extra. onResume parses it and starts a
 * JsonUploadTask that fills the list's adapter. A reply tagged with POST_SOCIAL_MSG_CALLERCODE
 * triggers a reload.
 */
package com.talterel.mpression.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.talterel.config.ServerConfig;
import com.talterel.mpression.MpressionApp;
import com.talterel.mpression.R;
import com.talterel.mpression.model.message.MessagesQuery;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.tasks.JsonUploadTask;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

import java.util.Date;

public class SocialAreaListActivity extends FragmentActivity implements
		ResultListener<String> {
	public static final int POST_SOCIAL_MSG_CALLERCODE = 0;
	private static final String TAG = SocialAreaListActivity.class.getSimpleName();

	private JsonUploadTask<SocialAreaListActivity> messagesTask;
	
	private MessagesQuery area;
	
	public static void start(Context context, UserInfo userInfo) {
		final Intent messageIntent = new Intent(context, SocialAreaListActivity.class);
		final Date currentTime = new Date();
		// Uses the same 360-day window as the map screen: now minus 31,104,000,000 ms.
		final Date yearAgo = new Date((long) (currentTime.getTime() - 360.0 * 24.0 * 3600.0 * 1000.0));
		final String queryJson =
				new MessagesQuery(userInfo, yearAgo, currentTime).toJson().toString();
		messageIntent.putExtra("json", queryJson);
		context.startActivity(messageIntent);
	}

	
	private void loadMessages() {
		final MpressionApp mapp = (MpressionApp) getApplication();
		final ListView listView = (ListView) findViewById(R.id.areaMsgListView);
		// The adapter is read back from the list view, so onCreate must have set it before any
		// load.
		final MessageListAdapter messageListAdapter =
				(MessageListAdapter) listView.getAdapter();
		final GoogleAuthHelper authHelper = mapp.newAuthHelper();
		messagesTask =
				new JsonUploadTask<SocialAreaListActivity>(this, authHelper, messageListAdapter, area,
						ServerConfig.serverUrl, "/mpression_server");
		messagesTask.execute();
	}
	
	@Override
	public void onResult(int callCode, String json) {
		switch(callCode) {
		case POST_SOCIAL_MSG_CALLERCODE:
			loadMessages();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_msgs);
		final MessageListAdapter messageListAdapter =
				new MessageListAdapter(this, R.layout.single_message);
		final ListView listView = (ListView) findViewById(R.id.areaMsgListView);
		// With notify-on-change on, every add to the adapter redraws the list at once.
		messageListAdapter.setNotifyOnChange(true);
		listView.setAdapter(messageListAdapter);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		final Bundle extras = getIntent().getExtras();
		final String messageJson = extras.getString("json");
		// Parsed on every resume, so each return to this screen reloads the list.
		area = MessagesQuery.fromJson(new JsonParser().parse(messageJson));
		loadMessages();
	}

	
}
