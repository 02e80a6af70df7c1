/*
 * Drives the app's social screens end to end under Robolectric against an in-process stub server.
 * Each test seeds users, friendships, requests, follows and posts straight into the server's
 * store, logs in through the real login screen, then clicks through activities and waits until the
 * store or the screen changes. The seeding helpers and the has check all take the store's monitor,
 * because the app's own requests reach that same store while a test is running. The screen helpers
 * open screens the way the app does and read rows and text as the user would see them. The login
 * looks up the user's mobile in the store, so users must be seeded before login is called.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.next;
import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.haoyouquan.activity.TYHBusinessHomeActivity;
import com.mall.szhfree.haoyouquan.activity.TYHBusinessInformationActivity;
import com.mall.szhfree.haoyouquan.activity.TYHFriendsHomeActivity;
import com.mall.szhfree.haoyouquan.activity.TYHFriendsInformationActivity;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.haoyouquan.activity.TYHIMChatActivity;
import com.mall.szhfree.haoyouquan.activity.TYHIMGroupSendActivity;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.refactor.view.HTFillListView;
import com.mall.szhfree.refactor.view.ImageShower;
import com.huyi.zxing.CaptureActivity;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.usercenter.InviteFriends;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.usercenter.MyFriendsListAct;
import com.mall.szhfree.usercenter.TYHMyFriendsList;
import com.mall.szhfree.usercenter.sortfriends.SideBar;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.wode.activity.TYHAddNewHaoyouMenuActivity;
import com.mall.szhfree.wode.activity.TYHEditNoteName;
import com.mall.szhfree.wode.activity.TYHFansActivity;
import com.mall.szhfree.wode.activity.TYHNewhaoyouActivity;
import com.mall.szhfree.wode.activity.TYHSearchFriendFromWebActivity;
import com.mall.szhfree.wode.activity.TYHWodeGuanZhuShangQuanActivity;
import com.mall.szhfree.wode.activity.TYHWoguanzhudeshangjiaActivity;

import stubserver.StubServer;

/** Profiles, friends, fans and follows: one test per job, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends AppTestBase {

	/** A person's profile: add friend, edit the remark, open the timeline; a business: follow and unfollow; the official account: message. */
	@Test
	public void profileAddsFriendFollowsEditsRemarkAndOpensChatAndTimeline() {
		// Ids come from the store's counter in call order; role 1 makes a person and role 2 a
		// business that newUser gives its own store record.
		String me = newUser("甲", 1), friend = newUser("乙", 1), stranger = newUser("丙", 1), shop = newUser("丁店", 2);
		// befriend writes the pair in both directions, which is what the screens read as a
		// friendship.
		befriend(me, friend);
		// A remark is keyed by its owner and the friend it names; add stores the digit-only ids as
		// numbers.
		add("remarks", "ownerid", me, "userid", friend, "remark", "老乙");
		login(me);

		// profile returns only after the name field is filled, so the asserts below see loaded
		// data.
		TYHInformationActivity profile = profile(stranger);
		assertTrue(shows(profile, "个人资料"));
		profile.findViewById(R.id.iv_head).performClick();
		// newUser gives every user the same portrait path, so the tapped head must pass that path
		// to the image viewer.
		assertTrue(nextIntent(ImageShower.class).getSerializableExtra("picUrls").toString().contains("/img/user1001.png"));
		// The stranger's chat client connects before the request is sent, so that it is already
		// listening when the push arrives.
		ImClient strangersPhone = new ImClient(stranger);
		profile.findViewById(R.id.btn_smsfriend).performClick();
		// The request shows up first as a store record and then as the button's pending text.
		waitUntil("the friend request", () -> has("requests", "uid", me, "fid", stranger));
		waitUntil("the pending button", () -> "等待验证".equals(text(profile, R.id.btn_smsfriend)));
		// The push to the stranger carries type code 51 and the sender's id.
		JsonObject told = strangersPhone.next();
		assertEquals("51", str(told, "t"));
		assertEquals(me, str(told, "s"));
		// Closes the stranger's socket once its single push has been read.
		strangersPhone.ws.abort();

		TYHInformationActivity business = profile(shop);
		assertTrue(shows(business, "商家资料"));
		// No follows are seeded for the shop, so its fan count starts at 0.
		assertEquals("0", text(business, R.id.tv_fensinum));
		// The same button toggles: the first click follows and the second unfollows, and each time
		// both the store and the fan count must follow.
		business.findViewById(R.id.btn_guanzhu).performClick();
		waitUntil("the follow", () -> has("follows", "uid", me, "sid", shop));
		waitUntil("one fan", () -> "1".equals(text(business, R.id.tv_fensinum)));
		business.findViewById(R.id.btn_guanzhu).performClick();
		waitUntil("the unfollow", () -> !has("follows", "uid", me, "sid", shop));
		waitUntil("no fan", () -> "0".equals(text(business, R.id.tv_fensinum)));

		// User id 1 opens the official account's profile, whose button opens a chat straight away
		// instead of sending a request.
		TYHInformationActivity official = profile("1");
		assertTrue(shows(official, "泰优惠资料"));
		official.findViewById(R.id.btn_smsfriend).performClick();
		assertEquals("1", nextIntent(TYHIMChatActivity.class).getStringExtra("friendid"));

		TYHInformationActivity mine = profile(friend);
		// The remark takes the name field, and the real name moves to the nickname line with its
		// prefix.
		assertEquals("老乙", text(mine, R.id.tv_note_name));
		assertEquals("昵称：乙", text(mine, R.id.tv_name));
		mine.findViewById(R.id.ll_notename).performClick();
		TYHEditNoteName editor = next(TYHEditNoteName.class);
		// The remark arrives asynchronously, so the test waits for it before typing the new one.
		waitUntil("the remark to edit", () -> "老乙".equals(editor.editName.getText().toString()));
		editor.editName.setText("乙哥");
		editor.findViewById(R.id.btnRight2).performClick();
		waitUntil("the new remark", () -> has("remarks", "ownerid", me, "userid", friend, "remark", "乙哥"));
		// Saving closes the editor once the server has accepted the remark.
		waitUntil("the editor to close", editor::isFinishing);

		mine.findViewById(R.id.rl_business).performClick();
		Intent timeline = nextIntent(TYHFriendsHomeActivity.class);
		// The person's timeline is opened with the profile data in the businessfriendInfo extra.
		assertTrue(timeline.getExtras().containsKey("businessfriendInfo"));

		// The older screens are opened directly with the extras they read: friend_id for a person
		// and mStore_id for a business.
		Intent older = new Intent(RuntimeEnvironment.getApplication(), TYHFriendsInformationActivity.class).putExtra("friend_id", stranger);
		TYHFriendsInformationActivity person = Robolectric.buildActivity(TYHFriendsInformationActivity.class, older).setup().get();
		waitUntil("the older person profile", () -> "丙".equals(text(person, R.id.tv_name)));
		// The request sent earlier in this test is still pending, so the older screen also shows
		// the waiting text.
		assertEquals("等待验证", text(person, R.id.btn_addfriend));
		older = new Intent(RuntimeEnvironment.getApplication(), TYHBusinessInformationActivity.class).putExtra("mStore_id", shop);
		TYHBusinessInformationActivity store = Robolectric.buildActivity(TYHBusinessInformationActivity.class, older).setup().get();
		waitUntil("the older business profile", () -> "丁店".equals(text(store, R.id.tv_name)));
		// The follow and unfollow above leave the older business screen at 0 fans as well.
		assertEquals("0", text(store, R.id.tv_fensinum));
	}

	/** Timelines: a person's posts by day with the next page on pull-up, a business's with its fans. */
	@Test
	public void timelinesListThePostsByDayAndPageOn() {
		String me = newUser("甲", 1), friend = newUser("乙", 1), shop = newUser("丁店", 2);
		long now = System.currentTimeMillis();
		// Twelve posts spaced 5 hours apart: post 0 is now and post 11 is 55 hours back, so the
		// first row falls on today.
		for (int i = 0; i < 12; i++) {
			post(friend, "乙的第" + i + "条", now - i * 3600000L * 5);
		}
		post(shop, "新店开张", now);
		// The friend's follow gives the shop its single fan, checked on the shop's timeline.
		add("follows", "uid", friend, "sid", shop);
		login(me);

		profile(friend).findViewById(R.id.rl_business).performClick();
		TYHFriendsHomeActivity home = next(TYHFriendsHomeActivity.class);
		HTFillListView posts = (HTFillListView) home.findViewById(R.id.fakelistview_ll);
		// The first page stops at 10 rows, which leaves 2 posts for the pull-up.
		waitUntil("the first page", () -> AppTestSupport.rows(posts) == 10);
		assertEquals("乙", home.getTitle().toString());
		// Row 0 is rendered fresh from the adapter, so its text reflects the newest post and its
		// day label.
		View first = posts.getAdapter().getView(0, null, posts);
		assertTrue(screenText(first).contains("乙的第0条"));
		assertTrue(screenText(first).contains("今天"));
		// Pulling past the end asks for the next page, which adds the remaining 2 rows.
		pullUp((PullToRefreshBase<?>) home.findViewById(R.id.pull_refresh_scrollview));
		waitUntil("the next page", () -> AppTestSupport.rows(posts) == 12);

		TYHInformationActivity business = profile(shop);
		business.findViewById(R.id.rl_business).performClick();
		TYHBusinessHomeActivity shopHome = next(TYHBusinessHomeActivity.class);
		HTFillListView shopPosts = (HTFillListView) shopHome.findViewById(R.id.fakelistview_ll);
		waitUntil("the shop's post", () -> AppTestSupport.rows(shopPosts) == 1);
		// The shop's top fan count is the friend's follow seeded above.
		assertEquals("1", text(shopHome, R.id.tv_top_fensinum));
		// Tapping the fans area opens the fans list for this business's user id.
		shopHome.findViewById(R.id.LL_tmp).performClick();
		assertEquals(shop, nextIntent(TYHFansActivity.class).getStringExtra("businessUserId"));
	}

	/** The older profile screens open the same timelines: the friend's posts under the friend's name, the business's posts. */
	@Test
	public void olderProfilesOpenTheTimelineOfTheirUser() {
		String me = newUser("甲", 1), friend = newUser("乙", 1), shop = newUser("丁店", 2);
		post(friend, "乙的近况", System.currentTimeMillis());
		post(shop, "新店开张", System.currentTimeMillis());
		// Being friends turns the older screen's button into the message text, which the wait
		// below relies on to know the data has loaded.
		befriend(me, friend);
		login(me);

		Intent older = new Intent(RuntimeEnvironment.getApplication(), TYHFriendsInformationActivity.class).putExtra("friend_id", friend);
		TYHFriendsInformationActivity person = Robolectric.buildActivity(TYHFriendsInformationActivity.class, older).setup().get();
		waitUntil("the older person profile", () -> "发送消息".equals(text(person, R.id.btn_addfriend)));
		person.findViewById(R.id.rl_business).performClick();
		TYHFriendsHomeActivity home = next(TYHFriendsHomeActivity.class);
		HTFillListView posts = (HTFillListView) home.findViewById(R.id.fakelistview_ll);
		waitUntil("the friend's post", () -> AppTestSupport.rows(posts) == 1);
		// The timeline is titled with the friend's name, not the viewer's.
		assertEquals("乙", home.getTitle().toString());
		assertTrue(screenText(posts.getAdapter().getView(0, null, posts)).contains("乙的近况"));

		older = new Intent(RuntimeEnvironment.getApplication(), TYHBusinessInformationActivity.class).putExtra("mStore_id", shop);
		TYHBusinessInformationActivity store = Robolectric.buildActivity(TYHBusinessInformationActivity.class, older).setup().get();
		waitUntil("the older business profile", () -> "丁店".equals(text(store, R.id.tv_name)));
		store.findViewById(R.id.rl_business).performClick();
		TYHBusinessHomeActivity shopHome = next(TYHBusinessHomeActivity.class);
		HTFillListView shopPosts = (HTFillListView) shopHome.findViewById(R.id.fakelistview_ll);
		waitUntil("the shop's post", () -> AppTestSupport.rows(shopPosts) == 1);
		assertTrue(screenText(shopPosts.getAdapter().getView(0, null, shopPosts)).contains("新店开张"));
	}

	/** My friends A-Z with the letter bar, remove one, the cached list when the request fails; a business gets its fans view. */
	@Test
	public void friendsListSortsRemovesAndFallsBackToTheCachedList() {
		// newUser stores first_letter Z for everyone, yet the rows below show A and Y, so the
		// letters shown are not taken from that seeded field.
		String me = newUser("甲", 1), yi = newUser("乙", 1), a = newUser("阿三", 1), shop = newUser("丁店", 2);
		befriend(me, yi);
		befriend(me, a);
		// The follow only matters at the end, when the shop sees one fan.
		add("follows", "uid", me, "sid", shop);
		login(me);

		TYHMyFriendsList list = friendsList();
		ListView rows = (ListView) list.findViewById(R.id.lv_country);
		waitUntil("the friends", () -> AppTestSupport.rows(rows) == 2);
		assertEquals("我的好友（2）", list.getTitle().toString());
		assertEquals("A阿三", rowText(rows, 0));
		assertEquals("Y乙", rowText(rows, 1));
		SideBar bar = (SideBar) list.findViewById(R.id.sidrbar);
		// Aims at the middle of slot 24, counted from 0, of a bar split into 27 equal slots, which
		// is where the assertion expects Y.
		float y = bar.getHeight() * 24.5f / 27;
		// Pressing the bar shows the chosen letter in the dialog view; the ACTION_UP below ends
		// the touch.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Y", text(list, R.id.dialog));
		assertEquals(View.VISIBLE, list.findViewById(R.id.dialog).getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));

		// The listener is called directly for row 1, which is 乙 after the A-Z sort; in this dialog
		// the cancle button is the one that removes the friend.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		((FreeDialog) ShadowDialog.getLatestDialog()).cancle.performClick();
		// Removal must drop both directed records, not only the viewer's side.
		waitUntil("the removal", () -> !has("friends", "uid", me, "fid", yi) && !has("friends", "uid", yi, "fid", me));
		waitUntil("the list without 乙", () -> AppTestSupport.rows(rows) == 1);
		assertEquals("我的好友（1）", list.getTitle().toString());

		StubServer.Api friends = stub().methods.put("core.user.friends", r -> StubServer.fail("服务器忙"));
		try {
			TYHMyFriendsList cached = friendsList();
			// The failed request still leaves a title, and its count of 1 comes from the list kept
			// after the successful load above.
			waitUntil("the cached list", () -> cached.getTitle().toString().startsWith("我的好友"));
			assertEquals("我的好友（1）", cached.getTitle().toString());
			assertEquals(1, AppTestSupport.rows((ListView) cached.findViewById(R.id.lv_country)));
		} finally {
			stub().methods.put("core.user.friends", friends);
		}

		// Logged in as the business, the same screen turns into the fans view, titled 粉丝 and
		// counting the one follow.
		login(shop);
		TYHMyFriendsList fans = friendsList();
		waitUntil("the fans counts", () -> "我的粉丝（1）".equals(text(fans, R.id.tv_friend)));
		assertEquals("粉丝", fans.getTitle().toString());
		assertEquals("关注商家（0）", text(fans, R.id.tv_business));
	}

	/** New friends: the requests listed, add makes the pair friends, a long press ignores one. */
	@Test
	public void newFriendsAcceptsAndIgnoresRequests() {
		String me = newUser("甲", 1), wu = newUser("戊", 1), ji = newUser("己", 1);
		// Two requests to me, from 戊 and 己.
		add("requests", "uid", wu, "fid", me);
		add("requests", "uid", ji, "fid", me);
		login(me);

		TYHMyFriendsList list = friendsList();
		// The red dot on the new-friends row shows that requests are pending.
		waitUntil("the red dot", () -> list.findViewById(R.id.name_tip).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.act_friendlist_headerview_rl_newhaoyou).performClick();
		TYHNewhaoyouActivity requests = next(TYHNewhaoyouActivity.class);
		ListView rows = (ListView) requests.findViewById(R.id.act_newhaoyou_pulllistview);
		waitUntil("the requests", () -> AppTestSupport.rows(rows) == 2);
		// Row 0 is 己's request, so 戊's is row 1.
		assertEquals("己请求添加你为好友添加", rowText(rows, 0));

		// A freshly rendered row's add button accepts the request at position 1, which is 戊.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.cell_newhaoyou_tv_add).performClick();
		waitUntil("the friendship", () -> has("friends", "uid", me, "fid", wu) && has("friends", "uid", wu, "fid", me));
		waitUntil("the list without 戊", () -> AppTestSupport.rows(rows) == 1);
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());

		// A long press on the remaining row offers ignore, confirmed with the confim button.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		FreeDialog ignore = (FreeDialog) ShadowDialog.getLatestDialog();
		assertEquals("忽略", ignore.confim.getText().toString());
		ignore.confim.performClick();
		waitUntil("the request ignored", () -> !has("requests", "uid", ji, "fid", me));
		waitUntil("no more requests", () -> shows(requests, "暂无新的好友"));
		// Ignoring only deletes the request; it never makes the pair friends.
		assertFalse(has("friends", "uid", me, "fid", ji));

		TYHMyFriendsList after = friendsList();
		waitUntil("the new friend listed", () -> AppTestSupport.rows((ListView) after.findViewById(R.id.lv_country)) == 1);
		assertEquals("W戊", rowText((ListView) after.findViewById(R.id.lv_country), 0));
		// With no requests left, a fresh list hides the red dot.
		assertEquals(View.GONE, after.findViewById(R.id.name_tip).getVisibility());
	}

	/** Find: the add-friend menu's three ways, then the search of users and shops opening their profiles. */
	@Test
	public void addFriendMenuAndSearchFindUsersAndShops() {
		// Both the person and the shop contain 庚, so one search finds one of each.
		String me = newUser("甲", 1), geng = newUser("庚七", 1), shop = newUser("庚记火锅", 2);
		login(me);

		TYHMyFriendsList list = friendsList();
		// The menu's three rows each start a different screen, and nextIntent fails if the class
		// started is not the one expected.
		list.findViewById(R.id.btnRight2).performClick();
		TYHAddNewHaoyouMenuActivity menu = next(TYHAddNewHaoyouMenuActivity.class);
		menu.findViewById(R.id.shaoyishaoLayout).performClick();
		nextIntent(CaptureActivity.class);
		menu.findViewById(R.id.addnewhaoyoufromcontactslayout).performClick();
		nextIntent(InviteFriends.class);
		menu.findViewById(R.id.chazhaoshangjialayout).performClick();
		assertEquals(BusinessListAct.ACTION_SEARCH, nextIntent(BusinessListAct.class).getIntExtra(BusinessListAct.ACTION, -1));

		list.findViewById(R.id.filter_edit).performClick();
		TYHSearchFriendFromWebActivity search = next(TYHSearchFriendFromWebActivity.class);
		EditText box = (EditText) search.findViewById(R.id.act_searchfriednfromweb_et_searchbox);
		ListView results = (ListView) search.findViewById(R.id.act_searchfriednfromweb_lv_listview);
		// Results come grouped under heading rows 好友 and 商家, so two hits make four rows.
		box.setText("庚");
		waitUntil("the users and shops", () -> AppTestSupport.rows(results) == 4);
		assertEquals("好友", rowText(results, 0));
		assertEquals("庚七", rowText(results, 1));
		assertEquals("商家", rowText(results, 2));
		assertEquals("庚记火锅", rowText(results, 3));
		// A shop result opens the same profile screen as a person, keyed by the shop's user id.
		results.getAdapter().getView(3, null, results).findViewById(R.id.rl_layout).performClick();
		assertEquals(shop, nextIntent(TYHInformationActivity.class).getStringExtra("friend_id"));
		results.getAdapter().getView(1, null, results).findViewById(R.id.rl_layout).performClick();
		assertEquals(geng, nextIntent(TYHInformationActivity.class).getStringExtra("friend_id"));

		// Clearing the box does not clear the list: after a 300 ms settle the four rows are still
		// there.
		box.setText("");
		AppTestSupport.settle(300);
		assertEquals(4, AppTestSupport.rows(results));
		// A query with no match shows the tip and hides the list.
		box.setText("庚无此人");
		waitUntil("the not-found tip", () -> search.findViewById(R.id.tv_searchfriend_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
	}

	/** Fans: the list with its count, a group message with text and a photo (once a day), remove a fan; a visitor sees them from the store page. */
	@Test
	public void fansGetAGroupMessageOnceADayAndCanBeRemoved() throws Exception {
		String shop = newUser("丁店", 2), ren = newUser("壬", 1), gui = newUser("癸", 1);
		add("follows", "uid", ren, "sid", shop);
		add("follows", "uid", gui, "sid", shop);
		login(shop);

		TYHMyFriendsList list = friendsList();
		// For a business the header row that opens new friends for a person opens the fans list
		// instead.
		list.findViewById(R.id.act_friendlist_headerview_rl_newhaoyou).performClick();
		TYHFansActivity fans = next(TYHFansActivity.class);
		waitUntil("the fans", () -> "我的粉丝（2）".equals(fans.getTitle().toString()));
		assertEquals(2, AppTestSupport.rows(fans.list_fans.getRefreshableView()));
		// The right button first shows the picking bar, and all_fans picks every fan for the group
		// message.
		fans.findViewById(R.id.btnRight2).performClick();
		waitUntil("the picking bar", () -> fans.myfans_root.getVisibility() == View.VISIBLE);
		fans.all_fans.performClick();
		TYHIMGroupSendActivity send = next(TYHIMGroupSendActivity.class);
		assertEquals("全部粉丝等2人", text(send, R.id.fans_names_tv));
		// The photo area's first child holds the photo slots; slot 0 opens the pick dialog.
		ViewGroup photos = (ViewGroup) ((ViewGroup) send.findViewById(R.id.group_send_photoarea)).getChildAt(0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photos.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_pick_photo_gallery).performClick();
		// The gallery pick was started for a result, so the test answers it with a JPEG file
		// written to the cache.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		// The counter reads 1 of 6 once the picked photo has been uploaded.
		waitUntil("the photo uploaded", () -> text(send, R.id.pics_info_tv).equals("添加图片 1/6"));
		((EditText) send.findViewById(R.id.group_send_content_et)).setText("本周会员日全场八折");
		// Sending needs the chat connection, so the test waits until its manager exists before
		// pressing send.
		waitUntil("the chat connection", () -> ((AppContext) send.getApplication()).getmChatSocketManager() != null);
		send.findViewById(R.id.btnRight2).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Each fan must receive two messages: the text as type 0 and the photo as type 1.
		for (String fan : new String[] { ren, gui }) {
			waitUntil("the text for " + fan, () -> has("messages", "from", shop, "to", fan, "type", "0", "content", "本周会员日全场八折"));
			waitUntil("the photo for " + fan, () -> has("messages", "from", shop, "to", fan, "type", "1"));
		}

		// The two presses reopen the group send on the same day, which ends in the daily-limit
		// toast.
		fans.findViewById(R.id.btnRight2).performClick();
		fans.findViewById(R.id.btnRight2).performClick();
		waitUntil("the daily limit", () -> "每日只能群发一次信息".equals(ShadowToast.getTextOfLatestToast()));

		ListView rows = fans.list_fans.getRefreshableView();
		// The long press acts on a laid-out child row, so the test waits until both rows are on
		// screen; row 1 is 壬.
		waitUntil("the rows laid out", () -> rows.getChildCount() == 2);
		assertTrue(screenText(rows.getChildAt(1)).contains("壬"));
		// In this dialog too the cancle button confirms the removal.
		rows.getChildAt(1).performLongClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).cancle.performClick();
		waitUntil("the fan removed", () -> !has("follows", "uid", ren, "sid", shop));
		waitUntil("one fan left", () -> "我的粉丝（1）".equals(fans.getTitle().toString()));

		login(gui);
		// A visitor opens the store page by the numeric store id that newUser linked to the shop's
		// user.
		Intent store = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailAct.class).putExtra("id", Integer.parseInt(str(user(shop), "store_id")));
		BusinessDetailAct page = Robolectric.buildActivity(BusinessDetailAct.class, store).setup().get();
		// The page's count shows the single fan left after the removal above.
		waitUntil("the store's fans", () -> "粉丝：1".equals(page.business_fans_counts.getText().toString()));
		page.business_fans_counts.performClick();
		TYHFansActivity visitor = next(TYHFansActivity.class);
		waitUntil("the store's fans list", () -> "粉丝（1）".equals(visitor.getTitle().toString()));
		// A visitor's fans list hides the group-send button.
		assertEquals(View.GONE, visitor.findViewById(R.id.btnRight2).getVisibility());
	}

	/** Follows: my followed businesses (unfollowed from the store page), and the zone settings by city with the pinyin filter, whose zones feed the my-zones tab. */
	@Test
	public void followedBusinessesAndZoneSettingsFeedMyZones() {
		String me = newUser("甲", 1), shop = newUser("丁店", 2), other = newUser("乙", 1);
		add("follows", "uid", me, "sid", shop);
		// The post needs a zids array, which add cannot store, so it is attached to the stored
		// record afterwards under the same lock.
		synchronized (stub().store) {
			add("actions", "cid", stub().store.nextId("actions", "cid"), "type", 1, "uid", other, "id", other, "content",
					"车公庙的新店", "site", "sz");
			// Zone 2 is the zone whose posts should reach the my-zones tab once it is followed
			// below.
			stub().store.where("actions", a -> str(a, "content").equals("车公庙的新店")).get(0).add("zids", JsonParser.parseString("[2]"));
		}
		login(me);

		friendsList().findViewById(R.id.act_friendlist_headerview_rl_newshangjia).performClick();
		TYHWoguanzhudeshangjiaActivity followed = next(TYHWoguanzhudeshangjiaActivity.class);
		ListView shops = ((PullToRefreshListView) followed.findViewById(R.id.pulltofreshlistview)).getRefreshableView();
		waitUntil("the followed business", () -> shops.getChildCount() == 1);
		// The row's lines joined: the shop's name and its follower count.
		assertEquals("丁店1人关注", screenText(shops.getChildAt(0)).replace("\n", ""));
		// List positions count the header views, so the first shop sits after them.
		shops.performItemClick(shops.getChildAt(0), shops.getHeaderViewsCount(), 0);
		BusinessDetailAct page = next(BusinessDetailAct.class);
		waitUntil("the follow state", () -> "已关注".equals(page.business_fans_follow.getText().toString()));
		page.business_fans_follow.performClick();
		waitUntil("the unfollow", () -> !has("follows", "uid", me, "sid", shop));
		// Unfollowing from the store page also empties the followed-businesses list.
		waitUntil("the list emptied", () -> shows(followed, "暂无关注商家"));

		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		AppContext app = (AppContext) main.getApplication();
		// The zone settings read the app's city and zone data, so the test waits until it has been
		// loaded.
		waitUntil("my followed zones", () -> app.mAllZoneCityEntity != null);
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		// The mine tab runs MineAct as an embedded activity, looked up by its class name.
		main.getLocalActivityManager().getActivity(MineAct.class.getName()).findViewById(R.id.guanzhushangquanshezhiLayout).performClick();
		TYHWodeGuanZhuShangQuanActivity zones = next(TYHWodeGuanZhuShangQuanActivity.class);
		ListView districts = (ListView) zones.findViewById(R.id.citylistview), quans = (ListView) zones.findViewById(R.id.quanlistview);
		assertEquals("深圳", text(zones, R.id.tv_title));
		// getChildCount counts only laid-out rows, so the wait covers both loading and layout.
		waitUntil("the districts and zones", () -> districts.getChildCount() == 3 && quans.getChildCount() == 4);
		assertEquals("福田区", rowText(districts, 0));
		// Ticking 车公庙 follows zone 2 and ticking 梅林 follows zone 4.
		zoneTick(quans, "车公庙").performClick();
		waitUntil("the zone followed", () -> has("zonefollows", "uid", me, "zid", 2));
		zoneTick(quans, "梅林").performClick();
		waitUntil("the second zone followed", () -> has("zonefollows", "uid", me, "zid", 4));
		// A district's label gains the count of its followed zones: 2 here, then 1 after 梅林 is
		// unticked.
		waitUntil("two followed in 福田区", () -> rowText(districts, 0).equals("福田区2"));
		zoneTick(quans, "梅林").performClick();
		waitUntil("the zone unfollowed", () -> !has("zonefollows", "uid", me, "zid", 4));
		waitUntil("one followed in 福田区", () -> rowText(districts, 0).equals("福田区1"));

		((EditText) zones.findViewById(R.id.filter_edit)).setText("gw");
		assertEquals(1, AppTestSupport.rows(quans));
		assertEquals("购物公园", rowText(quans, 0));
		((EditText) zones.findViewById(R.id.filter_edit)).setText("");
		// The title opens a city popup, and cityTag looks through the popup's content views for
		// the city name.
		zones.findViewById(R.id.tv_title).performClick();
		cityTag(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "唐山").performClick();
		assertEquals("唐山", text(zones, R.id.tv_title));
		// Choosing another city replaces the districts, so the first row is no longer 福田区.
		waitUntil("the city's zones", () -> !rowText(districts, 0).startsWith("福田区"));

		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_mine);
		TYHHaoyouquanActivity2 circle = (TYHHaoyouquanActivity2) main.getLocalActivityManager().getActivity(TYHHaoyouquanActivity2.class.getName());
		// The circle tab's second fragment holds the my-zones list, and its view exists only once
		// that fragment has been created.
		waitUntil("the my-zones page", () -> circle.getSupportFragmentManager().getFragments().size() > 1
				&& circle.getSupportFragmentManager().getFragments().get(1).getView() != null);
		circle.mMyShangquanBtn.performClick();
		ListView feed = ((PullToRefreshListView) circle.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.fragment_guanzhushangquan_ptrlv_listview)).getRefreshableView();
		// Zone 2 is still followed, so the feed shows the post seeded into it.
		waitUntil("the followed zone's posts", () -> AppTestSupport.rows(feed) > 0);
		assertTrue(screenText(feed.getAdapter().getView(0, null, feed)).contains("车公庙的新店"));
	}

	// ---- the rules the jobs rest on ----

	/** The profile's button follows the relation: pending waits, a friend chats, a business viewer only chats. */
	@Test
	public void profileButtonFollowsTheRelation() {
		String me = newUser("甲", 1), asked = newUser("子", 1), friend = newUser("丑", 1), shop = newUser("丁店", 2);
		// One pending request and one friend give the two states checked below.
		add("requests", "uid", me, "fid", asked);
		befriend(me, friend);
		login(me);

		TYHInformationActivity pending = profile(asked);
		assertEquals("等待验证", text(pending, R.id.btn_smsfriend));
		pending.findViewById(R.id.btn_smsfriend).performClick();
		// A press on the pending button starts no activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TYHInformationActivity mine = profile(friend);
		assertEquals("发送消息", text(mine, R.id.btn_smsfriend));
		mine.findViewById(R.id.btn_smsfriend).performClick();
		assertEquals(friend, nextIntent(TYHIMChatActivity.class).getStringExtra("friendid"));

		// As a business, even a user with no relation gets the message button, and pressing it
		// sends no friend request.
		login(shop);
		TYHInformationActivity person = profile(asked);
		assertEquals("发送消息", text(person, R.id.btn_smsfriend));
		person.findViewById(R.id.btn_smsfriend).performClick();
		assertEquals(asked, nextIntent(TYHIMChatActivity.class).getStringExtra("friendid"));
		assertFalse(has("requests", "uid", shop, "fid", asked));
	}

	/** A blank remark clears it: the profile and the friends list show the real name again. */
	@Test
	public void blankRemarkRestoresTheRealName() {
		String me = newUser("甲", 1), friend = newUser("寅", 1);
		befriend(me, friend);
		add("remarks", "ownerid", me, "userid", friend, "remark", "老寅");
		login(me);

		TYHInformationActivity profile = profile(friend);
		profile.findViewById(R.id.ll_notename).performClick();
		TYHEditNoteName editor = next(TYHEditNoteName.class);
		waitUntil("the remark to edit", () -> "老寅".equals(editor.editName.getText().toString()));
		// Clearing the field and then typing only spaces both count as blank, so saving deletes
		// the remark.
		editor.tv_clear.performClick();
		editor.editName.setText("  ");
		editor.findViewById(R.id.btnRight2).performClick();
		waitUntil("the remark cleared", () -> !has("remarks", "ownerid", me, "userid", friend));
		TYHInformationActivity again = profile(friend);
		assertEquals("寅", text(again, R.id.tv_note_name));
		// Without a remark the name field shows the real name again and the remark row is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.ll_notename).getVisibility());
		ListView rows = (ListView) friendsList().findViewById(R.id.lv_country);
		waitUntil("the friend", () -> AppTestSupport.rows(rows) == 1);
		// The friends list also falls back to the real name, with its letter Y.
		assertEquals("Y寅", rowText(rows, 0));
	}

	/** The old friends list, whose rows sit under a header: a tap opens and a long press deletes the touched friend. */
	@Test
	public void oldFriendsListActsOnTheTouchedFriend() {
		String me = newUser("甲", 1), a = newUser("阿三", 1), yi = newUser("乙", 1);
		// Unlike the new list, the old one reads the stored first_letter, so A and Y are set on
		// the records here.
		user(a).addProperty("first_letter", "A");
		user(yi).addProperty("first_letter", "Y");
		befriend(me, a);
		befriend(me, yi);
		login(me);

		MyFriendsListAct old = Robolectric.buildActivity(MyFriendsListAct.class).setup().get();
		// Two friends make five rows: 阿三 sits at 2 and 乙 at 4, and the other three rows are not
		// friends.
		waitUntil("the friends", () -> AppTestSupport.rows(old.friendListView) == 5);
		assertEquals("我的好友(2)", old.getTitle().toString());
		assertEquals("乙", rowText(old.friendListView, 4));
		// The view passed is null, so the click handler must find the friend from the position
		// alone.
		old.friendListView.performItemClick(null, 4, 4);
		assertEquals(yi, nextIntent(TYHInformationActivity.class).getStringExtra("friend_id"));
		// The long-press listener returns true, and in this list's dialog it is confim that
		// deletes.
		assertTrue(old.friendListView.getOnItemLongClickListener().onItemLongClick(old.friendListView, null, 2, 2));
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		waitUntil("阿三 deleted", () -> !has("friends", "uid", me, "fid", a));
		// Only the pressed friend is deleted; the other stays.
		assertTrue(has("friends", "uid", me, "fid", yi));
		waitUntil("the row gone", () -> AppTestSupport.rows(old.friendListView) == 4);
	}

	/** A visitor's view of a business's fans: a friend gets a message button, anyone else an add button that sends a request. */
	@Test
	public void fansRowsOfferMessageToFriendsAndAddToOthers() {
		String me = newUser("甲", 1), friend = newUser("卯", 1), other = newUser("辰", 1), shop = newUser("丁店", 2);
		befriend(me, friend);
		add("follows", "uid", other, "sid", shop);
		add("follows", "uid", friend, "sid", shop);
		// The viewer is a fan too and is listed first, with no button text.
		add("follows", "uid", me, "sid", shop);
		login(me);

		profile(shop).findViewById(R.id.perinfo_ll).performClick();
		TYHFansActivity fans = next(TYHFansActivity.class);
		ListView rows = fans.list_fans.getRefreshableView();
		waitUntil("the fans", () -> AppTestSupport.rows(rows) == 3);
		assertEquals("粉丝（3）", fans.getTitle().toString());
		assertEquals("甲", rowText(rows, 0));
		// The row button says 发消息 for a friend and 添加 for anyone else.
		assertEquals("卯发消息", rowText(rows, 1));
		assertEquals("辰添加", rowText(rows, 2));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.sendOrAdd).performClick();
		assertEquals(friend, nextIntent(TYHIMChatActivity.class).getStringExtra("friendid"));
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.sendOrAdd).performClick();
		// The add button sends a request from the viewer, with a toast and a stored record.
		waitUntil("the request sent", () -> "已发送添加好友邀请".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(has("requests", "uid", me, "fid", other));
	}

	// ---- the app ----

	private static void login(String uid) {
		// Logs in through the real login screen with the mobile stored for the user and the
		// password every seeded user has.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.editUserName)).setText(str(user(uid), "mobile"));
		((EditText) login.findViewById(R.id.editPassWord)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// AppContext.user being set marks the login as done.
		waitUntil("the login", () -> AppContext.user != null);
		// Clears what the login itself started, so the next or nextIntent calls that follow only
		// see screens started after it.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** My friends (or fans), as the mine tab opens it. */
	private static TYHMyFriendsList friendsList() {
		// A fresh main activity each time; checking radio_more brings up the embedded MineAct
		// whose friends row opens the list.
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		main.getLocalActivityManager().getActivity(MineAct.class.getName()).findViewById(R.id.haoyouLayout).performClick();
		return next(TYHMyFriendsList.class);
	}

	/** What a row of the list shows, one line. */
	private static String rowText(AdapterView<?> list, int position) {
		// Renders a fresh view for the position and joins its lines, so a letter row and a name
		// read as one, for example A and 阿三 as A阿三.
		return screenText(list.getAdapter().getView(position, null, list)).replace("\n", "");
	}

	/** The follow tick of a zone shown in the zone settings. */
	private static View zoneTick(ListView zones, String name) {
		// Only laid-out rows are searched, each matched by its whole trimmed text.
		for (int i = 0; i < zones.getChildCount(); i++) {
			if (screenText(zones.getChildAt(i)).trim().equals(name)) {
				return zones.getChildAt(i).findViewById(R.id.cell_guanzhushangquan_quan_checkbox);
			}
		}
		// The error lists the text on screen to show which zones were there.
		throw new AssertionError("no zone " + name + " in " + screenText(zones));
	}

	/** A city of the city picker. */
	private static View cityTag(View picker, String name) {
		// Depth-first search for the first TextView whose text is exactly the name; null when none
		// matches.
		if (picker instanceof android.widget.TextView && name.equals(((android.widget.TextView) picker).getText().toString())) {
			return picker;
		}
		if (picker instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) picker).getChildCount(); i++) {
				View found = cityTag(((ViewGroup) picker).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A profile as the feeds, lists and search open it, once its data has arrived. */
	private static TYHInformationActivity profile(String uid) {
		// Opens the profile the way the app's feeds and lists do, then takes the activity that was
		// started.
		IntentUtility.toInformationActivity(RuntimeEnvironment.getApplication(), uid);
		TYHInformationActivity a = next(TYHInformationActivity.class);
		// A non-empty name field marks the profile's data as arrived.
		waitUntil("the profile", () -> !text(a, R.id.tv_note_name).isEmpty());
		return a;
	}

	/** A post of the user's, at the given time. */
	private static void post(String uid, String content, long time) {
		// Locked so the id taken from the counter and the insert happen together; site sz and type
		// 1 are the same fields as the zone post above.
		synchronized (stub().store) {
			add("actions", "cid", stub().store.nextId("actions", "cid"), "type", 1, "uid", uid, "id", uid, "content", content,
					"site", "sz", "time", time);
		}
	}

	/** A photo in the gallery. */
	private static File jpeg() throws Exception {
		// A 40 by 30 red JPEG at quality 90 in the cache dir, closed by try-with-resources before
		// its URI is handed to the app.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fans.jpg");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A finger pulling the view's content up past its end (scrolled there first). */
	private static void pullUp(PullToRefreshBase<?> v) {
		// Scrolled to the end first, so the pull-up reaches the footer; the finger then moves from
		// y 400 through 380 to 100, 300 px upwards.
		v.getRefreshableView().scrollTo(0, 100000);
		int[] ys = { 400, 380, 100 };
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(Activity a, String text) {
		// Reads every text under the window's decor view, so any part of the screen can match.
		return screenText(a.getWindow().getDecorView()).contains(text);
	}

	// ---- the server's records ----

	private static StubServer stub() {
		// All helpers work on this single server and its store.
		return StubServer.get();
	}

	/** A user of this test alone (password 123456); a business (role 2) gets its own store. */
	private static String newUser(String name, int role) {
		StubServer s = stub();
		synchronized (s.store) {
			// The id comes from the store's counter and the mobile is a fixed prefix plus the id,
			// so each user gets its own login.
			String id = String.valueOf(s.store.nextId("users", "user_id"));
			JsonObject u = JsonParser.parseString("{\"mobile\":\"1391200" + id + "\",\"password\":\"123456\",\"portrait\":\"/img/user1001.png\","
					+ "\"gender\":1,\"desc\":\"\",\"first_letter\":\"Z\"}").getAsJsonObject();
			u.addProperty("user_id", id);
			u.addProperty("real_name", name);
			u.addProperty("role", role);
			u.addProperty("sso_token", "t" + id);
			if (role == 2) {
				// Store 12 is deep-copied as the template, so giving the copy a new id and name
				// leaves the seed record unchanged.
				JsonObject store = s.store.find("stores", "store_id", 12).deepCopy();
				int sid = s.store.nextId("stores", "store_id");
				store.addProperty("store_id", sid);
				store.addProperty("store_name", name);
				s.store.add("stores", store);
				u.addProperty("store_id", sid);
			}
			// Added only after any store link has been set, so a business is never stored without
			// its store_id.
			s.store.add("users", u);
			return id;
		}
	}

	private static JsonObject user(String uid) {
		synchronized (stub().store) {
			return stub().store.find("users", "user_id", uid);
		}
	}

	/** Adds a record (numbers where the values are numbers, as the seed data has them). */
	private static void add(String collection, Object... kv) {
		// Digit-only values become numbers and the rest stay text, for example 1005 becomes a
		// number while 乙哥 stays a string.
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String v = String.valueOf(kv[i + 1]);
			if (v.matches("\\d+")) {
				o.addProperty((String) kv[i], Long.parseLong(v));
			} else {
				o.addProperty((String) kv[i], v);
			}
		}
		// Records get the current time unless a time is passed, as post does.
		if (!o.has("time")) {
			o.addProperty("time", System.currentTimeMillis());
		}
		synchronized (stub().store) {
			stub().store.add(collection, o);
		}
	}

	private static void befriend(String a, String b) {
		// Two directed records, one for each side.
		add("friends", "uid", a, "fid", b);
		add("friends", "uid", b, "fid", a);
	}

	/** Whether the server holds a record with these fields (compared as text). */
	private static boolean has(String collection, Object... kv) {
		synchronized (stub().store) {
			// Every given field must match, compared as text, so a stored number 2 matches a given
			// 2; a missing field reads as empty.
			return !stub().store.where(collection, o -> {
				for (int i = 0; i < kv.length; i += 2) {
					if (!str(o, (String) kv[i]).equals(String.valueOf(kv[i + 1]))) {
						return false;
					}
				}
				return true;
			}).isEmpty();
		}
	}

	private static String str(JsonObject o, String field) {
		// Empty for a null record, a missing field or a JSON null; otherwise the value as a
		// string.
		return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
	}
}
