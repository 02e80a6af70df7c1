/*
 * Each test builds its users in the stub server's store with newUser, logs the app in through the
 * real login screen with loginAs, and plays the other side with an ImClient socket that client
 * registers for closing. The app and the server are watched from outside: channel reads the
 * server's table of open connections by reflection, history reads the chat log the app keeps on
 * the device, and kept reads the messages the server holds back for users who were not connected.
 * JUnit runs AppTestBase's set-up before forgetChat and closeSockets before AppTestBase's
 * tear-down. The sockets and the recent-chats screen are therefore gone before the wait for the
 * app's background work starts.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.haoyouquan.activity.TYHFrientsMessageListActivity;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.haoyouquan.activity.TYHIMChatActivity;
import com.mall.szhfree.haoyouquan.activity.TYHIMGroupSendActivity;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.manager.HTNotifiaction;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.UserInfoAct;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.TYHIMChatMessageReadStatus;
import com.mall.szhfree.util.TYHIMChatMessageType2;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.wode.activity.TYHNewhaoyouActivity;

import io.netty.channel.Channel;
import stubserver.StubServer;

/** Chat between two users: the app is one of them, a plain websocket client in the test the other. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTestBase {

	/**
	 * Every ImClient that client creates is added here, so that closeSockets aborts its websocket
	 * even after a failed assertion.
	 */
	private final List<ImClient> clients = new ArrayList<ImClient>();
	/**
	 * Set only by recentChats. It is kept so that closeSockets can take that screen down and end
	 * its polling.
	 */
	private ActivityController<TYHFrientsMessageListActivity> recentChats;

	/**
	 * Like AppTestSupport.closeChat, this resets singletons that outlive a test's application, so
	 * no earlier test's connection or notifications carry over.
	 */
	@Before
	public void forgetChat() throws Exception {
		AppTestSupport.closeChat();
		Field notifications = HTNotifiaction.class.getDeclaredField("instance");
		notifications.setAccessible(true);
		notifications.set(null, null);
		// only this test's application listens for logins (Robolectric keeps the manager of earlier ones)
		Field listeners = LoginStateManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		List<?> all = (List<?>) listeners.get(LoginStateManager.getInstance());
		// Keeps only the last listener and relies on this test's application having registered
		// last. With three listeners the first two go. The list must hold at least one listener,
		// or subList(0, -1) throws IndexOutOfBoundsException.
		all.subList(0, all.size() - 1).clear();
	}

	/**
	 * Runs before AppTestBase.finishWork, so its wait for idle threads does not see the polling
	 * screen or the clients' sockets.
	 */
	@After
	public void closeSockets() throws Exception {
		if (recentChats != null) {
			// Pause, stop and destroy follow the lifecycle order the system uses.
			recentChats.pause().stop().destroy();
		}
		for (ImClient c : clients) {
			c.ws.abort();
		}
	}

	/**
	 * Checks the shape of the relayed frame: s carries the sender's id and c carries the text. The
	 * test then drops the app's connection on the server side and expects a new login on a fresh
	 * channel.
	 */
	@Test
	public void socketLogsInRelaysTextAndLogsInAgainAfterTheServerDropsIt() {
		String a = newUser("甲"), b = newUser("乙");
		loginAs(a);
		ImClient friend = client(b);
		TYHIMChatActivity chat = openChat(b, "乙");

		send(chat, "你好");
		JsonObject got = friend.next();
		assertEquals("41", got.get("t").getAsString());
		assertEquals(a, got.get("s").getAsString());
		assertEquals("你好", got.get("c").getAsString());

		// The channel is captured before closing, so the wait can tell a new login from the old
		// one. channel returns null for an inactive channel, so right after close it reads null
		// until the app logs in again.
		Channel first = channel(a);
		first.close();
		waitUntil("the socket to log in again", () -> channel(a) != null && channel(a) != first);
		friend.send(text(a, "还在吗"));
		waitUntil("the friend's text on the chat", () -> shows(chat, "还在吗"));
		// The history counts both directions: the app's own 你好 plus the friend's 还在吗 make 2.
		waitUntil("both in the history", () -> history(b).size() == 2);
	}

	/**
	 * Texts and pictures each go both ways. The stored order is the app's text, the friend's text,
	 * the app's picture and the friend's picture, so the history ends at 4.
	 */
	@Test
	public void textAndPictureArriveOnTheOpenChatBothWaysAndATextCanBeCopied() throws Exception {
		String a = newUser("甲"), b = newUser("乙");
		loginAs(a);
		ImClient friend = client(b);
		TYHIMChatActivity chat = openChat(b, "乙");

		send(chat, "今晚见");
		assertEquals("今晚见", friend.next().get("c").getAsString());
		friend.send(text(a, "好的"));
		waitUntil("the friend's text", () -> shows(chat, "好的"));

		// The photo button opens the chooser, and the gallery button starts a pick for a result.
		// receiveResult hands back the temp JPEG's file URI as the picked image.
		chat.findViewById(R.id.act_im_chat_iv_addphoto).performClick();
		chat.findViewById(R.id.act_im_chat_btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		JsonObject picture = friend.next();
		assertEquals("42", picture.get("t").getAsString());
		// The app sends its picture as an address on the stub server's host rather than as the
		// file itself.
		assertTrue(picture.get("c").getAsString().startsWith("http://127.0.0.1"));
		// The friend's picture frame carries a path on the server rather than a full address.
		friend.send("{\"t\":\"22\",\"r\":\"" + a + "\",\"c\":\"/img/user1002.png\"}");
		waitUntil("both pictures kept", () -> history(b).size() == 4);
		List<TYHIMChatEntity> kept = history(b);
		// Index 2 is the app's own picture and index 3 the friend's. The friend's entry is stored
		// with a t of "42", not the frame's "22", and its c only ends with the sent path.
		assertEquals(picture.get("c").getAsString(), kept.get(2).c);
		assertEquals("42", kept.get(3).t);
		assertTrue(kept.get(3).c.endsWith("/img/user1002.png"));
		assertEquals(View.VISIBLE, row(chat, 3).findViewById(R.id.image_for_friend).getVisibility());
		assertEquals(View.GONE, row(chat, 3).findViewById(R.id.text_for_friend).getVisibility());

		// Long-pressing the app's own text bubble on row 0 shows a popup. Clicking its content
		// view puts that text on the clipboard.
		assertTrue(row(chat, 0).findViewById(R.id.text_for_mine).performLongClick());
		PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(copy.isShowing());
		copy.getContentView().performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("今晚见", clipboard.getText().toString());
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the chat open, an incoming message posts no notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/**
	 * Fills the history straight through the preference manager, without the server.
	 */
	@Test
	public void olderHistoryPagesInOnPullAndTimeLabelsShowOncePerRun() {
		String a = newUser("甲"), b = newUser("乙");
		loginAs(a);
		HTSharedPreferenceManager kept = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(RuntimeEnvironment.getApplication());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 10);
		yesterday.set(Calendar.MINUTE, 0);
		// Yesterday at 10:00 plus i minutes, so 旧0 is at 10:00 and 旧12 at 10:12.
		for (int i = 0; i < 13; i++) {
			kept.saveIMChatHistory(message("旧" + i, yesterday.getTimeInMillis() + i * 60000L), Integer.parseInt(b), "乙", "");
		}
		long now = System.currentTimeMillis();
		kept.saveIMChatHistory(message("新0", now - 60000), Integer.parseInt(b), "乙", "");
		kept.saveIMChatHistory(message("新1", now - 30000), Integer.parseInt(b), "乙", "");

		// Opening shows only the newest three entries: 旧12, 新0 and 新1.
		TYHIMChatActivity chat = openChat(b, "乙");
		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.pulltofreshlistview);
		assertEquals(3, rows(chat));
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(now - 60000));
		boolean sameYear = yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		// 旧12 is labelled 昨天 10:12. If yesterday fell in the previous year, the label holds the
		// full date instead, which the sameYear check covers.
		assertEquals(sameYear ? "昨天 10:12" : new SimpleDateFormat("yyyy-MM-dd 10:12", Locale.CHINA).format(yesterday.getTime()), label(chat, 0));
		assertEquals(hm, label(chat, 1));
		// 新1, at 30 seconds old, reads 刚刚, while 新0 at 60 seconds shows its clock time.
		assertEquals("刚刚", label(chat, 2));

		// The first pull adds ten older entries, 旧2 to 旧11, for 13 rows. 旧3 sits one minute after
		// 旧2 and shows no label of its own.
		pullDown(pull);
		assertEquals(13, rows(chat));
		// Scrolls to the top, so that row(chat, 0) is the first entry and the next pull starts
		// from the top of the list.
		pull.getRefreshableView().setSelection(0);
		assertEquals("旧2", AppTestSupport.screenText(row(chat, 0).findViewById(R.id.text_for_friend)).trim());
		assertEquals("", label(chat, 1));
		pullDown(pull);
		// The second pull brings only the two left, 旧0 and 旧1, for 15. A third pull adds none and
		// shows the toast instead.
		assertEquals(15, rows(chat));
		pull.getRefreshableView().setSelection(0);
		pullDown(pull);
		assertEquals(15, rows(chat));
		assertEquals("已加载全部聊天记录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * 乙's message is sent before login and fetched at login. 丙's message is put in the server's
	 * store after login, so only the recent-chats screen's polling can bring it in.
	 */
	@Test
	public void recentChatsMergeLocalAndServerRowsOpenClearDeleteAndRefresh() {
		String me = newUser("我"), b = newUser("乙"), c = newUser("丙");
		ImClient bc = client(b);
		bc.send(text(me, "明天见"));
		waitUntil("乙's message kept for me", () -> !kept(me).isEmpty());
		loginAs(me);
		waitUntil("乙's message fetched at login", () -> history(b).size() == 1);
		synchronized (stub().store) { // 丙's message, kept while my connection was down
			stub().store.add("messages", JsonParser.parseString("{\"from\":" + c + ",\"to\":" + me
					+ ",\"type\":\"0\",\"content\":\"有空吗\",\"time\":" + System.currentTimeMillis() + "}").getAsJsonObject());
		}

		ListView rows = recentChats();
		// Each row reads unread count, name, time and last text, and the newest row comes first.
		// timeOf takes the time from the row itself, so the expected text does not depend on how
		// the app formats times.
		waitUntil("both rows, newest first", () -> rows.getChildCount() == 2
				&& screen(rows).equals("1\n丙\n" + timeOf(rows, 0) + "\n有空吗\n1\n乙\n" + timeOf(rows, 1) + "\n明天见\n"));

		// Row 1 is 乙's. The click must start the chat with 乙's id and name as extras and clear 乙's
		// unread count on the list.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent open = AppTestSupport.nextIntent(TYHIMChatActivity.class);
		assertEquals(b, open.getStringExtra("friendid"));
		assertEquals("乙", open.getStringExtra("friendname"));
		waitUntil("乙's unread count cleared", () -> screen(rows).contains("\n乙\n") && !screen(rows).contains("1\n乙"));
		TYHIMChatActivity chat = openChat(open);
		assertTrue(shows(chat, "明天见"));
		chat.finish();

		waitUntil("丙's row", () -> screen(rows).contains("丙"));
		// The order may change after 乙's chat was opened, so 丙's position is found from the text.
		// It is 0 when 丙's row, with its count, leads.
		int at = screen(rows).startsWith("1\n丙") ? 0 : 1;
		// The long press asks for confirmation in a FreeDialog. Confirming removes the row, and
		// the server keeps no messages for me afterwards.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(at), at, at);
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		waitUntil("丙's row gone", () -> !screen(rows).contains("丙"));
		assertTrue(kept(me).isEmpty());

		bc.send(text(me, "到了吗"));
		// A new message from 乙 moves 乙's row to the top with an unread count of 1 and the new text
		// last.
		waitUntil("乙's row refreshed", () -> screen(rows).startsWith("1\n乙\n") && screen(rows).endsWith("到了吗\n"));
	}

	/**
	 * Both texts are held by the server while 乙 is offline. The login must fetch them and delete
	 * them on the server.
	 */
	@Test
	public void messagesSentWhileOfflineArriveAtTheNextLoginAndShowInListAndChat() {
		String a = newUser("甲"), b = newUser("乙");
		ImClient sender = client(a);
		sender.send(text(b, "在吗"));
		sender.send(text(b, "回个话"));
		waitUntil("both kept on the server", () -> kept(b).size() == 2);

		loginAs(b);
		waitUntil("both fetched and deleted on the server", () -> history(a).size() == 2 && kept(b).isEmpty());
		ListView rows = recentChats();
		// The unread count 2 matches the two held texts, and the row ends with the newer one.
		waitUntil("the row with its unread count and sender", () -> screen(rows).startsWith("2\n甲\n") && screen(rows).endsWith("回个话\n"));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TYHIMChatActivity chat = openChat(AppTestSupport.nextIntent(TYHIMChatActivity.class));
		assertTrue(shows(chat, "在吗"));
		assertTrue(shows(chat, "回个话"));
		// Row 0 is drawn as a message from the friend, not as one of the app's own.
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.cell_for_imchat_friend).getVisibility());
	}

	/**
	 * The chat is opened and finished first, so the message arrives while no chat is on screen and
	 * a notification is posted instead.
	 */
	@Test
	public void aMessageOrFriendRequestArrivingElsewherePostsANotificationThatOpensItsScreen() throws Exception {
		String me = newUser("我"), b = newUser("乙"), x = newUser("丁");
		befriend(me, b);
		loginAs(me);
		waitUntil("the friends list", () -> ((AppContext) RuntimeEnvironment.getApplication()).myFriendsEntity != null);
		openChat(b, "乙").finish();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		client(b).send(text(me, "你好"));
		waitUntil("the chat notification", () -> shadowOf(nm).getNotification(0x102) != null);
		Notification n = shadowOf(nm).getNotification(0x102);
		assertEquals("乙", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		TYHIMChatActivity chat = openChat(AppTestSupport.nextIntent(TYHIMChatActivity.class));
		assertTrue(shows(chat, "你好"));
		// Once its chat has opened, the chat notification is gone.
		assertEquals(null, shadowOf(nm).getNotification(0x102));

		Map<String, String> request = new HashMap<String, String>();
		request.put("uid", x);
		request.put("fid", me);
		// Calls the friend-request method on the stub server directly, as another user's phone
		// would, with 丁 as sender and me as receiver. The answer's result must be 1.
		assertEquals(1, stub().answer(new StubServer.Req("core.user.offfriend", request, new HashMap<String, byte[]>())).get("result").getAsInt());
		waitUntil("the friend request noted and notified", () -> shadowOf(nm).getNotification(0x101) != null
				&& HTSharedPreferenceManager.getSharedPreferenceManagerInstance(RuntimeEnvironment.getApplication()).hasReceivedAddFriendRequest());
		Notification f = shadowOf(nm).getNotification(0x101);
		assertEquals("丁", f.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		f.contentIntent.send();
		// nextIntent throws unless the notification opened the new-friends screen.
		AppTestSupport.nextIntent(TYHNewhaoyouActivity.class);
	}

	/**
	 * Makes the first user a shop by giving it role 2 and adds two fans who follow it. The fans'
	 * sockets connect before the shop logs in.
	 */
	@Test
	public void aGroupMessageReachesEveryFanOnceADay() {
		String shop = newUser("店"), f1 = newUser("粉一"), f2 = newUser("粉二");
		synchronized (stub().store) {
			stub().store.find("users", "user_id", shop).addProperty("role", 2);
			stub().store.add("follows", JsonParser.parseString("{\"uid\":" + f1 + ",\"sid\":" + shop + "}").getAsJsonObject());
			stub().store.add("follows", JsonParser.parseString("{\"uid\":" + f2 + ",\"sid\":" + shop + "}").getAsJsonObject());
		}
		ImClient one = client(f1), two = client(f2);
		loginAs(shop);
		TYHIMGroupSendActivity send = Robolectric.buildActivity(TYHIMGroupSendActivity.class,
				TYHIMGroupSendActivity.createIntent("-1", 2, null)).setup().get();
		// Sending before the app has its socket manager would have nothing to send through, so the
		// test waits for it first.
		waitUntil("the socket", () -> ((AppContext) send.getApplication()).getmChatSocketManager() != null);
		((EditText) send.findViewById(R.id.group_send_content_et)).setText("新品上市");
		send.findViewById(R.id.btnRight2).performClick();
		for (ImClient fan : new ImClient[] { one, two }) {
			JsonObject got = fan.next();
			assertEquals("41", got.get("t").getAsString());
			assertEquals(shop, got.get("s").getAsString());
			assertEquals("新品上市", got.get("c").getAsString());
		}
		// A second group send on the same day must reach no one. Fan one's frame queue stays empty
		// through half a second of work.
		TYHIMGroupSendActivity again = Robolectric.buildActivity(TYHIMGroupSendActivity.class,
				TYHIMGroupSendActivity.createIntent("-1", 2, null)).setup().get();
		((EditText) again.findViewById(R.id.group_send_content_et)).setText("再发一次");
		again.findViewById(R.id.btnRight2).performClick();
		AppTestSupport.settle(500);
		assertTrue(one.frames.isEmpty());
	}

	/**
	 * Logs out through the user-info screen and its confirm dialog. Half a second later no
	 * connection for 甲 may have come back.
	 */
	@Test
	public void afterALogoutTheNextUsersChatLogsInAsThatUser() {
		String a = newUser("甲"), b = newUser("乙"), c = newUser("丙");
		loginAs(a);
		openChat(b, "乙").finish();
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
		info.findViewById(R.id.btnExit).performClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		waitUntil("the logout", () -> AppContext.user == null && channel(a) == null);
		AppTestSupport.settle(500);
		assertEquals(null, channel(a));

		loginAs(c);
		ImClient friend = client(b);
		send(openChat(b, "乙"), "我是丙");
		// The friend sees the frame sent as 丙, not as the logged-out 甲.
		assertEquals(c, friend.next().get("s").getAsString());
	}

	@Test
	public void aFriendsMessageRightAfterLoginNotifiesBadgesTheTabAndOpensInItsChat() throws Exception {
		String me = newUser("我"), b = newUser("乙");
		befriend(me, b);
		// The flag is set in the app's preferences before launch. launch must then yield
		// Main2Activity, or the cast throws ClassCastException.
		RuntimeEnvironment.getApplication().getSharedPreferences("szh_free", Context.MODE_PRIVATE).edit().putBoolean("isFirstLogin", true).commit();
		Main2Activity main = (Main2Activity) AppTestSupport.launch();
		loginAs(me);
		client(b).send(text(me, "今晚加班吗"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both the chat notification and the badge on the friends-circle tab must appear.
		waitUntil("the notification and the friends-circle badge", () -> shadowOf(nm).getNotification(0x102) != null
				&& main.findViewById(R.id.act_main_msg_symbol).getVisibility() == View.VISIBLE);
		shadowOf(nm).getNotification(0x102).contentIntent.send();
		assertTrue(shows(openChat(AppTestSupport.nextIntent(TYHIMChatActivity.class)), "今晚加班吗"));
	}

	/**
	 * A friend request, then a logout, then a group send from another account. The fan's frame
	 * must carry the shop's id as sender.
	 */
	@Test
	public void afterAFriendRequestAndALogoutTheNextUsersGroupMessageGoesOutAsThatUser() {
		String x = newUser("甲"), stranger = newUser("丙"), shop = newUser("店"), fan = newUser("粉");
		synchronized (stub().store) {
			stub().store.find("users", "user_id", shop).addProperty("role", 2);
			stub().store.add("follows", JsonParser.parseString("{\"uid\":" + fan + ",\"sid\":" + shop + "}").getAsJsonObject());
		}
		loginAs(x);
		IntentUtility.toInformationActivity(RuntimeEnvironment.getApplication(), stranger);
		TYHInformationActivity profile = AppTestSupport.next(TYHInformationActivity.class);
		TextView add = (TextView) profile.findViewById(R.id.btn_smsfriend);
		// The button's text changes from 添加好友 to 等待验证 once the request is sent.
		waitUntil("the profile", () -> "添加好友".equals(add.getText().toString()));
		add.performClick();
		waitUntil("the request sent", () -> "等待验证".equals(add.getText().toString()));
		Robolectric.buildActivity(UserInfoAct.class).setup().get().findViewById(R.id.btnExit).performClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		waitUntil("the logout", () -> AppContext.user == null && channel(x) == null);

		loginAs(shop);
		ImClient fansPhone = client(fan);
		TYHIMGroupSendActivity send = Robolectric.buildActivity(TYHIMGroupSendActivity.class,
				TYHIMGroupSendActivity.createIntent("-1", 2, null)).setup().get();
		((EditText) send.findViewById(R.id.group_send_content_et)).setText("新品上市");
		send.findViewById(R.id.btnRight2).performClick();
		assertEquals(shop, fansPhone.next().get("s").getAsString());
	}

	// ---- the app ----

	/** The list of the recent-chats screen, opened from the friends-circle tab (it polls the server until closed). */
	private ListView recentChats() {
		// The recent-chats screen is reached as a person would: open the main screen, choose the
		// radio_mine tab, then tap the message entry in the embedded friends-circle activity.
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_mine);
		main.getLocalActivityManager().getActivity(TYHHaoyouquanActivity2.class.getName()).findViewById(R.id.act_haoyou_msg).performClick();
		// The controller is kept in the field, so closeSockets can take the screen down after the
		// test.
		recentChats = Robolectric.buildActivity(TYHFrientsMessageListActivity.class,
				AppTestSupport.nextIntent(TYHFrientsMessageListActivity.class)).setup();
		return (ListView) recentChats.get().findViewById(R.id.list);
	}

	/**
	 * The password matches the one newUser stores. The wait also requires the server to see the
	 * connection and the app to hold its socket manager.
	 */
	private static void loginAs(String uid) {
		JsonObject u = stub().store.find("users", "user_id", uid);
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.editUserName)).setText(u.get("mobile").getAsString());
		((EditText) login.findViewById(R.id.editPassWord)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil("the login and its chat connection", () -> AppContext.user != null && channel(uid) != null
				&& ((AppContext) RuntimeEnvironment.getApplication()).getmChatSocketManager() != null);
	}

	/** The chat as its starters open it; returns once its socket is logged in. */
	private static TYHIMChatActivity openChat(String fid, String name) {
		return openChat(new Intent(RuntimeEnvironment.getApplication(), TYHIMChatActivity.class)
				.putExtra("friendid", fid).putExtra("friendname", name).putExtra("friendavatar", ""));
	}

	/**
	 * AppContext.user must be set, that is a user logged in, or the wait throws
	 * NullPointerException. The wait also needs the chat's listener registered on the socket
	 * manager.
	 */
	private static TYHIMChatActivity openChat(Intent intent) {
		TYHIMChatActivity chat = Robolectric.buildActivity(TYHIMChatActivity.class, intent).setup().get();
		waitUntil("the chat's socket", () -> {
			TYHIMChatSocketManager sm = ((AppContext) chat.getApplication()).getmChatSocketManager();
			return sm != null && sm.getImChatListener() != null && channel(AppContext.user.user_id) != null;
		});
		return chat;
	}

	/** Types the text and presses Enter, as the chat sends. */
	private static void send(TYHIMChatActivity chat, String text) {
		// Enter's key-up in the editor sends the message, with no button tapped.
		EditText edit = (EditText) chat.findViewById(R.id.act_im_chat_et_commoneditor);
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static boolean shows(TYHIMChatActivity chat, String text) {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pulltofreshlistview)).getRefreshableView();
		return AppTestSupport.screenText(list).contains(text);
	}

	/** The chat's row of the given position, laid out as shown. */
	private static View row(TYHIMChatActivity chat, int position) {
		// The short settle lets the list lay its rows out before a child is looked up.
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pulltofreshlistview)).getRefreshableView();
		AppTestSupport.settle(100);
		// Children cover only the visible rows, with headers first. With one header and the list
		// at the top, position 3 is child 4. A row scrolled out of view gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/**
	 * The adapter's count, so rows not laid out are counted too.
	 */
	private static int rows(TYHIMChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.pulltofreshlistview)).getRefreshableView().getAdapter().getCount();
	}

	/** The time label a row shows, "" when it shows none. */
	private static String label(TYHIMChatActivity chat, int position) {
		// A hidden time view counts as no label, whatever text it still holds.
		TextView time = (TextView) row(chat, position).findViewById(R.id.time);
		return time.getVisibility() == View.VISIBLE ? time.getText().toString() : "";
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(PullToRefreshListView pull) {
		// Settles first so the list has a size, since x is half its width.
		AppTestSupport.settle(100);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// Down near the top, two moves far down and an up at the same spot, ten milliseconds
		// apart. The pull is long enough to trigger a refresh.
		float[] ys = { 10, 40, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
		// Gives the older page time to load before the caller counts rows.
		AppTestSupport.settle(500);
	}

	/** A received text kept in the history, as the chat keeps one. */
	private static TYHIMChatEntity message(String text, long time) {
		// Built read and from the friend, so it is shown as an incoming message that has already
		// been read.
		TYHIMChatEntity e = new TYHIMChatEntity("41");
		e.c = text;
		e.time = time;
		e.type2 = TYHIMChatMessageType2.friend;
		e.readstatus = TYHIMChatMessageReadStatus.readed;
		return e;
	}

	/** A small photo as the gallery hands it back. */
	private static File jpeg() throws IOException {
		File f = File.createTempFile("photo", ".jpg");
		// A 40 by 30 RGB image, which starts black, written as JPEG to a temp file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** What a list shows, one text per line. */
	private static String screen(ListView rows) {
		return AppTestSupport.screenText(rows);
	}

	private static String timeOf(ListView rows, int position) {
		// Reads the row's own time text so the expected list text can include it verbatim.
		return ((TextView) rows.getChildAt(position).findViewById(R.id.message_time)).getText().toString();
	}

	private static List<TYHIMChatEntity> history(String fid) {
		// Reads the chat log the app keeps on the device for this friend. The tests here never
		// keep more than 15 entries.
		return HTSharedPreferenceManager.getSharedPreferenceManagerInstance(RuntimeEnvironment.getApplication())
				.getIMChatMesssageHistory(fid, 0, 100);
	}

	// ---- the server and the other user ----

	private static StubServer stub() {
		return StubServer.get();
	}

	/** A user of this test alone (password 123456). */
	private static String newUser(String name) {
		// Locks the store's monitor, as every store access in this class does, while the next id
		// is taken and the user added.
		StubServer s = stub();
		synchronized (s.store) {
			String id = String.valueOf(s.store.nextId("users", "user_id"));
			// Mobile and sso_token are derived from the id, so each user is distinct. The password
			// 123456 is the one loginAs types.
			JsonObject u = JsonParser.parseString("{\"user_id\":\"" + id + "\",\"mobile\":\"1390000" + id + "\",\"password\":\"123456\","
					+ "\"real_name\":\"" + name + "\",\"portrait\":\"/img/user1001.png\",\"gender\":1,\"role\":1,\"desc\":\"\",\"sso_token\":\"t" + id
					+ "\",\"first_letter\":\"Z\"}").getAsJsonObject();
			s.store.add("users", u);
			return id;
		}
	}

	/** The chat messages the server keeps for a user who wasn't connected. */
	private static List<JsonObject> kept(String uid) {
		synchronized (stub().store) {
			// The messages addressed to the user that the server still holds. Login is expected to
			// empty this list.
			return stub().store.where("messages", m -> m.get("to").getAsString().equals(uid));
		}
	}

	private static void befriend(String a, String b) {
		synchronized (stub().store) {
			// One row for each direction, so each user sees the other as a friend.
			stub().store.add("friends", JsonParser.parseString("{\"uid\":" + a + ",\"fid\":" + b + "}").getAsJsonObject());
			stub().store.add("friends", JsonParser.parseString("{\"uid\":" + b + ",\"fid\":" + a + "}").getAsJsonObject());
		}
	}

	/** A text frame to the user, as the chat client sends it. */
	private static String text(String to, String content) {
		// Same shape as the app's own text frame, with the receiver in r.
		return "{\"t\":\"21\",\"r\":\"" + to + "\",\"c\":\"" + content + "\"}";
	}

	/** The user's open connection on the server, or null. */
	@SuppressWarnings("unchecked")
	private static Channel channel(String uid) {
		try {
			// Reads the private map of open connections on the stub server's chat side.
			Field f = stub().im.getClass().getDeclaredField("online");
			f.setAccessible(true);
			Channel ch = ((Map<String, Channel>) f.get(stub().im)).get(uid);
			// An inactive channel counts as absent, so a connection closed on either side reads as
			// logged out.
			return ch != null && ch.isActive() ? ch : null;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private ImClient client(String uid) {
		ImClient c = new ImClient(uid);
		clients.add(c);
		// Returns only once the server has this user's connection, so frames sent right after are
		// not lost.
		waitUntil("the other user to log in", () -> channel(uid) != null);
		return c;
	}
}
