/*
 * Tests group chat, the invitation prompt and push handling against the fake service with
 * Robolectric. keepSeed deep-copies the chatmember, chatmsg and mood tables and the member rows
 * before each test, and restoreSeed puts them back, so messages, memberships and member fields
 * changed by one test do not reach the next. The static GCMIntentService.isInForeground flag is
 * reset on both sides. Helpers store and read the device's current chat room through DataBase,
 * feed push intents straight to GCMIntentService.onHandleIntent, and read list lines and the
 * posted notification. Names added to service.down make that call fail; each is removed in a
 * finally block so a failed assertion cannot leave it down.
 */
package com.ixrator.main;

import static com.ixrator.main.FriendsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixrator.AppTestCase;
import com.ixrator.classes.DataBase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group chat (Activity_Chat), the invitation prompt (Activity_PopUp_Chat) and push messages (GCMIntentService). */
public class ChatTest extends AppTestCase {
	/**
	 * Seeded room whose two history messages the first test expects.
	 */
	static final String ROOM = "RKM1150120241200";
	/**
	 * Table name to copied rows; each row map is copied because tests change rows in place.
	 */
	private final Map<String, List<Map<String, String>>> seed = new HashMap<>();
	private final List<Map<String, String>> members = new ArrayList<>();

	@Before
	public void keepSeed() {
		for (String t : new String[] { "chatmember", "chatmsg", "mood" }) {
			List<Map<String, String>> copy = new ArrayList<>();
			// New HashMaps, so later edits to the live rows do not reach the saved copies.
			for (Map<String, String> r : service.rows(t)) copy.add(new HashMap<>(r));
			seed.put(t, copy);
		}
		for (Map<String, String> m : service.rows("member")) members.add(new HashMap<>(m));
		GCMIntentService.isInForeground = false;
	}

	@After
	public void restoreSeed() {
		GCMIntentService.isInForeground = false;
		for (String t : seed.keySet()) {
			// The service's own list is cleared and refilled in place.
			service.rows(t).clear();
			service.rows(t).addAll(seed.get(t));
		}
		// putAll onto the live member map resets changed fields but leaves any key a test added
		// that the copy lacks.
		for (Map<String, String> m : members) service.member(m.get("Mem_ID")).putAll(m);
	}

	/** The chat room stored on the device, as the invitation prompt stores it. */
	static void storeRoom(String room) {
		DataBase db = new DataBase(app());
		db.open();
		db.createRoomChat();
		db.InsertRoomChat(room);
		db.close();
	}

	static String room() {
		DataBase db = new DataBase(app());
		db.open();
		// ShowRoomChat gives the stored room; after leaving, the first test expects "".
		String room = db.ShowRoomChat();
		db.close();
		return room;
	}

	static void push(String... extras) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras are given as key, value pairs; an odd count makes extras[k + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		// onHandleIntent runs on the test thread, so the notification and started activity can be
		// read as soon as push returns.
		Robolectric.buildService(GCMIntentService.class, i).create().get().onHandleIntent(i);
	}

