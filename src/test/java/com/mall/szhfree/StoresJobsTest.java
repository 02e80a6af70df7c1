/*
 * Robolectric tests of the stores, driving real activities against StubServer and often comparing
 * what a screen lists with the server's own data. That data is read through stores and call. The
 * first group runs whole jobs: paging, filters, maps, the store page's buttons, reviews and the
 * picture viewers. The second group checks the rules those jobs rest on. Tests that need a user
 * create one on the server with newUser and set it through login. Lists and maps load
 * asynchronously, so checks poll with waitUntil. Pages that need a position first wait until
 * AppContext.mCurrCity is set by a freshly set-up main screen.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.next;
import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.settle;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.business.BusinessCommentAct;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.business.BusinessFocusImageAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.business.BusinessListMapAct;
import com.mall.szhfree.business.BusinessMapAct;
import com.mall.szhfree.business.BusinessProductAct;
import com.mall.szhfree.business.BusinessSendCommentAct;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.goods.GoodsMapAct;
import com.mall.szhfree.refactor.activity.TYHDisplayStoreLocationActivity;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.wode.activity.TYHFansActivity;
import com.mall.szhfree.wode.activity.TYHShareActivity;

import stubserver.StubServer;

/**
 * The stores: the list in its modes with its filters and maps, the store page and its actions,
 * reviews, and the product pictures with the picture viewers.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresJobsTest extends AppTestBase {

	// ---- the jobs ----

	@Test
	public void storesTabPagesFifteenAtATimeRefreshesAndOpensAStore() {
		login(newUser("翻页"));
		BusinessListAct tab = storesTab();
		// Every Shenzhen store on the server is counted; at least 16 are needed so that a second
		// page exists.
		int stores = stores(st -> true).size();
		assertTrue(stores > 15);
		assertEquals(15, tab.mAdapter.getCount());
		assertTrue(screenText(tab.getWindow().getDecorView()).contains("当前位置: 深圳市深南大道"));

		// Pulling up at the end appends the next page of 15. With 20 stores the count becomes 20;
		// with 40 it stops at 30. Pulling down at the top then refreshes, leaving only the first
		// 15.
		pull(tab.mListView, true);
		waitUntil("the second page", () -> tab.mAdapter.getCount() == Math.min(30, stores));
		pull(tab.mListView, false);
		waitUntil("the first page again", () -> tab.mAdapter.getCount() == 15);

		// The progress bar must show right after the tap. The wait for the refresh button to be
		// visible again marks the end of relocating.
		View refresh = tab.findViewById(R.id.act_businesslist_iv_refreshlocation);
		refresh.performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.act_businesslist_pb_refreshlocation).getVisibility());
		waitUntil("the refreshed position", () -> refresh.getVisibility() == View.VISIBLE);

		ListView list = tab.mListView.getRefreshableView();
		// The item clicked at position 1 must pass its adapter item's store_id as the int extra
		// id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(((Business) tab.mAdapter.getItem(1)).store_id, nextIntent(BusinessDetailAct.class).getIntExtra("id", -1));
	}

	@Test
	public void filterChoicesReloadTheListAndStayChosen() {
		BusinessListAct tab = storesTab();
		choose(tab, 0, "美食", "火锅");
		// The expected list is every Shenzhen store with cate 13, in server order. Its start is
		// pinned, so an empty expected list cannot pass the comparison.
		String hotPot = join(stores(st -> st.get("cate").getAsString().equals("13")));
		assertTrue(hotPot.startsWith("老成都火锅,老王火锅"));
		waitUntil("the hot pot stores", () -> names(tab).equals(hotPot));
		// The three menu headers have ids 10, 11 and 12 (category, distance or zone, sort). After
		// a pick, the header shows the chosen child.
		assertEquals("火锅", ((TextView) tab.findViewById(10)).getText().toString());

		// Zone and category filters combine: 罗湖区 with hot pot finds nothing. Resetting the
		// category to 全部分类 then keeps the zone.
		choose(tab, 1, "罗湖区", "全部罗湖区");
		waitUntil("no hot pot in 罗湖区", () -> screenText(tab.getWindow().getDecorView()).contains("没有找到合适的商户"));
		choose(tab, 0, "全部分类", null);
		// A store counts when its area is found in the string of 5, 6, 7 and 8; the server holds
		// six such stores.
		List<JsonObject> luohu = stores(st -> "5 6 7 8".contains(st.get("area").getAsString()));
		assertEquals(6, luohu.size());
		waitUntil("the stores of 罗湖区", () -> names(tab).equals(join(luohu)));
		choose(tab, 2, "评分", null);
		// The sort by 评分 keeps the zone filter, so the same six stores are expected, highest score
		// first. List.sort is stable, so equal scores keep server order, and the app's list must
		// match that too.
		luohu.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
		waitUntil("the best rated first", () -> names(tab).equals(join(luohu)));

		// Reopening the zone menu must still show 罗湖区's sub-areas, starting with the whole-zone
		// entry. settle lets the popup lay out before it is read.
		tab.findViewById(11).performClick();
		settle(50);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(screenText(menu.findViewById(R.id.list_child)).startsWith("全部罗湖区\n东门\n"));
		assertEquals("全部罗湖区", ((TextView) tab.findViewById(11)).getText().toString());
	}

	@Test
	public void listMapShowsTheLoadedStoresTenAPage() {
		login(newUser("地图"));
		BusinessListAct tab = storesTab();
		// btnRight2 opens the map of the list's loaded stores, which pages them ten at a time.
		tab.findViewById(R.id.btnRight2).performClick();
		BusinessListMapAct map = next(BusinessListMapAct.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// markers reads the overlay items by reflection, so the count is what the map holds, not
		// what it has drawn.
		waitUntil("ten markers", () -> markers(mapView).size() == 10);
		assertEquals("第1-10个", text(map, R.id.page));

		map.findViewById(R.id.page_down).performClick();
		// Paging down beyond the loaded stores makes the list load its next page. With 40 stores,
		// 30 are loaded and page two shows 10 markers. With 18, all 18 load and it shows min(20,
		// 18) - 10 = 8. The list tab's adapter grows too, so map and list share the same data.
		int loaded = Math.min(30, stores(st -> true).size());
		waitUntil("the next stores, loaded for this page", () -> markers(mapView).size() == Math.min(20, loaded) - 10);
		assertEquals(loaded, tab.mAdapter.getCount());
		assertEquals("第11-20个", text(map, R.id.page));
		// Only when the loaded stores end on page two is a further page-down refused with the
		// last-page toast.
		if (loaded <= 20) {
			map.findViewById(R.id.page_down).performClick();
			assertEquals("已经是最后一页啦~", ShadowToast.getTextOfLatestToast());
		}

		// Marker 0 of page two is the eleventh loaded store, adapter index 10. Its bubble becomes
		// the map's first child, and tapping the bubble opens that store.
		tapMarker(mapView, 0);
		View bubble = mapView.getChildAt(0);
		Business eleventh = (Business) tab.mAdapter.getItem(10);
		assertTrue(screenText(bubble).startsWith(eleventh.store_name + "\n"));
		bubble.performClick();
		assertEquals(eleventh.store_id, nextIntent(BusinessDetailAct.class).getIntExtra("id", -1));

		// The locate button recentres the map. The private mCenter is read by reflection and
		// compared in E6 units with a tolerance of 1.
		map.findViewById(R.id.btn_location).performClick();
		com.baidu.platform.comapi.basestruct.GeoPoint centre = (com.baidu.platform.comapi.basestruct.GeoPoint) field(mapView,
				MapView.class, "mCenter");
		assertEquals(22543100, centre.getLatitudeE6(), 1);
		assertEquals(114057900, centre.getLongitudeE6(), 1);
	}

	@Test
	public void singleStoreMapsMarkTheStore() {
		// Store 12 is the one the assertions below name as 老王火锅.
		BusinessDetailAct page = storePage(12);
		page.findViewById(R.id.distance).performClick();
		BusinessMapAct storeMap = next(BusinessMapAct.class);
		MapView mapView = (MapView) storeMap.findViewById(R.id.bmapView);
		waitUntil("the marker", () -> markers(mapView).size() == 1);
		tapMarker(mapView, 0);
		assertTrue(screenText(mapView).startsWith("老王火锅\n"));
		// Tapping the bubble on a single store's map finishes that map.
		mapView.getChildAt(0).performClick();
		assertTrue(storeMap.isFinishing());

		// Goods 6 of type 1 belongs to the same store. Its address opens the goods map, which
		// marks the store.
		GoodsDetailAct goods = Robolectric.buildActivity(GoodsDetailAct.class,
				new Intent().putExtra("goods_id", 6).putExtra("type", 1)).setup().get();
		waitUntil("the coupon's store", () -> screenText(goods.getWindow().getDecorView()).contains("华强北路1号"));
		goods.findViewById(R.id.store_address).performClick();
		MapView goodsMap = (MapView) next(GoodsMapAct.class).findViewById(R.id.bmapView);
		waitUntil("the store's marker", () -> markers(goodsMap).size() == 1);
		tapMarker(goodsMap, 0);
		assertTrue(screenText(goodsMap).startsWith("老王火锅\n"));

		// The Business the store page passes to its map is reused to open the location page. Its
		// marker must sit at lat and lng times 1E6, truncated by the int cast. For example, lat
		// 22.5 gives 22500000. There is no tolerance, so the app must get the same integers.
		Business store = (Business) nextIntentOf(page, R.id.distance).getSerializableExtra("Business");
		TYHDisplayStoreLocationActivity location = Robolectric.buildActivity(TYHDisplayStoreLocationActivity.class,
				new Intent().putExtra("Business", store)).setup().get();
		MapView locationMap = (MapView) location.findViewById(R.id.actdisplaystorelocation_mv_bmapView);
		waitUntil("the store's marker", () -> markers(locationMap).size() == 1);
		assertEquals((int) (store.lat * 1E6), markers(locationMap).get(0)[0]);
		assertEquals((int) (store.lng * 1E6), markers(locationMap).get(0)[1]);
	}

	@Test
	public void storePageShowsTheStoreAndDoesWhatItsButtonsSay() {
		User user = login(newUser("访客"));
		BusinessDetailAct page = storePage(12);
		String shown = screenText(page.getWindow().getDecorView());
		// The review count is read from the server, so the link text is checked against live data.
		int reviews = call("app.comment.list", "store_id", "12").getAsJsonObject("data").get("totalnum").getAsInt();
		assertTrue(shown, shown.contains("满200减50元\nVIP卡全单9折\n") && shown.contains("查看全部" + reviews + "条点评"));
		// The fan count is parsed from after the 粉丝： prefix and kept as the baseline for follow
		// and unfollow.
		int fans = Integer.parseInt(text(page, R.id.business_fans_counts).substring("粉丝：".length()));
		assertEquals("+ 关注", text(page, R.id.business_fans_follow));

		// Tapping the second focus picture must open the viewer on that picture, with both focus
		// pictures passed along.
		ViewPager focus = (ViewPager) page.findViewById(R.id.imagepager);
		focus.setCurrentItem(1);
		focus.getChildAt(1).performClick();
		BusinessFocusImageAct viewer = next(BusinessFocusImageAct.class);
		assertEquals(2, ((List<?>) viewer.getIntent().getSerializableExtra(BusinessFocusImageAct.FOCUSES)).size());
		ViewPager pictures = (ViewPager) viewer.findViewById(R.id.imagepager);
		assertEquals(1, pictures.getCurrentItem());
		// getChildAt(0) and getChildAt(1) both exist because ViewPager keeps one page on each side
		// by default. The wait ends once both hold drawables of intrinsic width 120.
		waitUntil("the pictures", () -> java.util.stream.IntStream.range(0, 2)
				.allMatch(i -> ((android.widget.ImageView) pictures.getChildAt(i)).getDrawable().getIntrinsicWidth() == 120));
		// Saving must write a non-empty file and broadcast a media scan for it, so the last
		// broadcast is checked.
		viewer.findViewById(R.id.btn_save).performClick();
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(scan.getData().getPath()).length() > 0);

		// The user is new, so one favourite on the server means exactly this store was added.
		page.findViewById(R.id.btnRight2).performClick();
		waitUntil("the favourite", () -> "添加收藏成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.findViewById(R.id.btnRight2).isSelected());
		assertEquals(1, call("app.user.mycollects", "user_id", user.user_id).getAsJsonObject("data").get("totalnum").getAsInt());

		// Following raises the count by one and relabels the button; unfollowing restores the
		// baseline.
		page.findViewById(R.id.business_fans_follow).performClick();
		waitUntil("the follow", () -> text(page, R.id.business_fans_counts).equals("粉丝：" + (fans + 1)));
		assertEquals("已关注", text(page, R.id.business_fans_follow));
		page.findViewById(R.id.business_fans_follow).performClick();
		waitUntil("the unfollow", () -> text(page, R.id.business_fans_counts).equals("粉丝：" + fans));

		// The call button asks first. Only after confirm does an ACTION_CALL start for the store's
		// number.
		page.findViewById(R.id.tel).performClick();
		confirm();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:0755-83000012"), dial.getData());

		// The shared description must contain the address and end with the per-person figure shown
		// on the page.
		page.findViewById(R.id.btnRight1).performClick();
		ShareMessage share = (ShareMessage) nextIntent(TYHShareActivity.class).getSerializableExtra("sharemessage");
		assertEquals("老王火锅", share.title);
		assertTrue(share.description.contains("华强北路1号，") && share.description.endsWith("，" + text(page, R.id.capita)));

		((LinearLayout) page.findViewById(R.id.goodslayout)).getChildAt(1).performClick();
		// The goods row at child index 1 of goodslayout must open goods 7 with type 2.
		Intent goods = nextIntent(GoodsDetailAct.class);
		assertEquals(7, goods.getIntExtra("goods_id", -1));
		assertEquals(2, goods.getIntExtra("type", -1));
		page.findViewById(R.id.business_fans_counts).performClick();
		assertEquals("2001", nextIntent(TYHFansActivity.class).getStringExtra("businessUserId"));
		// The first nearby-store tag is looked up on the server by its shown name, which gives the
		// id the new page must open with. Following there is checked against the server's fan
		// count, so it must reach the server and not only change the label.
		TextView nearby = (TextView) ((ViewGroup) page.findViewById(R.id.flowLayout)).getChildAt(0);
		nearby.performClick();
		String second = stores(st -> st.get("store_name").getAsString().equals(nearby.getText().toString())).get(0).get("store_id")
				.getAsString();
		BusinessDetailAct secondPage = shown(next(BusinessDetailAct.class));
		assertEquals(second, "" + secondPage.getIntent().getIntExtra("id", -1));
		int secondFans = call("core.user.oldfans", "storeid", second).getAsJsonObject("data").get("fans").getAsInt();
		secondPage.findViewById(R.id.business_fans_follow).performClick();
		waitUntil("the second store's follow", () -> text(secondPage, R.id.business_fans_counts).equals("粉丝：" + (secondFans + 1)));
		assertEquals(secondFans + 1, call("core.user.oldfans", "storeid", second).getAsJsonObject("data").get("fans").getAsInt());
		// Back on the first page, the distance still opens its own store's map after the second
		// page was opened.
		page.findViewById(R.id.distance).performClick();
		assertEquals("老王火锅", ((Business) nextIntent(BusinessMapAct.class).getSerializableExtra("Business")).store_name);
	}

	@Test
	public void aPostedReviewShowsOnTheStorePageAndInMyReviews() {
		User user = login(newUser("点评人"));
		BusinessDetailAct page = storePage(18);
		page.findViewById(R.id.submitbtn).performClick();
		// The form is built from the very intent the page started for a result. Its result code is
		// handed back by hand with receiveResult.
		Intent write = shadowOf(page).getNextStartedActivityForResult().intent;
		BusinessSendCommentAct form = Robolectric.buildActivity(BusinessSendCommentAct.class, write).setup().get();
		((RatingBar) form.findViewById(R.id.score)).setRating(4);
		((EditText) form.findViewById(R.id.comment)).setText("牛排火候正好");
		// Anonymity is switched on, so the page is expected to show a generic user name rather
		// than this user's.
		form.findViewById(R.id.isAnonymity).performClick();
		form.findViewById(R.id.send).performClick();
		waitUntil("the review to be posted", form::isFinishing);
		shadowOf(page).receiveResult(write, shadowOf(form).getResultCode(), null);
		waitUntil("the review on the store page", () -> screenText(page.getWindow().getDecorView()).contains("牛排火候正好"));
		String shown = screenText(page.getWindow().getDecorView());
		// The count reads 1, so store 18 held no reviews before. The page reloads after the result
		// and must not duplicate its focus pictures.
		assertTrue(shown, shown.contains("泰优惠用户") && shown.contains("4.0分") && shown.contains("查看全部1条点评"));
		assertEquals("the reload keeps one focus picture", 1, ((ViewPager) page.findViewById(R.id.imagepager)).getAdapter().getCount());

		LinearLayout comments = (LinearLayout) page.findViewById(R.id.commentlayout);
		// Child 1 of the review layout opens the store's full review list, which must include the
		// new review.
		comments.getChildAt(1).performClick();
		BusinessCommentAct storeReviews = next(BusinessCommentAct.class);
		waitUntil("the store's reviews", () -> screenText(storeReviews.mListView).contains("牛排火候正好"));

		MineAct mine = mineTab();
		// gotoCommenList opens BusinessCommentAct listing this user's reviews, each row naming the
		// store reviewed.
		mine.gotoCommenList();
		BusinessCommentAct mineList = next(BusinessCommentAct.class);
		ListView list = mineList.mListView.getRefreshableView();
		waitUntil("my review", () -> screenText(list).contains("湖畔西餐厅"));
		// Deleting through the row and confirming must empty both the screen list and the server's
		// count.
		list.getChildAt(0).findViewById(R.id.comment_del).performClick();
		confirm();
		waitUntil("the review gone", () -> screenText(mineList.getWindow().getDecorView()).contains("您还没有点评过商户"));
		assertEquals(0, call("app.user.mycomments", "user_id", user.user_id).getAsJsonObject("data").get("totalnum").getAsInt());
	}

	@Test
	public void productPicturesPageInAGridAndOpenTheViewerThere() {
		BusinessDetailAct page = storePage(15);
		page.findViewById(R.id.productlayout2).performClick();
		BusinessProductAct products = next(BusinessProductAct.class);
		GridView grid = products.mListView;
		// Products load ten at a time. Scrolling to the end loads the rest, which is 12 in all for
		// store 15.
		waitUntil("the first page", () -> grid.getAdapter().getCount() == 10);
		scrollToEnd(grid);
		waitUntil("the second page, on scrolling to the end", () -> grid.getAdapter().getCount() == 12);

		scrollToEnd(grid);
		// The grid recycles its views, so item 11 is child 11 minus the first visible position. If
		// item 6 is first shown, it is child 5.
		int position = 11 - grid.getFirstVisiblePosition();
		grid.performItemClick(grid.getChildAt(position), 11, 11);
		BusinessFocusImageAct viewer = next(BusinessFocusImageAct.class);
		// The viewer opens on the tapped product, titled with that product's name.
		assertEquals(11, ((ViewPager) viewer.findViewById(R.id.imagepager)).getCurrentItem());
		assertEquals("包间", text(viewer, R.id.title));
	}

	@Test
	public void imageShowerPagesThePicturesAndSavesOne() {
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add(StubServer.get().store.url("/img/s12p1.jpg"));
		pictures.add(StubServer.get().store.url("/img/s12p2.jpg"));
		// selectpicindex 1 opens the shower on the second of the two URLs.
		ImageShower shower = Robolectric.buildActivity(ImageShower.class,
				new Intent().putExtra("picUrls", pictures).putExtra("selectpicindex", 1)).setup().get();
		ViewPager pager = (ViewPager) shower.findViewById(R.id.hackyViewPager1);
		assertEquals(1, pager.getCurrentItem());
		// current takes the page view from the shower's own list by index, not from the pager's
		// children.
		waitUntil("the picture", () -> current(pager).getDrawable() != null
				&& current(pager).getDrawable().getIntrinsicWidth() == 120);

		// A long press asks before saving; the save happens only after confirm.
		current(pager).performLongClick();
		confirm();
		waitUntil("the saved picture", () -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
		String[] saved = new File(Environment.getExternalStorageDirectory(), "taiyouhui").list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].endsWith(".jpg"));
	}

	// ---- the rules and branches the jobs rest on ----

	@Test
	public void searchModeSearchesWhatIsTypedAndKeepsItFirstInTheHistory() {
		waitForCity();
		// The list is built on its own, so the city is located first through a separate main
		// screen.
		BusinessListAct search = Robolectric.buildActivity(BusinessListAct.class,
				new Intent().putExtra("ACTION", BusinessListAct.ACTION_SEARCH).putExtra("keyword", "火锅")).setup().get();
		// Search matches the keyword anywhere in name followed by address, in server order.
		String hotPot = join(stores(st -> (st.get("store_name").getAsString() + st.get("address").getAsString()).contains("火锅")));
		assertTrue(hotPot.startsWith("老成都火锅,老王火锅"));
		waitUntil("the hot pot stores", () -> names(search).equals(hotPot));
		EditText box = (EditText) search.findViewById(R.id.search_edit_text);
		// Input made only of spaces is refused with a prompt instead of being searched.
		box.setText("  ");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入商家名，地址", ShadowToast.getTextOfLatestToast());
		box.setText("华侨城");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String address = join(stores(st -> (st.get("store_name").getAsString() + st.get("address").getAsString()).contains("华侨城")));
		assertEquals("华侨城欢乐影院,湖畔西餐厅", address);
		waitUntil("the stores of that address", () -> names(search).equals(address));
		// The last keyword searched must be the first in the stored keyword history.
		assertEquals("华侨城", com.mall.szhfree.refactor.manager.HTSharedPreferenceManager
				.getSharedPreferenceManagerInstance(search).getKeywordHistory().get(0));
	}

	@Test
	public void favouritesListRemovesAStoreOnLongPress() {
		User user = login(newUser("收藏"));
		// The favourite is made directly on the server for this user and store 3. The list must
		// then show it as 星光影城.
		call("app.store.collect", "user_id", user.user_id, "store_id", "3", "act", "1");
		waitForCity();
		BusinessListAct favourites = Robolectric.buildActivity(BusinessListAct.class,
				new Intent().putExtra("ACTION", BusinessListAct.ACTION_RECORD)).setup().get();
		waitUntil("the favourite", () -> names(favourites).equals("星光影城"));
		ListView list = favourites.mListView.getRefreshableView();
		// The long-click listener is called directly, without a touch sequence. Afterwards no
		// activity may have started; only the confirm dialog shows.
		assertTrue("the long press is taken, so letting go does not open the store as well",
				list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Confirming removes the favourite, leaving the empty message and an empty adapter.
		confirm();
		waitUntil("the empty favourites", () -> screenText(favourites.getWindow().getDecorView()).contains("您还没有收藏过的商户"));
		assertEquals(0, favourites.mAdapter.getCount());
	}

	@Test
	public void zoneAndCategoryListsOpenFilteredWithTheirMenuChosen() {
		waitForCity();
		// A region extra opens the list filtered to that area, with the zone header showing the
		// area's name.
		BusinessListAct zone = Robolectric.buildActivity(BusinessListAct.class, new Intent()
				.putExtra("ACTION", BusinessListAct.ACTION_REGION).putExtra("region", "5")).setup().get();
		String dongmen = join(stores(st -> st.get("area").getAsString().equals("5")));
		assertTrue(dongmen.contains("清风汗蒸馆"));
		waitUntil("the stores of 东门", () -> names(zone).equals(dongmen));
		assertEquals("东门", ((TextView) zone.findViewById(11)).getText().toString());

		// A cate extra opens the list filtered to that category, with the category header showing
		// its name.
		BusinessListAct cate = Robolectric.buildActivity(BusinessListAct.class, new Intent()
				.putExtra("ACTION", BusinessListAct.ACTION_CATE).putExtra("cate", "22")).setup().get();
		String cinemas = join(stores(st -> st.get("cate").getAsString().equals("22")));
		assertTrue(cinemas.contains("星光影城"));
		waitUntil("the cinemas", () -> names(cate).equals(cinemas));
		assertEquals("电影院", ((TextView) cate.findViewById(10)).getText().toString());
	}

	@Test
	public void reviewFormRefusesNoTextNoRatingAndOverlongText() {
		login(newUser("挑剔"));
		BusinessSendCommentAct form = Robolectric.buildActivity(BusinessSendCommentAct.class,
				new Intent().putExtra("id", 2)).setup().get();
		EditText text = (EditText) form.findViewById(R.id.comment);
		// With neither text nor rating, the empty-text check wins; the rating is asked for only
		// once text is present.
		form.findViewById(R.id.send).performClick();
		assertEquals("评论内容不能为空.", ShadowToast.getTextOfLatestToast());
		text.setText("好吃");
		form.findViewById(R.id.send).performClick();
		assertEquals("请先对商铺评分呗", ShadowToast.getTextOfLatestToast());
		// The counter counts down from 500, so two characters leave 498.
		assertEquals("您还可以输入498字", text(form, R.id.count));

		// After 498 more, the text holds exactly 500. A 501st character is dropped and the limit
		// toast shows.
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 498; i++) {
			full.append('好');
		}
		text.append(full);
		assertEquals(500, text.length());
		text.append("吃");
		assertEquals(500, text.length());
		assertEquals("最多输入500个中文字符", ShadowToast.getTextOfLatestToast());
		// typing over a selected character of the full text replaces it
		text.getText().replace(0, 1, "香");
		// Replacing one character with one keeps 500, so the text now begins 香吃.
		assertEquals("香吃", text.getText().toString().substring(0, 2));
		assertFalse(form.isFinishing());
	}

	@Test
	public void aVisitorNotLoggedInSeesTheStorePageAndIsAskedToLogInToFollow() {
		// the list map's bubble opens the store page without asking for a login
		BusinessDetailAct page = storePage(12);
		assertTrue(text(page, R.id.business_fans_counts).matches("粉丝：\\d+"));
		// This test relies on no user being set when it starts.
		assertNull(AppContext.user);
		assertEquals(View.VISIBLE, page.findViewById(R.id.business_fans_follow).getVisibility());
		page.findViewById(R.id.business_fans_follow).performClick();
		// The follow tap starts LoginAct instead of following.
		nextIntent(LoginAct.class);
	}

	// ---- helpers ----

	/** The stores tab of the main screen, once the city is located and the first page has come. */
	private static BusinessListAct storesTab() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// A city is known before switching to the stores tab, whose list is built when the tab is
		// shown.
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_near);
		BusinessListAct tab = (BusinessListAct) main.getLocalActivityManager().getActivity(BusinessListAct.class.getName());
		// The method returns only after the first page has arrived, so callers can count it.
		waitUntil("the first page of stores", () -> tab.mAdapter.getCount() > 0);
		return tab;
	}

	private static MineAct mineTab() {
		// Unlike storesTab, this waits for nothing; callers wait for what they need.
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		return (MineAct) main.getLocalActivityManager().getActivity(MineAct.class.getName());
	}

	/** The home tab locates the city, as it does when the app starts. */
	private static void waitForCity() {
		// The built screen is not kept. Only its side effect of setting AppContext.mCurrCity is
		// needed.
		Robolectric.buildActivity(Main2Activity.class).setup();
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
	}

	private static BusinessDetailAct storePage(int id) {
		waitForCity();
		// The page is set up only after the city is located, then waited on until shown.
		return shown(Robolectric.buildActivity(BusinessDetailAct.class, new Intent().putExtra("id", id)).setup().get());
	}

	private static BusinessDetailAct shown(BusinessDetailAct page) {
		// Requiring the 粉丝 prefix also makes the wait cover the fan count, which callers parse.
		waitUntil("the store page", () -> page.findViewById(R.id.loadingview).getVisibility() != View.VISIBLE
				&& text(page, R.id.business_fans_counts).startsWith("粉丝"));
		return page;
	}

	/** The intent a tap on the view starts. */
	private static Intent nextIntentOf(Activity a, int view) {
		// The started intent is returned whatever its target, or null if the tap started nothing.
		a.findViewById(view).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens drop-down menu (0 category, 1 distance or zone, 2 sort) and picks an entry and its child. */
	private static void choose(BusinessListAct list, int menu, String entry, String child) {
		list.findViewById(10 + menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick((ListView) popup.getContentView().findViewById(R.id.list_group), entry);
		if (child != null) {
			pick((ListView) popup.getContentView().findViewById(R.id.list_child), child);
		}
		// The final pick must close the popup. For entries with no child, such as 全部分类 and 评分, the
		// group pick alone closes it.
		assertFalse(popup.isShowing());
	}

	private static void pick(ListView menu, String name) {
		// settle lets rows lay out after the popup opens or the child list refills. Only visible
		// rows are searched, so an entry out of view fails with the menu's text.
		settle(50);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
				// The child index plus the first visible position gives the adapter position.
				int position = menu.getFirstVisiblePosition() + i;
				menu.performItemClick(menu.getChildAt(i), position, position);
				return;
			}
		}
		throw new AssertionError(name + " is not in the menu: " + screenText(menu));
	}

	/** The stores of 深圳 on the server that pass the test, in the server's order. */
	private static List<JsonObject> stores(java.util.function.Predicate<JsonObject> test) {
		// The store's lock, the same one newUser takes, is held while filtering.
		synchronized (StubServer.get().store) {
			return StubServer.get().store.where("stores", st -> st.get("site").getAsString().equals("sz") && test.test(st));
		}
	}

	private static String join(List<JsonObject> stores) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject st : stores) {
			// Names are joined with commas, the same format names builds, so the two compare as
			// strings. For example, 老成都火锅,老王火锅; no stores gives "".
			sb.append(sb.length() == 0 ? "" : ",").append(st.get("store_name").getAsString());
		}
		return sb.toString();
	}

	private static String names(BusinessListAct list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.mAdapter.getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((Business) list.mAdapter.getItem(i)).store_name);
		}
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags the list from one end as a finger would: up at its end to load more, down at its top to refresh. */
	private static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		if (up) {
			// For a pull up, the list is first scrolled to its end so the drag starts at the
			// bottom edge.
			scrollToEnd(list);
		}
		// For a pull down, the list scrolls back a screen at a time, at most 50 times, until the
		// first row is fully shown. The !up makes this loop do nothing when pulling up.
		for (int i = 0; i < 50 && !up && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			list.scrollListBy(-list.getHeight());
		}
		// The drag starts at 80% of the height going up and 20% going down. It travels 300 dp,
		// which is 600 px at density 2, in six moves 10 ms apart, and lifts 80 ms after the start.
		float x = view.getWidth() / 2f, from = up ? view.getHeight() * 0.8f : view.getHeight() * 0.2f;
		float travel = (up ? -1 : 1) * 300 * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 6; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + travel * i / 6, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, from + travel, 0));
	}

	/** Scrolls as a finger would until the last row shows. */
	private static void scrollToEnd(android.widget.AbsListView list) {
		// Each step scrolls a full height, at most 50 times; the loop stops once the last item is
		// visible.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
	}

	/** The markers of the map's marker overlays, as {latitudeE6, longitudeE6}. */
	private static List<int[]> markers(MapView map) {
		List<int[]> out = new ArrayList<int[]>();
		// Only ItemizedOverlay instances are read; other overlays are skipped.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				// getDeclaredField finds only fields of the exact class given. So mItems is looked
				// up on ItemizedOverlay, and mPoint on the item's own class.
				for (Object item : (List<?>) field(overlay, ItemizedOverlay.class, "mItems")) {
					com.baidu.platform.comapi.basestruct.GeoPoint p = (com.baidu.platform.comapi.basestruct.GeoPoint) field(item,
							item.getClass(), "mPoint");
					out.add(new int[] { p.getLatitudeE6(), p.getLongitudeE6() });
				}
			}
		}
		return out;
	}

	/** A finger's tap on the marker of the given item. */
	private static void tapMarker(MapView map, int index) {
		// The first marker overlay with items is tapped, and index points into markers(map), which
		// spans all marker overlays. Nothing happens if no overlay has items.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay && !((List<?>) field(overlay, ItemizedOverlay.class, "mItems")).isEmpty()) {
				int[] point = markers(map).get(index);
				// The private toX and toY project the marker's point to screen pixels.
				float x = invoke(map, "toX", point), y = invoke(map, "toY", point);
				long t = SystemClock.uptimeMillis();
				// The tap lands 5 pixels above the projected point, with 50 ms from down to up.
				// settle then lets the bubble appear.
				map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - 5, 0));
				map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 5, 0));
				settle(50);
				return;
			}
		}
	}

	/**
	 * A reflection failure becomes a RuntimeException carrying its cause, so the test fails with
	 * it.
	 */
	private static float invoke(MapView map, String method, int[] point) {
		try {
			java.lang.reflect.Method m = MapView.class.getDeclaredMethod(method, com.baidu.platform.comapi.basestruct.GeoPoint.class);
			m.setAccessible(true);
			return (Float) m.invoke(map, new com.baidu.platform.comapi.basestruct.GeoPoint(point[0], point[1]));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The field must be declared on owner itself; an inherited field needs its declaring class as
	 * owner.
	 */
	private static Object field(Object o, Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static android.widget.ImageView current(ViewPager pager) {
		// The pager's context is the ImageShower, whose list of page views is indexed by pager
		// position.
		List<?> pages = (List<?>) field(pager.getContext(), ImageShower.class, "mviewarrayArrayList");
		return (android.widget.ImageView) pages.get(pager.getCurrentItem());
	}

	/** Taps 确定 on the confirm dialog that is showing. */
	private static void confirm() {
		// The test fails at once if no dialog was shown; otherwise the most recent dialog is used.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn).performClick();
	}

	/** A user of this test alone, on the server. */
	private static User newUser(String name) {
		StubServer s = StubServer.get();
		synchronized (s.store) {
			// The user_id is allocated and the record added under one lock. Mobile and token
			// derive from the id: id 1005 gives mobile 13700001005 and token t1005.
			String id = String.valueOf(s.store.nextId("users", "user_id"));
			s.store.add("users", JsonParser.parseString("{\"user_id\":\"" + id + "\",\"mobile\":\"1370000" + id
					+ "\",\"password\":\"123456\",\"real_name\":\"" + name + "\",\"portrait\":\"/img/user1001.png\","
					+ "\"gender\":1,\"role\":1,\"desc\":\"\",\"sso_token\":\"t" + id + "\",\"first_letter\":\"Z\"}")
					.getAsJsonObject());
			// The returned User carries only id, name and role; the rest is in the server's
			// record.
			User u = new User();
			u.user_id = id;
			u.real_name = name;
			u.role = 1;
			return u;
		}
	}

	private static User login(User u) {
		// Only the static AppContext.user is set; no login request is made.
		AppContext.user = u;
		return u;
	}

	private static JsonObject call(String method, String... fields) {
		Map<String, String> params = new HashMap<String, String>();
		// fields are name and value in turns, so an odd count throws
		// ArrayIndexOutOfBoundsException. The request goes straight to StubServer.answer with no
		// files.
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		return StubServer.get().answer(new StubServer.Req(method, params, new HashMap<String, byte[]>()));
	}
}
