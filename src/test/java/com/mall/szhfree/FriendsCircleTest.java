/*
 * Exercises the friends-circle screens under Robolectric against the HTTP server at
 * Constants.SERVER_URL. Tests create their data with api() and post(), which record each new post
 * id and its publisher in the static created map; the After method deletes those posts and clears
 * the map, and FriendsCircleCellTest calls the same cleanup. UI flows start with circle(), which
 * builds the main activity and returns its embedded circle tab, then login(), feed() to get one
 * page's list, pull() to refresh or load the next page, and cell() or item() to find a post by its
 * words. Loads finish asynchronously, so most checks poll with waitUntil.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.cell.TextManager;
import com.mall.szhfree.haoyouquan.activity.TYHFriendsPerHomeActivity;
import com.mall.szhfree.haoyouquan.activity.TYHHaoYouQuanMsgActivity;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouListActivity;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity1;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.haoyouquan.activity.TYHPublishStatusActivity;
import com.mall.szhfree.refactor.activity.TYHCommonListDetailActivity;
import com.mall.szhfree.refactor.activity.TYHLikeListActivity;
import com.mall.szhfree.refactor.entity.TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanFriendsFragment;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanMyShangquanFragment;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanNearbyFragment;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.wode.activity.TYHWodeGuanZhuShangQuanActivity;

import stubserver.StubServer;

/** The friends circle: its three feeds, a post's cell, the post detail with comments and likes, publishing. */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleTest extends AppTestBase {

	/** The posts a test published (id, publisher), deleted after it. */
	static final Map<String, String> created = new LinkedHashMap<String, String>();

	@After
	public void deleteCreatedPosts() {
		// Each delete sends the publisher as user_id alongside the cid; the LinkedHashMap keeps
		// creation order.
		for (Map.Entry<String, String> post : created.entrySet()) {
			api("core.action.delete", "cid", post.getKey(), "user_id", post.getValue());
		}
		// Clearing keeps the next test from deleting these ids again.
		created.clear();
	}

	@Test
	public void theThreeFeedsRefreshAndPage() {
		// a post of 李四's about a kilometre away, and enough posts for a second page of nearby
		for (int i = 0; i < 20; i++) {
			// Twenty filler posts plus the marked one are more than a 20-row page, so a second
			// page exists.
			post("1002", "凑满一页 " + i, "22.56", "114.07");
		}
		String mark = "附近的新动态" + System.nanoTime();
		post("1002", mark, "22.552", "114.058");
		TYHHaoyouquanActivity2 circle = circle();
		PullToRefreshListView nearby = feed(circle, 0);
		// The first load must have rows before the refresh is started.
		waitUntil("the nearby feed", () -> rows(nearby) > 0);
		pull(nearby, true);
		waitUntil("the refreshed nearby feed", () -> contents(nearby).contains(mark));
		// After the refresh the feed holds one page of exactly 20 rows, although more posts exist.
		assertEquals(20, rows(nearby));
		pull(nearby, false);
		waitUntil("the second page", () -> rows(nearby) > 20);
		pull(nearby, false);
		// A pull past the last page only shows a toast, whose text marks the end of the nearby
		// feed.
		waitUntil("the end of the feed", () -> "已加载附近全部动态信息".equals(ShadowToast.getTextOfLatestToast()));
		// a login reloads the feed paged to its end from its first page
		login(circle, "13800000001");
		// The login reloads from the first page, so the count falls back to 20 and the list is
		// visible again.
		waitUntil("the feed after the login", () -> rows(nearby) == 20 && nearby.getVisibility() == View.VISIBLE);
		assertTrue(contents(nearby).contains(mark));

		circle.mMyShangquanBtn.performClick();
		// feed() waits for the pager to reach page 1 before it returns the zones list.
		PullToRefreshListView zones = feed(circle, 1);
		waitUntil("张三's first zone", () -> contents(zones).contains("华强北新开的火锅店味道不错"));
		// Only the first zone's posts are expected; a post from another zone must be absent.
		assertFalse(contents(zones).contains("周末去海岸城逛街"));

		circle.mFriendsBtn.performClick();
		PullToRefreshListView friends = feed(circle, 2);
		// The friends feed shows the marked post as well.
		waitUntil("the friends' posts", () -> contents(friends).contains(mark));
	}

	/** After a like the nearby feed pages on from the posts it shows; a pull of the friends feed that finds nothing ends. */
	@Test
	public void aFeedPagesOnAfterALikeAndAPullThatFindsNothingEnds() {
		// Counts the posts the server already has near this point, asking for up to 100, so only
		// the shortfall to 44 is posted; with the marked post that makes 45, which pages of 20
		// show as 20, 40 and then the last 5.
		int have = api("core.action.nearlist", "lat", "22.5431", "lng", "114.0579", "pagesize", "100").getAsJsonObject("data")
				.getAsJsonArray("actlist").size();
		for (int i = have; i < 44; i++) {
			post("1002", "附近的动态 " + i, "22.56", "114.07");
		}
		String mark = "附近的新动态" + System.nanoTime();
		post("1002", mark, "22.56", "114.07");
		// Logs in from a bare activity before the circle exists, so the circle starts already
		// logged in.
		login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
		TYHHaoyouquanActivity2 circle = circle();
		PullToRefreshListView nearby = feed(circle, 0);
		waitUntil("the first page", () -> rows(nearby) == 20);
		AppTestSupport.settle(2000); // the reload the login asks for
		pull(nearby, false);
		waitUntil("the second page", () -> rows(nearby) == 40);
		// Keeps the entity shown now; a reload puts a new instance in its place, which the next
		// wait detects by identity.
		TYHactlistEntity shown = item(nearby, mark);
		cell(nearby, mark).getViewHolder().storelike.performClick();
		waitUntil("the feed reloaded after the like", () -> item(nearby, mark) != shown);
		pull(nearby, false);
		// After the reload the like caused, the next pull must continue to row 45 instead of
		// repeating a page.
		waitUntil("the rest of the feed", () -> rows(nearby) == 45);

		circle.mFriendsBtn.performClick();
		PullToRefreshListView friends = feed(circle, 2);
		waitUntil("the friends' posts", () -> rows(friends) > 0);
		// Replaces the server's handler for the friends method with one answering an empty object;
		// Map.put returns the old handler, which finally restores.
		StubServer.Api friendFeed = StubServer.get().methods.put("core.action.friend", r -> StubServer.ok(new JsonObject()));
		try {
			pull(friends, true);
			// With no posts the list is hidden, and a hidden header bar (child 0) means the
			// refresh has ended.
			waitUntil("no friends' posts", () -> friends.getVisibility() == View.GONE);
			waitUntil("the pull ended", () -> friends.getChildAt(0).getVisibility() == View.GONE);
		} finally {
			// Restored even when a wait fails, so later tests get the normal friend feed.
			StubServer.get().methods.put("core.action.friend", friendFeed);
		}
	}

	/** Shown after 好友 and 附近, the circle tab survives a pause of the main screen's tabs and a tab switch. */
	@Test
	public void theCircleTabSurvivesAPauseAndATabSwitch() {
		TYHHaoyouquanActivity2 circle = circle();
		waitUntil("the circle shown", () -> circle.mViewPager.getChildCount() > 0);
		// Visits 好友 and returns to 附近 before the pause, so the check covers a tab that has already
		// moved between pages.
		circle.mFriendsBtn.performClick();
		AppTestSupport.settle(1000); // the pager scrolls to 好友
		circle.mNearbyBtn.performClick();
		PullToRefreshListView nearby = feed(circle, 0);
		AppTestSupport.settle(1000); // and back to 附近
		Main2Activity main = Main2Activity.getInstance();
		// dispatchPause(false) pauses the main screen's embedded activities without finishing
		// them; the resume follows at once.
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		// Checking another radio button shows a different tab, which must pause the circle.
		tabs.check(R.id.radio_more);
		assertFalse(circle.isResumed());
		tabs.check(R.id.radio_mine);
		// Back on the circle tab it must be resumed with the nearby list still on screen.
		assertTrue(circle.isResumed() && nearby.isShown());
	}

	@Test
	public void aPostsDetailTakesCommentsRepliesCopiesDeletesAndListsItsLikes() {
		String mark = "我的新动态" + System.nanoTime();
		// Published under 1001, the account that deletes the post from 更多 at the end.
		String cid = post("1001", mark, "22.5436", "114.058");
		// One comment, so the detail opens with a count of 1.
		api("core.comment.add", "actid", cid, "uid", "1002", "user_id", "1002", "content", "李四的评论");
		// Three likes make the 更多 link visible and start the like list at 3.
		for (String uid : new String[] { "1002", "2001", "1" }) {
			api("core.like.add", "actid", cid, "uid", uid);
		}
		TYHHaoyouquanActivity2 circle = circle();
		login(circle, "13800000001");
		PullToRefreshListView nearby = feed(circle, 0);
		pull(nearby, true);
		cell(nearby, mark).getViewHolder().storecommens.performClick();
		TYHCommonListDetailActivity detail = next(TYHCommonListDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		// Both the count and the comment text are needed, as the comments load asynchronously.
		waitUntil("the comments", () -> screenText(screen).contains("共1条评论") && screenText(screen).contains("李四的评论"));

		// a new comment
		EditText editor = (EditText) detail.findViewById(R.id.act_commonlistdetail_et_commoneditor);
		TextView send = (TextView) detail.findViewById(R.id.act_commonlistdetail_tv_sendcommontext);
		editor.setText("我的评论");
		send.performClick();
		waitUntil("the new comment", () -> screenText(screen).contains("共2条评论") && screenText(screen).contains("我的评论"));

		// a reply to 李四's comment
		comment(detail, "李四的评论").performClick();
		assertEquals("回复李四:", editor.getHint().toString());
		editor.setText("好的");
		send.performClick();
		waitUntil("the reply", () -> screenText(screen).contains("回复李四:好的"));

		// copy 李四's comment, delete mine; the feed follows
		comment(detail, "李四的评论").performLongClick();
		// touch() sends real down and up events to the popup item instead of calling performClick.
		touch(popup().findViewById(R.id.pop_copy_tv));
		// The copy is read back from the clipboard through TextManager.
		assertEquals("李四的评论", TextManager.pasteText(detail));
		comment(detail, "我的评论").performLongClick();
		touch(popup().findViewById(R.id.pop_delete_tv));
		// The count returns to 2: 1 seeded, plus mine and the reply makes 3, minus the deleted
		// one.
		waitUntil("the comment gone", () -> screenText(screen).contains("共2条评论") && !screenText(screen).contains("我的评论"));
		// The feed's cell follows the detail without a manual refresh: the deleted comment is gone
		// and the reply is there.
		waitUntil("the feed without it", () -> !comments(nearby, mark).contains("我的评论") && comments(nearby, mark).contains("好的"));

		// three likes: 更多 lists them; after 张三 likes it too a refresh replaces the list, more finds no more
		TextView moreLikes = cell(nearby, mark).getViewHolder().model_fujinshangjia_common_tv_likeformore;
		assertEquals(View.VISIBLE, moreLikes.getVisibility());
		moreLikes.performClick();
		TYHLikeListActivity likes = next(TYHLikeListActivity.class);
		PullToRefreshListView likers = (PullToRefreshListView) likes.findViewById(R.id.act_likelist_pulllistview);
		// The title carries the like count in parentheses, and the list must show the same number
		// of rows.
		waitUntil("the likers", () -> "喜欢(3)".equals(likes.getTitle().toString()) && rows(likers) == 3);
		// A fourth like is added on the server directly, so only the pull-down refresh can show
		// it.
		api("core.like.add", "actid", cid, "uid", "1001");
		pull(likers, true);
		waitUntil("the refreshed likers", () -> "喜欢(4)".equals(likes.getTitle().toString()) && rows(likers) == 4);
		// With all four shown, a pull-up finds nothing more and reports the end with a toast.
		pull(likers, false);
		waitUntil("no more likers", () -> "已加载全部喜欢列表".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(likers));
		// Row 0 is expected to be the like 1001 just added; its click opens that user's profile.
		likers.getRefreshableView().performItemClick(likers.getRefreshableView().getChildAt(0), 0, 0);
		assertEquals("1001", nextIntent(TYHInformationActivity.class).getStringExtra("friend_id"));

		// the owner deletes the post from 更多
		detail.findViewById(R.id.btnRight2).performClick();
		popup().findViewById(R.id.btn_pick_photo).performClick();
		waitUntil("the post deleted", () -> !contents(nearby).contains(mark));
		waitUntil("the detail closed", detail::isFinishing);
		// The server reports no comments left for the deleted post.
		assertEquals(0, api("core.comment.list", "actid", cid).getAsJsonObject("data").get("total").getAsInt());
	}

	@Test
	public void aPostWithTextPicturesPlaceAndZoneIsPublished() throws Exception {
		// publish 2 km from the seeded posts, so the nearby feed keeps its order for other screens
		System.setProperty("tyh.lat", "22.5611");
		try {
			TYHHaoyouquanActivity2 circle = circle();
			login(circle, "13800000002");
			circle.mPublishBtn.performClick();
			TYHPublishStatusActivity publish = next(TYHPublishStatusActivity.class);
			String mark = "新鲜事" + System.nanoTime();
			((EditText) publish.findViewById(R.id.act_publishstatus_et_editor)).setText(mark);

			// a picture from the gallery, another from the camera; each is uploaded at once
			addPicture(publish, R.id.dialog_for_pick_photo_gallery);
			// The gallery choice starts ACTION_PICK for a result, answered here with the file URI
			// of a generated JPEG.
			Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(publish, "gallery.jpg"))));
			TextView pictures = (TextView) publish.findViewById(R.id.act_publishstatus_tv_pic_infos);
			// The counter shows the pictures added against a limit of six, and it changes only
			// once the upload is done.
			waitUntil("the first upload", () -> "添加图片 1/6".equals(pictures.getText().toString()));
			addPicture(publish, R.id.dialog_for_pick_photo_camera);
			// The camera intent names its output file in EXTRA_OUTPUT; the test writes a JPEG
			// there and returns RESULT_OK with no data, leaving the picture in that file.
			Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
			Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			jpeg(publish, new File(output.getPath()));
			shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
			waitUntil("the second upload", () -> "添加图片 2/6".equals(pictures.getText().toString()));

			// share the place, tag the first followed zone
			LocationManager lm = (LocationManager) publish.getSystemService(Context.LOCATION_SERVICE);
			// Turns on the GPS provider in the shadow so the share-location checkbox can find a
			// place.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			((CheckBox) publish.findViewById(R.id.act_publishstatus_cb_checkbox)).setChecked(true);
			TextView place = (TextView) publish.findViewById(R.id.act_publishstatus_iv_sharelocationdesc);
			// The place text appears only after a location lookup that checking the box starts.
			waitUntil("the place", () -> "深南大道".equals(place.getText().toString()));
			// The zones grid is the first child of the publish area, with one child per followed
			// zone.
			ViewGroup zones = (ViewGroup) ((ViewGroup) publish.findViewById(R.id.act_publishstatus_rl_publisharea)).getChildAt(0);
			waitUntil("the followed zones", () -> zones.getChildCount() > 0);
			TextView zone = (TextView) zones.getChildAt(0);
			zone.performClick();
			// Clicking the zone selects it, which tags the post with that zone.
			assertTrue(((TextView) zones.getChildAt(0)).isSelected());

			publish.findViewById(R.id.act_publishstatus_btn_publish).performClick();
			// Both the success toast and the finished screen are required.
			waitUntil("the post published", () -> ShadowToast.showedToast("发布主题成功") && publish.isFinishing());
			PullToRefreshListView nearby = feed(circle, 0);
			TYHactlistEntity posted = cell(nearby, mark).getCellEntity().homeActionEntity;
			// Recorded by hand because the app published this post, not post(), so the After
			// method deletes it as 1002.
			created.put(String.valueOf(posted.cid), "1002");
			assertEquals(2, posted.piclist.size());
			assertEquals("深南大道", posted.addr);
			// Takes the first zone of 1002's list, the one tagged above, and expects that zone's
			// post list to contain the mark.
			String zid = api("core.zone.mylist", "uid", "1002", "site", "sz").getAsJsonObject("data").getAsJsonArray("zlist")
					.get(0).getAsJsonObject().get("zid").getAsString();
			assertTrue(api("core.action.myzone", "uid", "1002", "zoneid", zid).toString().contains(mark));
		} finally {
			// Cleared in finally so later tests use the default position again.
			System.clearProperty("tyh.lat");
		}
	}

	@Test
	public void thePrototypeScreensStartAndWorkAsWritten() {
		// circle() is called first; it waits until AppContext.mCurrCity is set before the
		// prototype screens start.
		circle();
		TYHHaoyouquanActivity all = Robolectric.buildActivity(TYHHaoyouquanActivity.class).setup().get();
		ViewPager pages = (ViewPager) all.findViewById(R.id.act_hayouquan_vp_viewpager);
		// Page 0 of this pager is itself the pull-to-refresh list.
		waitUntil("全部动态's nearby posts", () -> rows((PullToRefreshListView) pages.getChildAt(0)) > 0);
		all.findViewById(R.id.act_hayouquan_rl_segment_businessquan).performClick();
		assertEquals(1, pages.getCurrentItem());
		// The segment click also shows a popup naming the followed zones.
		assertEquals("我关注的深圳商圈", ((TextView) popup().findViewById(R.id.textview)).getText().toString());
		all.findViewById(R.id.act_hayouquan_rl_segment_haoyou).performClick();
		assertEquals(2, pages.getCurrentItem());
		all.findViewById(R.id.btnRight2).performClick();
		// The publish button is checked only by the intent it starts.
		nextIntent(TYHPublishStatusActivity.class);

		// a failed goods list is loaded by a tap on the error, and a pull-up adds the next page
		TYHHaoyouquanActivity1 circle1 = AppTestSupport.openRefusedThenRetry("core.action.storelist",
				() -> Robolectric.buildActivity(TYHHaoyouquanActivity1.class).setup().get(), circle -> circle.mLoadingView);
		ListView goods = circle1.mGoodsListView.getRefreshableView();
		// The first page holds ten goods.
		waitUntil("the glued-in goods list", () -> goodsIds(goods).size() == 10);
		pull(circle1.mGoodsListView, false);
		waitUntil("the second page", () -> goodsIds(goods).size() > 10);
		// No goods id repeats across the two pages.
		assertEquals(goodsIds(goods).size(), new HashSet<Integer>(goodsIds(goods)).size());
		circle1.findViewById(R.id.btnLeft).performClick();
		TYHHaoYouQuanMsgActivity messages = next(TYHHaoYouQuanMsgActivity.class);
		assertEquals("好友消息", messages.getTitle().toString());
		// The friends list screen must start without finishing itself.
		assertFalse(Robolectric.buildActivity(TYHHaoyouListActivity.class).setup().get().isFinishing());
		TYHFriendsPerHomeActivity people = Robolectric.buildActivity(TYHFriendsPerHomeActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		// With type 1 the screen lists ten rows.
		assertEquals(10, AppTestSupport.rows((ListView) people.findViewById(R.id.act_friends_fmain_listView)));
	}

	@Test
	public void aLikeStaysLitUntilTakenBackAndAfterReloads() {
		String mark = "点个赞" + System.nanoTime();
		String cid = post("1002", mark, "22.5437", "114.058");
		TYHHaoyouquanActivity2 circle = circle();
		login(circle, "13800000001");
		PullToRefreshListView nearby = feed(circle, 0);
		pull(nearby, true);
		TextView like = cell(nearby, mark).getViewHolder().storelike;
		// Before the like the button shows the unlit drawable.
		assertEquals(R.drawable.bg_for_like_un_new_un, shadowOf(like.getBackground()).getCreatedFromResId());

		// offline, the feed cannot reload: the cell itself must keep the new state through its rebinding
		ConnectivityManager cm = (ConnectivityManager) circle.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The like is sent first, and the network is cut right after so no feed reload can follow.
		like.performClick();
		shadowOf(cm).setActiveNetworkInfo(null);
		waitUntil("the like", () -> ShadowToast.showedToast("喜欢成功"));
		// isLayoutRequested turning false means the list has rebound its cells after the change.
		waitUntil("the cells rebound", () -> !nearby.getRefreshableView().isLayoutRequested());
		// Fetched again, since the rebinding may give the post a different row view.
		TextView shownLike = cell(nearby, mark).getViewHolder().storelike;
		assertEquals(R.drawable.bg_for_like_un_new, shadowOf(shownLike.getBackground()).getCreatedFromResId());
		shownLike.performClick();
		waitUntil("the like taken back", () -> ShadowToast.showedToast("取消喜欢"));
		waitUntil("the cells rebound", () -> !nearby.getRefreshableView().isLayoutRequested());
		assertEquals(R.drawable.bg_for_like_un_new_un,
				shadowOf(cell(nearby, mark).getViewHolder().storelike.getBackground()).getCreatedFromResId());
		// The take-back reached the server: no likes remain for the post.
		assertEquals(0, api("core.like.list", "actid", cid).getAsJsonObject("data").get("total").getAsInt());

		// online again: liked, it stays lit and counted after the feed reloads
		shadowOf(cm).setActiveNetworkInfo(online);
		cell(nearby, mark).getViewHolder().storelike.performClick();
		// likers() reads the entity's likes, so this waits for the server's answer to reach the
		// cell's data.
		waitUntil("the like counted", () -> likers(nearby, mark).contains("张三"));
		TYHactlistEntity shown = item(nearby, mark);
		pull(nearby, true);
		// A new entity instance shows that the pull replaced the data and did not just redraw it.
		waitUntil("the reloaded feed", () -> item(nearby, mark) != shown);
		TYHCellForActionStatusModel cell = cell(nearby, mark);
		assertEquals(R.drawable.bg_for_like_un_new, shadowOf(cell.getViewHolder().storelike.getBackground()).getCreatedFromResId());
		assertEquals("张三 觉得很赞",
				((TextView) cell.getContentView().findViewById(R.id.model_fujinshangjia_common_tv_titlelabelforlike)).getText().toString());
	}

	@Test
	public void myZonesPromptForSettingsAndFollowTheZonesSetThere() {
		TYHHaoyouquanActivity2 circle = circle();
		circle.mMyShangquanBtn.performClick();
		feed(circle, 1);
		View settings = circle.findViewById(R.id.fragment_guanzhushangquan_ll_settinglayout);
		// Logged out, the prompt to set zones is shown.
		assertEquals(View.VISIBLE, settings.getVisibility());
		circle.findViewById(R.id.fragment_guanzhushangquan_tv_shezhi).performClick();
		// With no one logged in the link opens the login screen, closed again here.
		LoginAct login = next(LoginAct.class);
		login.finish();

		// 2001 follows no zone yet: the link opens the settings, which report a new zone back
		login(circle, "13800000003");
		// The application's zone list must be loaded and empty for this account before the link is
		// clicked.
		waitUntil("2001's zones (none)", () -> ((AppContext) circle.getApplication()).mAllZoneCityEntity != null
				&& ((AppContext) circle.getApplication()).mAllZoneCityEntity.data.zlist.isEmpty());
		assertEquals(View.VISIBLE, settings.getVisibility());
		circle.findViewById(R.id.fragment_guanzhushangquan_tv_shezhi).performClick();
		Intent started = nextIntent(TYHWodeGuanZhuShangQuanActivity.class);
		// The zone is followed on the server before the change is reported, so the reload finds
		// it.
		api("core.zone.attzone", "uid", "2001", "zid", "10");
		try {
			// Plays the settings screen's result carrying the flag the circle reacts to.
			shadowOf(circle).receiveResult(started, Activity.RESULT_OK,
					new Intent().putExtra("onSettingZoneChangedListener", true));
			PullToRefreshListView zones = feed(circle, 1);
			waitUntil("the followed zone's posts", () -> contents(zones).contains("周末去海岸城逛街"));
			assertEquals(View.GONE, settings.getVisibility());
		} finally {
			// Unfollowed in finally so the account again follows no zone.
			api("core.zone.canzone", "uid", "2001", "zid", "10");
		}
	}

	@Test
	public void feedsSayWhenOfflineOrEmpty() {
		TYHHaoyouquanActivity2 circle = circle();
		PullToRefreshListView nearby = feed(circle, 0);
		waitUntil("the nearby feed", () -> rows(nearby) > 0);
		ConnectivityManager cm = (ConnectivityManager) circle.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Going offline makes the refresh fail with the network notice.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			pull(nearby, true);
			waitUntil("the offline notice", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so a failed wait leaves the network on for the rest of the test.
			shadowOf(cm).setActiveNetworkInfo(online);
		}

		// nothing near Beijing
		System.setProperty("tyh.lat", "39.9");
		System.setProperty("tyh.lng", "116.4");
		try {
			pull(nearby, true);
			// The no-result prompt is a sibling of the list in the fragment's layout.
			TextView none = (TextView) ((View) nearby.getParent()).findViewById(R.id.fragment_nearby_tv_noresultprompt);
			waitUntil("no posts near", () -> none.getVisibility() == View.VISIBLE && "暂无动态".equals(none.getText().toString()));
			// An empty result hides the list itself.
			assertEquals(View.GONE, nearby.getVisibility());
		} finally {
			System.clearProperty("tyh.lat");
			System.clearProperty("tyh.lng");
		}

		// logged out, no friends' posts
		circle.mFriendsBtn.performClick();
		// No one is logged in here, so the friends feed has nothing to show.
		View friends = (View) feed(circle, 2).getParent();
		TextView noFriends = (TextView) friends.findViewById(R.id.fragment_nearby_tv_noresultprompt);
		waitUntil("no friends' posts", () -> noFriends.getVisibility() == View.VISIBLE && "暂无好友动态".equals(noFriends.getText().toString()));
	}

	@Test
	public void anEmptyPostIsRefusedAndTheTextIsLimited() {
		TYHHaoyouquanActivity2 circle = circle();
		login(circle, "13800000002");
		circle.mPublishBtn.performClick();
		TYHPublishStatusActivity publish = next(TYHPublishStatusActivity.class);
		View button = publish.findViewById(R.id.act_publishstatus_btn_publish);
		button.performClick();
		// An empty post is refused with a toast while the button stays enabled and the screen
		// stays open.
		assertEquals("请输入主题内容", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());
		assertFalse(publish.isFinishing());

		// 500 characters by GB2312 bytes: 250 Chinese ones fit, one more is refused
		EditText editor = (EditText) publish.findViewById(R.id.act_publishstatus_et_editor);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 250; i++) {
			text.append('字');
		}
		editor.setText(text);
		// At 2 bytes each, 250 characters use all 500, so the prompt counts 0 left.
		assertEquals("您还可以输入0字符", ((TextView) publish.findViewById(R.id.inputcharacters_prompt_tv)).getText().toString());
		editor.append("多");
		// The extra character is dropped, the length stays at 250, and a toast names the limit.
		assertEquals(250, editor.getText().length());
		assertEquals("最多输入500个字符", ShadowToast.getTextOfLatestToast());
	}

	/** The friends-circle tab of the main screen. */
	static TYHHaoyouquanActivity2 circle() {
		// Builds the main activity through its whole lifecycle; the circle tab is one of its
		// embedded activities.
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// The tab is selected only once AppContext.mCurrCity is set.
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_mine);
		// The embedded activity is looked up under its class name as the id.
		return (TYHHaoyouquanActivity2) main.getLocalActivityManager().getActivity(TYHHaoyouquanActivity2.class.getName());
	}

	/** Logs in on the login screen (password 123456). */
	static void login(Activity from, String mobile) {
		// next() returns the login screen this starts, so its fields can be filled.
		LoginUtil.startLoginActivity(from);
		LoginAct login = next(LoginAct.class);
		((EditText) login.findViewById(R.id.editUserName)).setText(mobile);
		((EditText) login.findViewById(R.id.editPassWord)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// AppContext.user being set marks the login as done.
		waitUntil("the login", () -> AppContext.user != null);
	}

	/** The list of one page of the friends circle: 0 nearby, 1 my zones, 2 friends. */
	static PullToRefreshListView feed(TYHHaoyouquanActivity2 circle, int page) {
		// Waits for the pager to show the page, so its fragment has a view to search.
		waitUntil("page " + page, () -> circle.mViewPager.getCurrentItem() == page);
		Class<?> kind = new Class<?>[] { TYHHaoyouQuanNearbyFragment.class, TYHHaoyouQuanMyShangquanFragment.class,
				TYHHaoyouQuanFriendsFragment.class }[page];
		for (android.support.v4.app.Fragment f : circle.getSupportFragmentManager().getFragments()) {
			if (kind.isInstance(f)) {
				// The zones page uses its own list id; nearby and friends share one layout id.
				return (PullToRefreshListView) f.getView().findViewById(page == 1 ? R.id.fragment_guanzhushangquan_ptrlv_listview
						: R.id.fragment_nearby_ptrlv_listview);
			}
		}
		// Reached when no attached fragment is of the page's class.
		throw new AssertionError("no page " + page);
	}

	static List<Integer> goodsIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < AppTestSupport.rows(list); i++) {
			// Items that are not Goods are skipped, so only goods ids are returned.
			if (list.getAdapter().getItem(i) instanceof Goods) {
				ids.add(((Goods) list.getAdapter().getItem(i)).goods_id);
			}
		}
		return ids;
	}

	static int rows(PullToRefreshListView list) {
		// Counts the rows of the inner ListView through AppTestSupport.
		return AppTestSupport.rows(list.getRefreshableView());
	}

	/** The texts of the posts a feed holds, one per line. */
	static String contents(PullToRefreshListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			// Each item is cast to TYHactlistEntity, so this works only on feeds of posts.
			sb.append(((TYHactlistEntity) list.getRefreshableView().getAdapter().getItem(i)).content).append('\n');
		}
		return sb.toString();
	}

	/** The post with the words that a feed holds, or null. */
	static TYHactlistEntity item(PullToRefreshListView feed, String words) {
		for (int i = 0; i < rows(feed); i++) {
			TYHactlistEntity a = (TYHactlistEntity) feed.getRefreshableView().getAdapter().getItem(i);
			// Matches through words(), so a card or activity title counts; the first match in
			// adapter order wins.
			if (words(a).contains(words)) {
				return a;
			}
		}
		return null;
	}

	/** A post's text, card title and activity title. */
	static String words(TYHactlistEntity a) {
		// A missing card or activity adds nothing; the content is joined without separators.
		return a.content + (a.good == null ? "" : a.good.title) + (a.activity == null ? "" : a.activity.title);
	}

	/** The names of the likers a feed shows for the post with the words. */
	static String likers(PullToRefreshListView feed, String words) {
		StringBuilder sb = new StringBuilder();
		TYHactlistEntity a = item(feed, words);
		// Answers an empty string when the post is not in the feed or has no likes.
		if (a != null && a.likes != null) {
			for (TYHactlistEntity.TYHlikelistEntity l : a.likes) {
				sb.append(l.uname).append('\n');
			}
		}
		return sb.toString();
	}

	/** The comments a feed shows under the post with the words. */
	static String comments(PullToRefreshListView feed, String words) {
		// Empty when the post is missing or has no comment list.
		StringBuilder sb = new StringBuilder();
		TYHactlistEntity a = item(feed, words);
		if (a != null && a.comlist != null) {
			for (TYHactlistEntity.TYHCommenEntity c : a.comlist) {
				sb.append(c.content).append('\n');
			}
		}
		return sb.toString();
	}

	/** The cell of the feed's post whose text (or card, or activity title) holds the words, scrolled into sight. */
	static TYHCellForActionStatusModel cell(PullToRefreshListView feed, String words) {
		ListView list = feed.getRefreshableView();
		// A one-slot array, because the lambda cannot assign a local variable.
		TYHCellForActionStatusModel[] found = new TYHCellForActionStatusModel[1];
		waitUntil("the post with " + words, () -> {
			// Checks the rows on screen first, through the cell each row keeps as its tag.
			for (int c = 0; c < list.getChildCount(); c++) {
				TYHCellForActionStatusModel cell = (TYHCellForActionStatusModel) list.getChildAt(c).getTag();
				if (cell != null && words(cell.getCellEntity().homeActionEntity).contains(words)) {
					found[0] = cell;
					return true;
				}
			}
			// With no visible match it selects every matching position, so the last match wins,
			// and answers false so the next poll checks the rows laid out there.
			for (int i = 0; i < rows(feed); i++) {
				if (words((TYHactlistEntity) list.getAdapter().getItem(i)).contains(words)) {
					list.setSelection(i);
				}
			}
			return false;
		});
		return found[0];
	}

	/** A finger pulling the list down from its top, or up at its end, and letting go. */
	static void pull(PullToRefreshListView view, boolean down) {
		// the header and footer bars are shown while a refresh is under way
		waitUntil("the last refresh to end", () -> view.getChildAt(0).getVisibility() == View.GONE
				&& view.getChildAt(2).getVisibility() == View.GONE);
		ListView list = view.getRefreshableView();
		// Selecting row 0 or the last row puts the list at the edge the gesture needs.
		list.setSelection(down ? 0 : list.getCount() - 1);
		// Waits for layout so the scroll check sees the new position.
		waitUntil("the list laid out", () -> !list.isLayoutRequested());
		// on to the end of a last row taller than the list, or of a footer that takes no selection
		while (!down && list.canScrollList(1)) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// Distances scale with density and change sign with the direction; at density 1.5 the
		// moves go 45 and then 375 pixels from the centre, downward for a refresh and upward for
		// the next page.
		float d = view.getResources().getDisplayMetrics().density * (down ? 1 : -1);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down, two moves and an up, 10 ms apart, make the drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 30 * d, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 250 * d, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 250 * d, 0));
	}

	/** A finger pressing the view at x, y and lifting. */
	static void tap(View v, float x, float y) {
		// The up comes 50 ms after the down at the same point, so the events make a tap and not a
		// drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void touch(View v) {
		// Taps at (1, 1), just inside the view's top-left corner.
		tap(v, 1, 1);
	}

	/** The content of the popup window the app shows now. */
	static View popup() {
		// Answers the latest popup the application showed, not one tied to a given activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The comment of the detail whose text holds the words, scrolled into sight (its text view). */
	static TextView comment(TYHCommonListDetailActivity detail, String words) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.act_commonlistdetail_pulllistview)).getRefreshableView();
		// Polls the adapter for the first comment entity whose content holds the words and selects
		// its position.
		waitUntil("the comment " + words, () -> {
			for (int p = 0; p < list.getCount(); p++) {
				Object c = list.getItemAtPosition(p);
				if (c instanceof TYHCommentEntity && ((TYHCommentEntity) c).content.contains(words)) {
					list.setSelection(p);
					return true;
				}
			}
			return false;
		});
		// After layout, the visible rows' sublabel text views are searched for the words.
		waitUntil("the list laid out", () -> !list.isLayoutRequested());
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without that view give null and are skipped.
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.cell_modle_icon_label_sublable_tv_sublable);
			if (tv != null && tv.getText().toString().contains(words)) {
				return tv;
			}
		}
		throw new AssertionError("the comment " + words + " is not shown");
	}

	/** The picture the viewer shows once it has loaded. */
	static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// The child whose left edge equals the scroll offset is the page in view; it counts
			// only once its drawable is no longer icon_pic_small.
			if (v.getLeft() == pager.getScrollX()
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() != R.drawable.icon_pic_small) {
				return v;
			}
		}
		return null;
	}

	/** Taps the add cell of the photo grid and picks the source in the dialog. */
	static void addPicture(TYHPublishStatusActivity publish, int source) {
		// External storage is set as mounted before the picture dialog is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ViewGroup grid = (ViewGroup) ((ViewGroup) publish.findViewById(R.id.act_publishstatus_rl_photoarea)).getChildAt(0);
		// The add cell is the grid's last child.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		// source is the id of the dialog button to press.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
	}

	/** A small photo as a JPEG file. */
	static File jpeg(Context context, String name) throws Exception {
		return jpeg(context, new File(context.getCacheDir(), name));
	}

	static File jpeg(Context context, File file) throws Exception {
		// A 64 by 48 bitmap of one colour, compressed at quality 90, makes a small valid JPEG.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3b6fb6);
		// Creates the parent folder first, as a camera output path may not have one yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return file;
	}

	/** Publishes a post on the stub server (data a test creates for itself) and answers its id. */
	static String post(String uid, String content, String lat, String lng) {
		// Posts with an empty address and no pictures.
		return post(uid, content, lat, lng, "", "");
	}

	static String post(String uid, String content, String lat, String lng, String addr, String pics) {
		String cid = api("core.action.theme", "uid", uid, "user_id", uid, "content", content, "lat", lat, "lng", lng, "addr", addr,
				"pic", pics, "zid", "").getAsJsonObject("data").get("cid").getAsString();
		// Recorded so the After method deletes the post.
		created.put(cid, uid);
		return cid;
	}

	/** Posts a form to the stub server and answers its JSON. */
	static JsonObject api(String method, String... fields) {
		try {
			// Each request starts with app_key and plat; fields alternate name and value, so an
			// odd count fails on the missing value.
			StringBuilder form = new StringBuilder("app_key=1&plat=2");
			for (int i = 0; i < fields.length; i += 2) {
				// Only the values are URL-encoded; the names go as given.
				form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// The method name is appended to the base server URL.
			HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + method).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.toString().getBytes("UTF-8"));
			}
			try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
				// The body is parsed as a JSON object, and a body that is not an object throws.
				return JsonParser.parseReader(in).getAsJsonObject();
			}
		} catch (Exception e) {
			// Checked failures are wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
