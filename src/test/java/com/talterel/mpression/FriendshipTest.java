/*
 * Robolectric tests that walk the friendship screen through several users signed in one after
 * another and check the three connection groups its expandable list shows. The helpers build on
 * each other: as() signs a user in and walks from the map screen to the friendship screen, ask()
 * uses as() to search for a user and long-press the first hit, and groups, names and row read the
 * ConnectionsAdapter behind the list. The main and central fields outlive each as() call within a
 * test, so only the first call signs in from scratch and later calls log out and sign in again on
 * the same main activity. Each test signs in a user before anyone searches for that user.
 */
package com.talterel.mpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.DataSetObserver;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.config.ServerConfig;
import com.talterel.mpression.friendship.ConnectionActionTask;
import com.talterel.mpression.friendship.ConnectionsAdapter;
import com.talterel.mpression.friendship.FriendshipActivity;
import com.talterel.mpression.model.follow.FollowAction;
import com.talterel.mpression.model.follow.FollowRequest;
import com.talterel.mpression.model.message.MessageClientParseable;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.SocialAreaListActivity;
import com.talterel.mpression.social.SocialCentralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendshipTest {
	/**
	 * Null until the first as() call of a test; it then holds the one main activity that every
	 * later log-out and sign-in goes through.
	 */
	private MpressionActivity main;
	/**
	 * The social central screen from the latest as() call; one test uses it to post a status as
	 * the user just signed in.
	 */
	private SocialCentralActivity central;

	/**
	 * JUnit makes a new instance for each test, so main is null again here and the first as()
	 * signs in fresh.
	 */
	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
	}

	/** Signs in as that user, logging the last one out, and opens the friendship screen from the map. */
	private FriendshipActivity as(String name) throws Exception {
		// On the first call main is null, so signIn starts a new session; after that the log-out
		// button is clicked, pending work is run with idle, and browse signs the next user in on
		// the same activity.
		if (main == null) {
			main = TestApp.signIn(name + "@example.com");
		} else {
			main.findViewById(R.id.logOutButton).performClick();
			TestApp.idle();
			TestApp.browse(main, name + "@example.com");
		}
		// The user reaches the friendship screen in two hops: follow picks up the central screen
		// that main started, and the button labelled "Friends" starts the friendship screen.
		central = TestApp.follow(main, SocialCentralActivity.class);
		TestApp.click(central, "Friends");
		return TestApp.follow(central, FriendshipActivity.class);
	}

	/** Searches for the user and long-presses the first one found; returns the list left. */
	private ListView ask(String from, String to) throws Exception {
		FriendshipActivity friends = as(from);
		((EditText) friends.findViewById(R.id.searchUserBox)).setText(to);
		// The results appear in the fragment tagged "userlist", not in the activity's own layout.
		TestApp.click(friends, "Search");
		ListView found = (ListView) friends.getSupportFragmentManager().findFragmentByTag("userlist").getView()
				.findViewById(R.id.usersListView);
		assertEquals(to, ((UserInfo) found.getAdapter().getItem(0)).getEmail().split("@")[0]);
		// The row for position 0 is built fresh (no view to reuse) and long-pressed; the list is
		// returned so callers can check what is left, which the search test expects to be empty.
		found.getAdapter().getView(0, null, found).performLongClick();
		return found;
	}

	/**
	 * Looked up again on every call, so it always reads the adapter currently attached to the
	 * expandable list.
	 */
	private static ConnectionsAdapter groups(FriendshipActivity friends) {
		return (ConnectionsAdapter) ((ExpandableListView) friends.findViewById(R.id.currentConnectionsGraph))
				.getExpandableListAdapter();
	}

	/**
	 * Child names are joined with "," and no space, in adapter order; an empty group gives "". For
	 * example, pending followers Ben and Cat give "Ben Sample,Cat Tester".
	 */
	private static String names(FriendshipActivity friends, int group) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < groups(friends).getChildrenCount(group); i++) {
			names.append(names.length() > 0 ? "," : "").append(((UserInfo) groups(friends).getChild(group, i)).getName());
		}
		return names.toString();
	}

	/**
	 * Builds the child's view with no view to reuse, no parent and isLastChild false, so its
	 * buttons can be clicked directly.
	 */
	private static View row(FriendshipActivity friends, int group, int position) {
		return groups(friends).getChildView(group, position, false, null, null);
	}

	@Test
	public void friendshipButtonOpensTheThreeGroups() throws Exception {
		// A new user has all three groups; their headers follow entries 0 to 2 of
		// connection_group_names and each group is empty.
		FriendshipActivity friends = as("ann");
		String[] expected = friends.getResources().getStringArray(R.array.connection_group_names);
		for (int group = 0; group < 3; group++) {
			View header = groups(friends).getGroupView(group, false, null, null);
			assertEquals(expected[group], ((TextView) header.findViewById(R.id.groupName)).getText().toString());
			assertEquals(0, groups(friends).getChildrenCount(group));
		}
	}

	@Test
	public void searchFindsUsersAndALongPressAsksToFollow() throws Exception {
		// Cat signs in first; after Ann long-presses Cat, the search list is empty and Cat sees
		// Ann among pending followers.
		as("cat");
		assertEquals(0, ask("ann", "cat").getAdapter().getCount());
		FriendshipActivity friends = as("cat");
		assertEquals("Ann Example", names(friends, ConnectionsAdapter.PENDING_FOLLOWERS));

		TestApp.click(friends, "Search");
		// After Search is pressed again and the activity is restored, the "userlist" fragment must
		// still be present.
		assertNotNull(TestApp.restore(friends).getSupportFragmentManager().findFragmentByTag("userlist"));
	}

	@Test
	public void pendingFollowersAreAllowedOrDeclined() throws Exception {
		as("ann");
		ask("ben", "ann");
		ask("cat", "ann");
		FriendshipActivity friends = as("ann");
		// Both requests are pending, Ben's first, in the order they were made.
		assertEquals("Ben Sample,Cat Tester", names(friends, ConnectionsAdapter.PENDING_FOLLOWERS));

		// Yes on row 0 accepts Ben, who then leaves the pending group, so row 0 on the next line
		// is Cat and No declines Cat.
		row(friends, ConnectionsAdapter.PENDING_FOLLOWERS, 0).findViewById(R.id.yes).performClick();
		row(friends, ConnectionsAdapter.PENDING_FOLLOWERS, 0).findViewById(R.id.no).performClick();
		// The pending group empties at once, before idle runs the server calls.
		assertEquals("", names(friends, ConnectionsAdapter.PENDING_FOLLOWERS));
		TestApp.idle();

		// A fresh visit shows that the server kept the choices: Ben is a follower and nothing is
		// pending.
		friends = as("ann");
		assertEquals("Ben Sample", names(friends, ConnectionsAdapter.FOLLOWERS));
		assertEquals("", names(friends, ConnectionsAdapter.PENDING_FOLLOWERS));

		// A follower-delete task built by hand with the friendship action code, whose "activity"
		// field is cleared through TestApp.forget; the reload afterwards shows the server still
		// removed Ben.
		ConnectionActionTask late = new ConnectionActionTask(friends, ServerConfig.serverUrl, "/friend",
				FriendshipActivity.FRIENDSHIP_ACTION_CODE, TestApp.app().newAuthHelper());
		TestApp.forget(late, "activity");
		late.execute(new FollowRequest[] { new FollowRequest(FollowAction.DELETE_FOLLOWER,
				(UserInfo) groups(friends).getChild(ConnectionsAdapter.FOLLOWERS, 0)) });
		TestApp.idle();
		assertEquals("", names(as("ann"), ConnectionsAdapter.FOLLOWERS));
	}

	@Test
	public void followersAreRemovedAndFollowedUsersUnfollowed() throws Exception {
		as("ann");
		ask("ben", "ann");
		// Ben asks to follow Ann and Ann accepts; then Cat asks to follow Ben and Ben accepts, so
		// Ben follows Ann and Cat follows Ben.
		row(as("ann"), ConnectionsAdapter.PENDING_FOLLOWERS, 0).findViewById(R.id.yes).performClick();
		ask("cat", "ben");
		row(as("ben"), ConnectionsAdapter.PENDING_FOLLOWERS, 0).findViewById(R.id.yes).performClick();

		FriendshipActivity friends = as("ben");
		assertEquals("Ann Example", names(friends, ConnectionsAdapter.FOLLOWING));
		assertEquals("Cat Tester", names(friends, ConnectionsAdapter.FOLLOWERS));
		// No in the following group unfollows Ann, and No in the followers group removes Cat.
		row(friends, ConnectionsAdapter.FOLLOWING, 0).findViewById(R.id.no).performClick();
		row(friends, ConnectionsAdapter.FOLLOWERS, 0).findViewById(R.id.no).performClick();
		// The two strings are joined, so "" means both groups are empty.
		assertEquals("", names(friends, ConnectionsAdapter.FOLLOWING) + names(friends, ConnectionsAdapter.FOLLOWERS));
		TestApp.idle();

		friends = as("ben");
		assertEquals("", names(friends, ConnectionsAdapter.FOLLOWING) + names(friends, ConnectionsAdapter.FOLLOWERS));
	}

	@Test
	public void nameOpensTheMessagesOfAUserWhoAllowedYou() throws Exception {
		as("ann");
		// Ann's status needs a location fix first; one click on the privacy button before Send
		// makes it a post that carries its author.
		TestApp.fix(LocationManager.GPS_PROVIDER, 45.0, 7.0);
		((EditText) central.findViewById(R.id.userStatusEditText)).setText("for my followers");
		central.findViewById(R.id.privacyModeBtn).performClick();
		TestApp.click(central, "Send");
		ask("ben", "ann");
		// Ann accepts Ben, so Ben is allowed to see her messages.
		row(as("ann"), ConnectionsAdapter.PENDING_FOLLOWERS, 0).findViewById(R.id.yes).performClick();

		FriendshipActivity friends = as("ben");
		UserInfo ann = (UserInfo) groups(friends).getChild(ConnectionsAdapter.FOLLOWING, 0);
		// Tapping Ann's name in Ben's following group opens her messages, and the first one is the
		// status she posted.
		row(friends, ConnectionsAdapter.FOLLOWING, 0).findViewById(R.id.userName).performClick();
		SocialAreaListActivity messages = TestApp.follow(friends, SocialAreaListActivity.class);
		assertEquals("for my followers",
				((MessageClientParseable) ((ListView) messages
						.findViewById(R.id.areaMsgListView)).getAdapter().getItem(0)).getMsg());

		friends = as("cat");
		// Cat never asked to follow Ann, so opening her messages directly gives an empty list.
		SocialAreaListActivity.start(friends, ann);
		messages = TestApp.follow(friends, SocialAreaListActivity.class);
		assertEquals(0, ((ListView) messages.findViewById(R.id.areaMsgListView)).getAdapter().getCount());
	}

	@Test
	public void groupTakesTheServersListOnlyOnSuccess() throws Exception {
		as("ann");
		ask("ben", "ann");
		FriendshipActivity friends = as("ann");
		ConnectionsAdapter adapter = groups(friends);
		// Ben's pending entry turned to JSON with Gson, so it can go into a made-up server reply.
		String ben = new com.google.gson.Gson().toJson(adapter.getChild(ConnectionsAdapter.PENDING_FOLLOWERS, 0));
		final int[] redraws = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});

		// A reply whose status is FAILURE is ignored even though it lists Ben, so the followers
		// group stays empty.
		adapter.onResult(ConnectionsAdapter.FOLLOWERS, "{\"status\":\"FAILURE\",\"uif_list\":[" + ben + "]}");
		assertEquals("", names(friends, ConnectionsAdapter.FOLLOWERS));
		// A SUCCESS reply with no uif_list clears the pending group, which held Ben.
		adapter.onResult(ConnectionsAdapter.PENDING_FOLLOWERS, "{\"status\":\"SUCCESS\"}");
		assertEquals("", names(friends, ConnectionsAdapter.PENDING_FOLLOWERS));
		// Only the successful reply tells the observers about a change: one onChanged call in all.
		assertEquals(1, redraws[0]);
	}
}
