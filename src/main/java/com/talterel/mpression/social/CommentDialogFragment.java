/*
 * Shows a dialog for replying to an existing message and posts the reply to the server. onCreate
 * parses the parent message from the arguments and registers with the location tracker. On send,
 * SendClickListener calls readMessageText, then sendMessage, then dismisses the dialog.
 * sendMessage builds a reply from the typed text, the tracker's last location, the privacy mode
 * and the parent's id and location, and hands it to a post task. If building the reply or the task
 * throws MpressionException, a toast about the missing location is shown and nothing is posted.
 */
package com.talterel.mpression.social;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.talterel.config.ServerConfig;
import com.talterel.mpression.LocationCallback;
import com.talterel.mpression.LocationTracker;
import com.talterel.mpression.MpressionApp;
import com.talterel.mpression.R;
import com.talterel.mpression.errors.MpressionException;
import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.mpression.session.IconToggle;
import com.talterel.mpression.social.tasks.PostWithTokenTask;
import com.talterel.oauth2.GoogleAuthHelper;

import java.util.Date;

public class CommentDialogFragment extends DialogFragment implements
		LocationCallback {
	protected static final String TAG = CommentDialogFragment.class
			.getSimpleName();
	/**
	 * Parsed from the arguments in onCreate; sendMessage reads its id and location, so it must not
	 * run before onCreate.
	 */
	private MessageClientParseable pendingMessage = null;
	private Button sendButton;
	private IconToggle privacyToggle;
	private String messageText;
	private LocationTracker registry;

	/**
	 * For the system, which builds the fragment again with its arguments.
	 */
	public CommentDialogFragment() {
	}

	/**
	 * The Bundle must hold the parent message as JSON under the simple class name of
	 * MessageClientParseable. It becomes the arguments and is parsed once, in onCreate.
	 */
	public CommentDialogFragment(Bundle data, Activity a) {
		setArguments(data);
	}

	private void showToast(CommentDialogFragment sender, int resID) {
		FragmentActivity activity = getActivity();
		String string = activity.getResources().getString(resID);
		Toast toast = Toast.makeText(activity, string, Toast.LENGTH_LONG);
		toast.show();
	}

	private void parseMessage(String msg) {
		JsonParser parser = new JsonParser();
		pendingMessage = MessageClientParseable.fromJson(parser.parse(msg));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With the instance retained, pendingMessage and the tracker registration survive
		// configuration changes instead of being rebuilt.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.comment_on_msg_dialog, container,
				false);
		messageText = null;
		privacyToggle = new IconToggle(
				(ImageButton) view.findViewById(R.id.privacyModeBtn), 0);
		view.findViewById(R.id.privacyModeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						privacyToggle.toggle();
					}
				});
		sendButton = (Button) view.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new SendClickListener(this, this));
		return view;
	}

	/**
	 * Nothing to do on updates, because sendMessage asks the tracker for its last location only at
	 * the moment of sending.
	 */
	@Override
	public void onLocationUpdate() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registry = LocationTracker.getInstance(getActivity().getApplication());
		String msg = getArguments().getString(MessageClientParseable.class
				.getSimpleName());
		parseMessage(msg);
		// Registered here and removed in onDestroy(); keep the two calls paired so the tracker does not
		// hold a dead fragment.
		registry.addListener(this);
	}

	/**
	 * Clears the stored text and the field each time the dialog becomes visible, so a reopened
	 * dialog starts empty.
	 */
	@Override
	public void onStart() {
		super.onStart();
		messageText = null;
		View view = getView();
		EditText editText = ((EditText) view
				.findViewById(R.id.userStatusEditText));
		editText.getEditableText().clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		registry.removeListener(this);
	}

	/**
	 * Uses the messageText that readMessageText stored. The reply's own location is the tracker's
	 * last fix in microdegrees, or null when there is no fix.
	 */
	protected void sendMessage() {
		MpressionApp app = (MpressionApp) getActivity().getApplication();
		GoogleAuthHelper authHelper = app.newAuthHelper();
		FragmentActivity activity = getActivity();
		try {
			MessageClientParseable msg = new MessageClientParseable(
					LocationConverter.toGeoLocation(registry.getLastLocation()),
					messageText, new Date(), privacyToggle.getMode(),
					-1L,
					pendingMessage.getMsgId(), pendingMessage.getLocation(),
					null, null);

			// Posts to UPDATE_STATUS_SERVLET on the configured server, using the activity and a
			// fresh auth helper from the application.
			PostWithTokenTask sendMessageTask = new PostWithTokenTask(activity,
					ServerConfig.serverUrl, SocialCentralActivity.UPDATE_STATUS_SERVLET,
					SocialAreaListActivity.POST_SOCIAL_MSG_CALLERCODE,
					authHelper);
			MessageClientParseable[] params = { msg };
			sendMessageTask.execute(params);
			// The toggle is reset only after the task was started, so a send that throws keeps the
			// chosen privacy mode.
			privacyToggle.reset();
		} catch (MpressionException e) {
			showToast(this, R.string.NoLocationOnSend);
		}
	}

	/**
	 * Must run before sendMessage. The field is cleared as soon as its text is captured.
	 */
	protected void readMessageText() {
		View activityView = getView();
		EditText editText = ((EditText) activityView
				.findViewById(R.id.userStatusEditText));
		messageText = editText.getEditableText().toString();
		editText.getEditableText().clear();
	}
}
