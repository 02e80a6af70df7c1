/*
 * Runs the settings, feedback, browse history, push message, invite and other user-centre jobs
 * against a stub server started once per class. Each test begins with freshInstall, which resets
 * the MessageManager singleton and the image loader for this test's application, and ends with
 * finishWork. Users are added to the server's store with newUser and logged in by setting
 * AppContext.user directly, not through the login screen. The Contacts provider feeds the contacts
 * screen rows that the test sets, and share counts are read relative to their size before the
 * clicks, since nothing here clears them.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.next;
import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mall.szhfree.activity.ActivityDetailAct;
import com.mall.szhfree.bean.Friend;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.receiver.MessageManager;
import com.mall.szhfree.refactor.activity.TYHInviteFriendActivity;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.usercenter.BrowseRecordAct;
import com.mall.szhfree.usercenter.FavourateAct;
import com.mall.szhfree.usercenter.FeedbackAct;
import com.mall.szhfree.usercenter.FriendsCircleAct;
import com.mall.szhfree.usercenter.InviteFriends;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.usercenter.MoreAct;
import com.mall.szhfree.usercenter.UserDynamicAct;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.wode.activity.TYHAddNewHaoyouMenuActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import stubserver.StubServer;

/** Settings, history, feedback, the update, push messages and invites, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * One server for the whole class; tests keep apart by each making its own users and devices.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void freshInstall() throws Exception {
		// singletons that keep the application of the test that first made them (before a lazy
		// application is made, so that it arms the alarm of this test's application)
		java.lang.reflect.Field manager = MessageManager.class.getDeclaredField("manager");
		// The field is private and static, so reflection is needed to clear it; the next use then
		// builds a new manager for the current application.
		manager.setAccessible(true);
		manager.set(null, null);
		// Only an initialised loader is destroyed, and it is then set up again with this test's
		// application so that its disc cache belongs to it.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		AppContext.initImageLoader(app());
		AppTestSupport.freshInstall();
	}

	@After
	public void finishWork() {
		AppTestSupport.finishWork();
	}

	// ---- job 1: settings ----

	@Test
	public void settingsKeepTheSwitchesClearTheCacheAndOpenEachRow() throws Exception {
		login(newUser());
		// A 2048-byte file in the image loader's disc cache gives the settings screen a known
		// cache size.
		File cached = LibImageLoader.getInstance().getDiscCache().get("http://x/cached.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		HTSharedPreferenceManager prefs = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(app());
		// A saved chat with user 1002 must be wiped along with the cache.
		TYHIMChatEntity chat = new TYHIMChatEntity("41");
		chat.c = "你好";
		prefs.saveIMChatHistory(chat, 1002, "李四", null);

		mineTab().gotoSetting();
		MoreAct more = next(MoreAct.class);
		// 2048 bytes are shown as "2.00 K"; after the clear row is clicked the size reads "0 M",
		// the file is gone and the chat history is empty.
		assertEquals("2.00 K", text(more, R.id.cachSizeView));
		more.findViewById(R.id.cachLayout).performClick();
		assertEquals("0 M", text(more, R.id.cachSizeView));
		assertFalse(cached.exists());
		assertTrue(prefs.getIMChatMesssageHistory("1002", 0, 10).isEmpty());

		((CheckBox) more.findViewById(R.id.imageControl)).setChecked(true);
		((CheckBox) more.findViewById(R.id.messageControl)).setChecked(false);
		// A new MoreAct reads the switches back, which proves that the two checkbox changes were
		// saved.
		MoreAct again = Robolectric.buildActivity(MoreAct.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.imageControl)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.messageControl)).isChecked());

		more.findViewById(R.id.telLayout).performClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		// The dial row, once confirmed, starts an ACTION_CALL to the service_phone string.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + more.getString(R.string.service_phone), call.getDataString());
		more.findViewById(R.id.feedBackLayout).performClick();
		nextIntent(FeedbackAct.class);
		more.findViewById(R.id.commentLayout).performClick();
		// The comment row opens the market page of package com.mall.szhfree.
		assertEquals("market://details?id=com.mall.szhfree", shadowOf(app()).getNextStartedActivity().getDataString());
		more.findViewById(R.id.attentionWeixin).performClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		ClipboardManager clip = (ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// Confirming the follow-WeChat row copies the app name to the clipboard.
		assertEquals(more.getString(R.string.app_name), clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aNewerVersionIsMarkedAndDownloadsWithItsNotification() {
		// Download needs external storage, so it is mounted before the update is offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mineTab().gotoSetting();
		MoreAct more = next(MoreAct.class);
		View tag = more.findViewById(R.id.newVersionTagView);
		// The store offers version 1.1 and the app is 1.0, so the tag shows once the version check
		// returns.
		waitUntil("the newer version (1.1 > 1.0) marked", () -> tag.getVisibility() == View.VISIBLE);

		more.findViewById(R.id.checkVersion).performClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Notification 52 is the download's progress notification, and tapping it opens
		// Main2Activity.
		Notification progress = shadowOf(nm).getNotification(52);
		assertEquals(Main2Activity.class.getName(),
				shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
		// The progress notification is taken away when the download ends.
		waitUntil("the download to finish", () -> shadowOf(nm).getNotification(52) == null);
		// The notification captured earlier is inflated again to read the final text of its view.
		View shown = progress.contentView.apply(app(), null);
		assertEquals(more.getString(R.string.app_name) + "  已更新100%", ((TextView) shown.findViewById(R.id.tv)).getText().toString());
		// the placeholder apk is not this app's signed package: it is deleted, not installed
		assertFalse(new File(Environment.getExternalStorageDirectory(), "alright.apk").exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void theSameVersionIsNotOfferedAndNoCardMeansNoDownload() {
		// The store's version object; changing its version field changes what the next check
		// answers.
		JsonObject version = StubServer.get().store.object("version");
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		waitUntil("the newer version", () -> more.findViewById(R.id.newVersionTagView).getVisibility() == View.VISIBLE);
		// With the card removed, confirming the update is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		more.findViewById(R.id.checkVersion).performClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		assertEquals("请插入内存卡，才能下载最新的应用程序。", ShadowToast.getTextOfLatestToast());

		// Edited under the store's lock, and set back to 1.1 in finally so that other tests still
		// see the newer version.
		synchronized (StubServer.get().store) {
			version.addProperty("version", "1.0");
		}
		try {
			MoreAct same = Robolectric.buildActivity(MoreAct.class).setup().get();
			AppTestSupport.settle(500);
			// Same version: the tag stays GONE and the check button only says the app is up to
			// date.
			assertEquals(View.GONE, same.findViewById(R.id.newVersionTagView).getVisibility());
			same.findViewById(R.id.checkVersion).performClick();
			assertEquals("您安装的已经是最新版本啦", ShadowToast.getTextOfLatestToast());
		} finally {
			synchronized (StubServer.get().store) {
				version.addProperty("version", "1.1");
			}
		}
	}

	// ---- job 2: feedback ----

	@Test
	public void feedbackIsCappedPrefilledAndSent() {
		// The user's mobile must prefill the contact field.
		User me = login(newUser());
		mineTab().gotoSetting();
		next(MoreAct.class).feedBack();
		FeedbackAct feedback = next(FeedbackAct.class);
		EditText contact = (EditText) feedback.findViewById(R.id.editEmail);
		EditText content = (EditText) feedback.findViewById(R.id.editInfo);
		assertEquals(me.mobile, contact.getText().toString());
		// 520 characters are cut to 500 and a warning toast is shown.
		content.setText(repeat("好", 520));
		assertEquals(500, content.getText().length());
		assertEquals("反馈内容应少于500字", ShadowToast.getTextOfLatestToast());

		feedback.findViewById(R.id.btnFeedback).performClick();
		waitUntil("the feedback sent", feedback::isFinishing);
		assertEquals("提交成功，感谢您的参与。", ShadowToast.getTextOfLatestToast());
		// The stored row holds the capped text and the prefilled mobile.
		JsonObject sent = StubServer.get().store.find("feedback", "user_id", me.user_id);
		assertEquals(repeat("好", 500), sent.get("content").getAsString());
		assertEquals(me.mobile, sent.get("contact").getAsString());
	}

	@Test
	public void emptyFeedbackOrContactIsRefusedAndNothingIsSent() {
		User me = login(newUser());
		FeedbackAct feedback = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		((EditText) feedback.findViewById(R.id.editInfo)).setText("   ");
		feedback.findViewById(R.id.btnFeedback).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.editInfo)).setText("很好用");
		((EditText) feedback.findViewById(R.id.editEmail)).setText("");
		feedback.findViewById(R.id.btnFeedback).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		// A short wait gives any request that was sent time to land before the store is checked
		// for no row.
		AppTestSupport.settle(300);
		assertFalse(feedback.isFinishing());
		assertNull(StubServer.get().store.find("feedback", "user_id", me.user_id));
	}

	// ---- job 3: recently viewed ----

	@Test
	public void browseRecordListsTheStoreAndGoodsOpenedEarlier() {
		User me = login(newUser());
		MineAct mine = mineTab();
		// Opening store 5 records a view of type 2; opening goods 3 then records one of type 1,
		// which views counts.
		IntentUtility.toBusinessDetail(mine, 5);
		next(BusinessDetailAct.class);
		waitUntil("the store view recorded", () -> views(me, 2) == 1);
		IntentUtility.toGoodsDetail(mine, 3, 1);
		next(GoodsDetailAct.class);
		waitUntil("the goods view recorded", () -> views(me, 1) == 1);

		mine.gotoBrowseRecord();
		BrowseRecordAct record = next(BrowseRecordAct.class);
		ListView stores = (ListView) record.findViewById(R.id.businesslist);
		// The list fills asynchronously, so the adapter count is awaited before the screen text is
		// read.
		waitUntil("the store listed", () -> record.mBusinessAdapter.getCount() == 1);
		String storeName = StubServer.get().store.find("stores", "store_id", 5).get("store_name").getAsString();
		assertTrue(screenText(record.getWindow().getDecorView()).contains(storeName));
		// Position 0 of the store list must open store 5.
		stores.performItemClick(null, 0, 0);
		assertEquals(5, nextIntent(BusinessDetailAct.class).getIntExtra("id", -1));

		record.findViewById(R.id.btn_goods).performClick();
		waitUntil("the goods listed", () -> record.mGoodsAdapter.getCount() == 1);
		assertEquals(3, record.mGoodsAdapter.getItem(0).goods_id);
		// The pull-to-refresh list adds header views, so the first goods item sits at position
		// getHeaderViewsCount.
		ListView goods = ((PullToRefreshListView) record.findViewById(R.id.goodslist)).getRefreshableView();
		goods.performItemClick(null, goods.getHeaderViewsCount(), 0);
		assertEquals(3, ((com.mall.szhfree.bean.Goods) nextIntent(GoodsDetailAct.class).getSerializableExtra("goods")).goods_id);
	}

	@Test
	public void storeHistoryPagesOnScrollAndAnEmptyHistorySaysSo() {
		User me = login(newUser());
		synchronized (StubServer.get().store) {
			// Fourteen store views in the store list's order; the one added last, index 13, is
			// expected first, so the history is listed newest first.
			for (int i = 0; i < 14; i++) {
				JsonObject v = new JsonObject();
				v.addProperty("user_id", Integer.parseInt(me.user_id));
				v.addProperty("type", 2);
				v.add("id", StubServer.get().store.list("stores").get(i).getAsJsonObject().get("store_id"));
				StubServer.get().store.add("views", v);
			}
		}
		int latest = StubServer.get().store.list("stores").get(13).getAsJsonObject().get("store_id").getAsInt();
		BrowseRecordAct record = Robolectric.buildActivity(BrowseRecordAct.class).setup().get();
		// The first page holds 10 of the 14 views.
		waitUntil("the first page", () -> record.mBusinessAdapter.getCount() == 10);
		assertEquals(latest, record.mBusinessAdapter.getItem(0).store_id);
		ListView stores = (ListView) record.findViewById(R.id.businesslist);
		// First visible 5, 6 visible, 11 in total reaches the last row (5 + 6 = 11), which must
		// load the next page and bring the list to 14.
		shadowOf(stores).getOnScrollListener().onScroll(stores, 5, 6, 11);
		waitUntil("the second page", () -> record.mBusinessAdapter.getCount() == 14);

		record.findViewById(R.id.btn_goods).performClick();
		// The goods tab with no goods views shows the empty-history text in its loading area.
		waitUntil("no goods viewed", () -> screenText(record.findViewById(R.id.goodsLoading)).contains("您最近没有浏览过任何优惠"));
	}

	// ---- job 4: push messages ----

	@Test
	@LazyApplication(LazyLoad.ON)
	public void pushMessagesArePolledNotifiedAndOpenTheirActivity() throws Exception {
		// A fresh ANDROID_ID makes this device new to the server, so both waiting messages are
		// delivered to it.
		String imei = uniqueDevice();
		ShadowAlarmManager alarms = alarms();
		// The application arms a repeating RTC_WAKEUP alarm at the message interval; firing it
		// runs one poll.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(Constants.MESSAGE_TIME_SPACE, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		waitUntil("two notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);

		List<Integer> opened = new ArrayList<Integer>();
		// Notifications 1 and 2 each open ActivityDetailAct with from set to notification, and
		// their activity ids must come out as 1 and 2 in that order.
		for (int id : new int[] { 1, 2 }) {
			shadowOf(nm).getNotification(id).contentIntent.send();
			Intent tap = nextIntent(ActivityDetailAct.class);
			assertEquals("notification", tap.getStringExtra("from"));
			opened.add(tap.getIntExtra("aac_id", -1));
		}
		assertEquals(List.of(1, 2), opened);
		// The server records one delivery per message for this device.
		assertEquals(2, StubServer.get().store.where("delivered", d -> imei.equals(d.get("imei").getAsString())).size());

		// delivered once: the next poll posts nothing new
		nm.cancelAll();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppTestSupport.settle(500);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	@LazyApplication(LazyLoad.ON)
	public void thePushSwitchStopsPollingAndPowerReArmsTheAlarm() throws Exception {
		String imei = uniqueDevice();
		ShadowAlarmManager alarms = alarms();
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		((CheckBox) more.findViewById(R.id.messageControl)).setChecked(false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Connecting power re-arms exactly one alarm even with the switch off, but its poll must
		// deliver nothing to this device.
		app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		AppTestSupport.settle(100);
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppTestSupport.settle(500);
		assertTrue(StubServer.get().store.where("delivered", d -> imei.equals(d.get("imei").getAsString())).isEmpty());

		((CheckBox) more.findViewById(R.id.messageControl)).setChecked(true);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		waitUntil("the notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
	}

	// ---- job 5: invites ----

	@Test
	public void inviteSharesThroughShareSdkAndWeChat() {
		login(newUser());
		mineTab().gotoInviteFriends();
		TYHInviteFriendActivity invite = next(TYHInviteFriendActivity.class);
		// Sizes before the clicks, since entries from earlier tests may remain; only the entries
		// added by these clicks are checked.
		int shared = OnekeyShare.shared.size(), sent = WXAPIFactory.sent.size();
		invite.findViewById(R.id.class_sinaweibo).performClick();
		assertEquals(shared + 1, OnekeyShare.shared.size());
		assertEquals(SinaWeibo.NAME, OnekeyShare.shared.get(shared).platform);
		invite.findViewById(R.id.class_wechathyq).performClick();
		waitUntil("the WeChat request", () -> WXAPIFactory.sent.size() == sent + 1);
		SendMessageToWX.Req req = WXAPIFactory.sent.get(sent);
		// The moments button sends its request with the timeline scene and a thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void contactsAreMarkedAndCanBeAddedOrInvited() {
		User me = login(newUser());
		// friend is a friend in both directions, waiting has a pending request from me, other is
		// unrelated, and the fourth contact number belongs to no user.
		User friend = newUser(), waiting = newUser(), other = newUser();
		synchronized (StubServer.get().store) {
			pair("friends", me, friend);
			pair("friends", friend, me);
			pair("requests", me, waiting);
		}
		// The rows follow the expected type order; the "+86 " prefix on waiting's number must
		// still match its mobile.
		Contacts.rows = new String[][] { { "A好友", friend.mobile }, { "B等验证", "+86 " + waiting.mobile },
				{ "C可添加", other.mobile }, { "D没注册", "13512345678" } };
		// The provider is registered under the contacts authority, and read permission is granted
		// so that the screen can query it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);

		TYHAddNewHaoyouMenuActivity menu = Robolectric.buildActivity(TYHAddNewHaoyouMenuActivity.class).setup().get();
		menu.findViewById(R.id.addnewhaoyoufromcontactslayout).performClick();
		InviteFriends contacts = next(InviteFriends.class);
		ListView list = (ListView) contacts.findViewById(R.id.list);
		waitUntil("the contacts listed", () -> list.getAdapter().getCount() == 4);
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			types.add(((Friend) list.getAdapter().getItem(i)).type);
		}
		assertEquals(List.of(Friend.TYPE_REGISER_FRIEND, Friend.TYPE_WAIT_VERIFY, Friend.TYPE_REGISER_NO_FRIEND,
				Friend.TYPE_NO_REGISER), types);
		// Lays the list out at 480x800 so its rows exist as children for buttons to read.
		layout(list);
		// null marks a hidden button: only the unrelated user can be added, and only the
		// unregistered number can be invited.
		assertEquals("[null, null, 添加, 邀请]", buttons(list).toString());

		// Adding the unrelated user sends one request to the server and hides that row's button.
		list.getChildAt(2).findViewById(R.id.btnAddFriend).performClick();
		waitUntil("the request sent", () -> "已发送添加好友邀请".equals(ShadowToast.getTextOfLatestToast()));
		layout(list);
		assertEquals("[null, null, null, 邀请]", buttons(list).toString());
		assertEquals(1, StubServer.get().store.where("requests", r -> r.get("uid").getAsString().equals(me.user_id)
				&& r.get("fid").getAsString().equals(other.user_id)).size());

		// Inviting the unregistered number opens an SMS to it with the share_sms_text body.
		list.getChildAt(3).findViewById(R.id.btnAddFriend).performClick();
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13512345678", sms.getDataString());
		assertEquals(contacts.getString(R.string.share_sms_text), sms.getStringExtra("sms_body"));
	}

	// ---- job 6: the other user-centre screens ----

	@Test
	public void favouriteFriendsCircleAndDynamicScreensStartAsWritten() {
		// These screens are only checked to start: favourites stays open, and both web screens
		// load their set addresses.
		assertFalse(Robolectric.buildActivity(FavourateAct.class).setup().get().isFinishing());
		FriendsCircleAct circle = Robolectric.buildActivity(FriendsCircleAct.class).setup().get();
		assertEquals(Constants.FRIENDS_CIRCLE_URL, shadowOf((android.webkit.WebView) circle.findViewById(R.id.webView)).getLastLoadedUrl());
		IntentUtility.toUserDynamic(circle, "1001", "张三");
		UserDynamicAct dynamic = next(UserDynamicAct.class);
		// The dynamic screen appends friend_id to its address and shows the friend's name.
		assertEquals(Constants.DYNAMIC_URL + "&friend_id=1001",
				shadowOf((android.webkit.WebView) dynamic.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(screenText(dynamic.getWindow().getDecorView()).contains("张三"));
	}

	// ---- helpers ----

	/** The phone's contacts (the device's contacts provider): name and number rows. */
	public static class Contacts extends ContentProvider {
		static String[][] rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Measures and lays out at exactly 480x800 so that a list creates its row views.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/**
	 * Text of each row's add button, or null when the button is not VISIBLE; only the rows
	 * currently laid out are covered.
	 */
	private static List<String> buttons(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView b = (TextView) list.getChildAt(i).findViewById(R.id.btnAddFriend);
			out.add(b.getVisibility() == View.VISIBLE ? b.getText().toString() : null);
		}
		return out;
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
	}

	/** A device id of its own, so the broadcasts are new to it. */
	private static String uniqueDevice() {
		String imei = "dev" + System.nanoTime();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, imei);
		return imei;
	}

	/**
	 * Unlike the QR test's helper, started activities are not cleared, so a next call after this
	 * one can also see anything the main screen started.
	 */
	private static MineAct mineTab() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		return (MineAct) main.getLocalActivityManager().getActivity(MineAct.class.getName());
	}

	/** A user of this test alone, in the server's store. */
	private static User newUser() {
		User u = new User();
		synchronized (StubServer.get().store) {
			int id = StubServer.get().store.nextId("users", "user_id");
			u.user_id = String.valueOf(id);
			u.mobile = String.format("137%08d", id);
			u.real_name = "用户" + id;
			JsonObject o = new JsonObject();
			o.addProperty("user_id", u.user_id);
			o.addProperty("mobile", u.mobile);
			o.addProperty("password", "123456");
			o.addProperty("real_name", u.real_name);
			o.addProperty("portrait", "/img/user" + id + ".png");
			o.addProperty("role", 1);
			StubServer.get().store.add("users", o);
		}
		return u;
	}

	/**
	 * Sets the user directly; nothing is sent to the server, so only the fields newUser filled in
	 * are known.
	 */
	private static User login(User u) {
		AppContext.user = u;
		return u;
	}

	/**
	 * Stores uid and fid as numbers; callers hold the store's lock around it.
	 */
	private static void pair(String list, User from, User to) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", Integer.parseInt(from.user_id));
		o.addProperty("fid", Integer.parseInt(to.user_id));
		StubServer.get().store.add(list, o);
	}

	/**
	 * Counts this user's views of the given type under the store's lock; type 2 is a store view
	 * and type 1 a goods view.
	 */
	private static int views(User u, int type) {
		synchronized (StubServer.get().store) {
			return StubServer.get().store.where("views", v -> v.get("user_id").getAsString().equals(u.user_id)
					&& v.get("type").getAsInt() == type).size();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds n copies of s, for example 520 copies to go past the feedback limit.
	 */
	private static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