	/**
	 * Messages are URL-encoded as a push carries them; the assertions expect the decoded text in
	 * the list and ticker.
	 */
	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static List<String> lines(ListView list) {
		List<String> l = new ArrayList<>();
		// A null adapter gives an empty list; rows come from getView with no recycled view, so no
		// layout pass is needed.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			l.add(text(row, R.id.txtName) + " " + text(row, R.id.txtChat));
		}
		return l;
	}

	static Notification shown() {
		// Every push is posted under tag "ixrator" and id 0, so this gives the latest one, or null
		// if none was posted.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("ixrator", 0);
	}

	@Test
	public void chatHistorySendInviteOtherMembersMessageAndLeave() {
		signIn("2");
		storeRoom(ROOM);
		Activity_Chat chat = Robolectric.buildActivity(Activity_Chat.class).setup().get();
		ListView list = chat.findViewById(R.id.listView1);
		// History loads asynchronously; the wait ends when both seeded lines are in the list.
		waitFor(() -> lines(list).size() == 2);
		assertEquals(List.of("Somchai say : Lunch at noon?", "Malee say : OK, see you at Siam."), lines(list));

		GoogleMap map = map(chat);
		waitFor(() -> map.getMarkers().size() == 2);
		assertEquals(List.of("Somchai", "Malee"), map.getMarkers().stream().map(Marker::getTitle).toList());
		assertEquals(13.7456, map.getMarkers().get(0).getPosition().latitude, 1e-9);

		// A location fix must reach the service as the member's Mem_Lat.
		fix(13.7441, 100.5430);
		waitFor(() -> "13.7441".equals(service.member("2").get("Mem_Lat")));

		((EditText) chat.findViewById(R.id.edt_chat)).setText("On my way & 5 min");
		chat.findViewById(R.id.btn_send).performClick();
		// The sent line shows at once, before the service stores it, which the next wait checks.
		assertEquals("Me say : On my way & 5 min", lines(list).get(2));
		waitFor(() -> find("chatmsg", "Mem_ID", "2", "Message_Text", "On my way & 5 min") != null);

		// A chat push while the chat is open is appended to the list instead of raising a
		// notification.
		push("type", "Chat", "Name", "Somchai", "msg", enc("See you, ใกล้ถึงแล้ว"));
		waitFor(() -> lines(list).size() == 4);
		assertEquals("Somchai say : See you, ใกล้ถึงแล้ว", lines(list).get(3));
		assertNull("no notification while the chat is open", shown());

		EditText invite = chat.findViewById(R.id.edt_InviteFriend);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP touch on the invite field opens the friend popup; it lists the one
		// friend not in the room, and the loading dialog is closed.
		invite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		ListView friends = popup.findViewById(R.id.listView1);
		waitFor(() -> friends.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, friends.getAdapter().getCount());
		View kenji = friends.getAdapter().getView(0, null, friends);
		assertEquals("Kenji", text(kenji, R.id.textView));
		kenji.performClick();
		popup.findViewById(R.id.btnInvite).performClick();
		waitFor(() -> find("chatmember", "Group_Name", ROOM, "Mem_ID", "3", "Status", "invited") != null);

		// Back opens a popup whose leave button marks the member "left", starts Home and clears
		// the stored room.
		chat.findViewById(R.id.img_back_btn).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_leave).performClick();
		Intent home = waitForStarted(chat);
		assertEquals(Activity_Home.class.getName(), home.getComponent().getClassName());
		assertEquals("left", find("chatmember", "Group_Name", ROOM, "Mem_ID", "2").get("Status"));
		assertEquals("", room());
	}

	static final String ERROR = "Error. Cannot connect server. Please try again later";

	/** Waits for the error toast that follows the first `before` toasts; the loading dialog is gone by then. */
	static void toldError(int before) {
		// before counts the toasts this test already saw, so only a new toast ends the wait;
		// toldError(2) waits for the third.
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedCallsAreToldAndQuickMessagesAllArrive() {
		signIn("2");
		storeRoom(ROOM);
		// A group whose image cannot be downloaded is assigned to member 1 while GetChatMessage is
		// down; the map markers must still appear after the error.
		service.rows("emogroup").add(new HashMap<>(Map.of("EmoGroup_ID", "9", "EmoGroup_Img", "missing?")));
		service.member("1").put("EmoGroup_ID", "9"); // Somchai's emoticon cannot be downloaded
		Activity_Chat chat;
		service.down.add("GetChatMessage");
		try {
			chat = Robolectric.buildActivity(Activity_Chat.class).setup().get();
			toldError(0);
		} finally {
			service.down.remove("GetChatMessage");
			service.rows("emogroup").removeIf(g -> "9".equals(g.get("EmoGroup_ID")));
		}
		GoogleMap map = map(chat);
		waitFor(() -> map.getMarkers().size() == 2);
		assertEquals(List.of("Somchai", "Malee"), map.getMarkers().stream().map(Marker::getTitle).toList());

		EditText invite = chat.findViewById(R.id.edt_InviteFriend);
		long t = SystemClock.uptimeMillis();
		service.down.add("FriendsWithoutGroup");
		try {
			invite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
			toldError(1);
		} finally {
			service.down.remove("FriendsWithoutGroup");
		}
		// The same touch with the service back up opens the popup normally.
		invite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		ListView friends = popup.findViewById(R.id.listView1);
		waitFor(() -> friends.getAdapter() != null);
		friends.getAdapter().getView(0, null, friends).performClick();
		service.down.add("InviteFriends");
		try {
			popup.findViewById(R.id.btnInvite).performClick();
			toldError(2);
		} finally {
			service.down.remove("InviteFriends");
		}
		// The failed invite wrote no membership row.
		assertNull(find("chatmember", "Group_Name", ROOM, "Mem_ID", "3"));

		EditText edit = chat.findViewById(R.id.edt_chat);
		service.down.add("SendChatServices");
		try {
			edit.setText("Not sent");
			chat.findViewById(R.id.btn_send).performClick();
			toldError(3);
		} finally {
			service.down.remove("SendChatServices");
		}

		// A task blocked on the latch is queued first on AsyncTask.SERIAL_EXECUTOR, so both sends
		// are queued before either runs; countDown in finally frees them.
		CountDownLatch busy = new CountDownLatch(1); // both sends wait behind another task
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		try {
			edit.setText("On my way");
			chat.findViewById(R.id.btn_send).performClick();
			edit.setText("5 min");
			chat.findViewById(R.id.btn_send).performClick();
		} finally {
			busy.countDown();
		}
		waitFor(() -> rows("chatmsg", "Group_Name", ROOM, "Mem_ID", "2").size() == 3);
		// The seeded message plus the two queued sends, in the order they were sent; the failed
		// "Not sent" is absent.
		assertEquals(List.of("OK, see you at Siam.", "On my way", "5 min"), rows("chatmsg", "Group_Name", ROOM, "Mem_ID", "2").stream().map(m -> m.get("Message_Text")).toList());
	}

	@Test
	public void memberStartsChatWithCheckedFriendFromShare() {
		signIn("2");
		Activity_Map_Share share = Robolectric.buildActivity(Activity_Map_Share.class).setup().get();
		fix(13.7400, 100.5300);
		ListView friends = share.findViewById(R.id.listView);
		waitFor(() -> friends.getAdapter() != null);
		assertEquals(2, friends.getAdapter().getCount());
		// The second friend is checked; the room gets the sender as "joined", the checked friend
		// as "invited", and nobody else.
		View kenji = friends.getAdapter().getView(1, null, friends);
		assertEquals("Kenji", text(kenji, R.id.textView));
		kenji.performClick();
		share.findViewById(R.id.btn_Chat).performClick();
		Intent next = waitForStarted(share);
		assertEquals(Activity_Chat.class.getName(), next.getComponent().getClassName());
		String room = room();
		assertEquals("joined", find("chatmember", "Group_Name", room, "Mem_ID", "2").get("Status"));
		assertEquals("invited", find("chatmember", "Group_Name", room, "Mem_ID", "3").get("Status"));
		assertNull(find("chatmember", "Group_Name", room, "Mem_ID", "1"));

		Activity_Chat chat = launch(next);
		((EditText) chat.findViewById(R.id.edt_chat)).setText("Coffee?");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> find("chatmsg", "Group_Name", room, "Mem_ID", "2", "Message_Text", "Coffee?") != null);
	}

	@Test
	public void registrationAndPushesEachNotifyWithBonusPointSound() {
		signIn("3");
		// Registration starts a service intent, which the test hands to GCMIntentService itself;
		// the resulting ID must reach both the service's Mem_UDID and the local token.
		GCMRegistrar.register(app(), "YOUR_GCM_SENDER_ID");
		Intent registration = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		String regId = GCMRegistrar.getRegistrationId(app());
		waitFor(() -> regId.equals(service.member("3").get("Mem_UDID")));
		DataBase db = new DataBase(app());
		db.open();
		assertEquals(regId, db.ShowTokenID());
		db.close();
		Uri bonusPoint = Uri.parse("android.resource://com.ixrator.main/" + R.raw.bonus_point);

		// A "Request" push starts the prompt with the sender, decoded message and room, and
		// notifies with "name\nmessage" and an intent that opens the chat.
		push("type", "Request", "Roomname", ROOM, "Name", "Malee", "msg", enc("Lunch at Siam?"));
		Intent prompt = shadowOf(app()).getNextStartedActivity();
		assertEquals(Activity_PopUp_Chat.class.getName(), prompt.getComponent().getClassName());
		assertEquals("Malee", prompt.getStringExtra("UserName"));
		assertEquals("Lunch at Siam?", prompt.getStringExtra("Msg"));
		assertEquals(ROOM, prompt.getStringExtra("Roomname"));
		assertEquals("Malee\nLunch at Siam?", shown().tickerText.toString());
		assertEquals(bonusPoint, shown().sound);
		assertEquals(Activity_Chat.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());

		push("type", "Chat", "Name", "Somchai", "msg", enc("On my way"));
		// Chat pushes use "name : message" as the ticker.
		assertEquals("Somchai : On my way", shown().tickerText.toString());
		assertEquals(bonusPoint, shown().sound);

		// A "Coupon" push broadcasts the badge count and posts a notification that opens Home; all
		// three kinds use the bonus_point sound.
		push("type", "Coupon", "count_coupon", "3");
		Intent badge = shadowOf(app()).getBroadcastIntents().stream().filter(b -> "android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction())).findFirst().get();
		assertEquals(3, badge.getIntExtra("badge_count", 0));
		assertEquals("you get new massage", shown().tickerText.toString());
		assertEquals(bonusPoint, shown().sound);
		assertEquals(Activity_Home.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The prompt as GCMIntentService starts it for a "Request" push. */
	static Activity_PopUp_Chat prompt(String room) {
		Intent i = new Intent(app(), Activity_PopUp_Chat.class).putExtra("UserName", "Malee").putExtra("Msg", "Lunch at Siam?").putExtra("Roomname", room);
		// FLAG_ACTIVITY_NEW_TASK matches a start from the service, which has no activity context.
		return Robolectric.buildActivity(Activity_PopUp_Chat.class, i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
	}

	@Test
	public void acceptingInvitationOpensTheChatAlsoFromHome() {
		signIn("3");
		service.rows("chatmember").add(new HashMap<>(Map.of("Group_Name", ROOM, "Mem_ID", "3", "Status", "invited")));
		Activity_PopUp_Chat prompt = prompt(ROOM);
		assertEquals("Malee want to chat with you.", text(prompt.getWindow().getDecorView(), R.id.txt_warn1));

		// On the prompt, btn_leave joins: status becomes "joined", the room is stored, and the
		// chat starts.
		prompt.findViewById(R.id.btn_leave).performClick();
		Intent chat = waitForStarted(prompt);
		assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("joined", find("chatmember", "Group_Name", ROOM, "Mem_ID", "3").get("Status"));
		assertTrue(prompt.isFinishing());
		assertEquals(ROOM, room());

		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		// With a room stored, Home goes straight on to the chat.
		assertEquals(Activity_Chat.class.getName(), waitForStarted(home).getComponent().getClassName());
	}

	@Test
	public void backKeyClosesThePromptAndTheKeyguardComesBack() {
		signIn("3");
		Intent i = new Intent(app(), Activity_PopUp_Chat.class).putExtra("UserName", "Malee").putExtra("Msg", "Lunch at Siam?").putExtra("Roomname", ROOM);
		ActivityController<Activity_PopUp_Chat> c = Robolectric.buildActivity(Activity_PopUp_Chat.class, i).setup();
		// The prompt disables the keyguard; it is enabled again only once the controller destroys
		// the activity, not on back alone.
		assertFalse(shadowOf(c.get().keyguardLock).isEnabled());
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertTrue(shadowOf(c.get().keyguardLock).isEnabled());
	}

	@Test
	public void decliningLeavesAndAChatThatIsGoneKeepsThePrompt() {
		signIn("3");
		service.rows("chatmember").add(new HashMap<>(Map.of("Group_Name", ROOM, "Mem_ID", "3", "Status", "invited")));
		Activity_PopUp_Chat prompt = prompt(ROOM);
		// btn_cancel marks the member "left" and starts nothing.
		prompt.findViewById(R.id.btn_cancel).performClick();
		waitFor(prompt::isFinishing);
		assertEquals("left", find("chatmember", "Group_Name", ROOM, "Mem_ID", "3").get("Status"));
		assertNull(shadowOf(prompt).getNextStartedActivity());

		// A room with no chatmember row: joining closes the loading dialog, keeps the prompt open
		// and starts no activity.
		Activity_PopUp_Chat gone = prompt("RKM3010120250900");
		gone.findViewById(R.id.btn_leave).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(gone.isFinishing());
		assertNull(shadowOf(gone).getNextStartedActivity());
	}
}
