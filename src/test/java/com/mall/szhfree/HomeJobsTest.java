/*
 * Exercises the home tab and its neighbouring screens end to end under Robolectric against the
 * real server at Constants.SERVER_URL. Each test builds real activities, polls with waitUntil
 * until server-backed content shows, then taps views and reads back the intent each tap fires
 * through nextIntent. The tests lean on state that outlives a single activity: AppContext.user and
 * AppContext.mCurrCity, the application's siteDataEntity and city list, the shared preference
 * cityCode, and records written to the server through post. The private helpers at the end pick
 * cities in the popup picker, tap banner pages, find views by their text and call the server
 * directly over HTTP.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.settle;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvirio.tyh.revision.activity.TYHMainContainerActivity;
import com.cyvirio.tyh.revision.activity.home.TYHActionCategoryListFragment;
import com.cyvirio.tyh.revision.activity.home.TYHHomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.activity.ActivityDetailAct;
import com.mall.szhfree.activity.ActivityStoreAct;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.refactor.activity.TYHSearchKeyWordActivity;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.util.AppConstant;
import com.mall.szhfree.view.FreeDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: city choice, home content, search, promotions and the other home screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

	@Test
	public void cityPickedWhenTheLocationIsNoOpenCityIsSavedReloadedAndAnnounced() {
		// A location outside the open cities leaves no city to fall back on, so the picker opens
		// by itself and locatedIn has already waited for it.
		Main2Activity main = locatedIn("北京市");
		HomeAct home = tab(main, HomeAct.class);
		PopupWindow picker = waitForPicker();
		assertTrue(screenText(picker.getContentView()).contains("请选择当前城市"));
		pickCity(picker, "唐山");
		// 唐山's home is recognised by an area name that only its content carries, so the wait ends
		// only once the new city's data has actually loaded.
		waitUntil("唐山's home", () -> screenText(home.getWindow().getDecorView()).contains("万达"));
		assertEquals("唐山", home.mCity.getText().toString());
		// The short code, not the display name, is what gets saved.
		assertEquals("ts", prefs().getString("cityCode", ""));
		// The site data (districts) arrives separately from the home content, so it gets its own
		// wait.
		waitUntil("唐山's site data", () -> zones().contains("路南区"));

		// the stores tab, shown again, follows a later change of city made on the home tab
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_near);
		// The stores list view is captured once and checked again after the later city change,
		// which shows that the same stores tab reloads rather than a fresh one being built.
		AdapterView<?> stores = ((PullToRefreshListView) tab(main, BusinessListAct.class).findViewById(R.id.list)).getRefreshableView();
		waitUntil("唐山's stores", () -> storeNames(stores).contains("唐山烧烤城"));
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_mainmenu);
		home.mCity.performClick();
		picker = waitForPicker();
		assertTrue(screenText(picker.getContentView()).contains("当前城市-唐山"));
		pickCity(picker, "深圳");
		// The city change is made on the home tab while the stores tab is hidden; the check after
		// switching back shows the hidden tab picked up the change.
		waitUntil("深圳's home", () -> screenText(home.getWindow().getDecorView()).contains("华强北"));
		assertEquals("sz", prefs().getString("cityCode", ""));
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_near);
		waitUntil("深圳's stores in the stores tab", () -> storeNames(stores).contains("老成都火锅"));
	}

	@Test
	public void homeContentOpensWhatEachPartNames() throws Exception {
		// A logged-in user makes banner taps open their targets directly; the logged-out test
		// further down shows them routed through login instead.
		User user = new User();
		user.user_id = "1001";
		AppContext.user = user;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		HomeAct home = tab(main, HomeAct.class);
		View screen = home.getWindow().getDecorView();
		waitUntil("the home content", () -> screenText(screen).contains("华强北") && screenText(screen).contains("老王火锅"));

		// first show: the guide lies over the main screen until tapped
		View guide = main.findViewById(R.id.guide);
		// The guide overlay covers the main screen on this first start until it is tapped away.
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(R.drawable.guide_home,
				shadowOf(((android.widget.ImageView) main.findViewById(R.id.img_guide)).getDrawable()).getCreatedFromResId());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		// the banner: one page per focus item of the city, each opening what it names
		assertEquals(4, home.imagepager.getAdapter().getCount());
		// One pointer dot is expected for each banner page, so both counts must agree at 4.
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.pointerlayout)).getChildCount());
		// Each banner page opens a different kind of target: an activity by aac_id, a store by id,
		// a goods item carried as a serialized Goods, and a store list filtered by category.
		assertEquals(1, tapBanner(home, 0, ActivityDetailAct.class).getIntExtra("aac_id", 0));
		assertEquals(12, tapBanner(home, 1, BusinessDetailAct.class).getIntExtra("id", 0));
		Intent coupon = tapBanner(home, 2, GoodsDetailAct.class);
		assertEquals(6, ((com.mall.szhfree.bean.Goods) coupon.getSerializableExtra("goods")).goods_id);
		Intent cate = tapBanner(home, 3, BusinessListAct.class);
		assertEquals(BusinessListAct.ACTION_CATE, cate.getIntExtra("ACTION", -1));
		assertEquals("11", cate.getStringExtra("cate"));

		// top and quick categories open the store list by category, hot areas by region
		home.findViewById(R.id.class_food).performClick();
		Intent food = nextIntent(BusinessListAct.class);
		// Category taps pass the category inside the ExtrasEntity extra rather than as a plain
		// string, which is why extrasEntity reads it back.
		assertEquals("11", extrasEntity(food).id);
		AdapterView<?> foodRows = ((PullToRefreshListView) Robolectric.buildActivity(BusinessListAct.class, food).setup().get()
				.findViewById(R.id.list)).getRefreshableView();
		waitUntil("the food stores", () -> storeNames(foodRows).contains("老成都火锅"));
		// Building the list from the fired intent checks that the category filter really narrows
		// the stores, not just that an intent was sent.
		assertFalse(storeNames(foodRows).contains("星光影城"));
		((View) textView(home.findViewById(R.id.detailcategory_viewpager), "汽摩配").getParent()).performClick();
		assertEquals("50", extrasEntity(nextIntent(BusinessListAct.class)).id);
		GridView hot = (GridView) home.findViewById(R.id.acthome_gv_gridview);
		// The first hot-area cell opens the store list filtered by region rather than by category.
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		Intent region = nextIntent(BusinessListAct.class);
		assertEquals(BusinessListAct.ACTION_REGION, region.getIntExtra("ACTION", -1));
		assertEquals("1", region.getStringExtra("region"));
		BusinessListAct list = Robolectric.buildActivity(BusinessListAct.class, region).setup().get();
		AdapterView<?> rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		waitUntil("the region's stores", () -> storeNames(rows).contains("老成都火锅"));
		assertTrue(storeNames(rows).contains("老王火锅"));
		assertFalse(storeNames(rows).contains("粤香茶餐厅"));

		// pull to refresh shows what a store published meanwhile
		JsonObject published = post("core.action.theme", "user_id", "2001", "uid", "2001", "site", "sz", "content", "今晚八折，欢迎光临");
		String cid = published.getAsJsonObject("data").get("cid").getAsString();
		try {
			// The text must be absent before the pull; otherwise the later wait would pass without
			// any refresh having taken place.
			assertFalse(screenText(screen).contains("今晚八折"));
			pullDown(home.mPullRefreshScrollView);
			waitUntil("the new store action", () -> screenText(screen).contains("今晚八折，欢迎光临"));
		} finally {
			// The delete runs in finally so the server drops the published action even when an
			// assertion above fails, keeping later runs unaffected.
			post("core.action.delete", "user_id", "2001", "uid", "2001", "cid", cid);
		}

		// "more" switches to the goods tab
		home.mGoodsMore.performClick();
		// The goods tab counts as shown once the container has started its activity; the checked
		// radio button confirms the bottom bar moved along with it.
		waitUntil("the goods tab", () -> main.getLocalActivityManager().getActivity(GoodsAct.class.getName()) != null);
		assertEquals(R.id.radio_youhui, ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
	}

	@Test
	public void aKeywordSearchesTheStoresAndIsKeptInTheHistory() {
		TYHSearchKeyWordActivity search = searchFromHome();
		EditText editor = (EditText) search.findViewById(R.id.act_searchkeyword_et_editor);
		editor.setText("火锅");
		// Pressing Enter on the editor starts the search; there is no separate button tap.
		enter(editor);
		Intent intent = nextIntent(BusinessListAct.class);
		assertEquals(BusinessListAct.ACTION_SEARCH, intent.getIntExtra("ACTION", -1));
		assertEquals("火锅", intent.getStringExtra("keyword"));
		BusinessListAct list = Robolectric.buildActivity(BusinessListAct.class, intent).setup().get();
		View found = list.getWindow().getDecorView();
		waitUntil("the stores found", () -> screenText(found).contains("老成都火锅") && screenText(found).contains("老王火锅"));
		assertFalse(screenText(found).contains("粤香茶餐厅"));

		// The editor is emptied after a search, and by then the keyword has been stored, so the
		// history list below can be read.
		waitUntil("the editor emptied", () -> editor.getText().length() == 0);
		AdapterView<?> history = (AdapterView<?>) search.findViewById(R.id.act_searchkeyword_lv_listview);
		assertEquals(Arrays.asList("火锅"), items(history));
		// Tapping a history row repeats that search with the stored keyword.
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("火锅", nextIntent(BusinessListAct.class).getStringExtra("keyword"));
	}

	@Test
	public void anActivityOpensItsPageAndListsItsStoresTenAPage() throws Exception {
		ActivityDetailAct page = Robolectric.buildActivity(ActivityDetailAct.class, new Intent().putExtra("aac_id", 4)).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// Without a logged-in user the page URL carries the aac_id and a token but no user_id.
		assertTrue(url, url.startsWith(Constants.SERVER_URL + "activity.detail?aac_id=4&token="));
		assertFalse(url, url.contains("user_id="));
		assertTrue(get(url).contains("全城商户联盟周"));

		User user = new User();
		user.user_id = "1001";
		AppContext.user = user;
		page = Robolectric.buildActivity(ActivityDetailAct.class, new Intent().putExtra("aac_id", 4)).setup().get();
		url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// Once a user is set, user_id is placed between aac_id and token.
		assertTrue(url, url.contains("aac_id=4&user_id=1001&token="));

		TextView storesButton = (TextView) page.findViewById(R.id.btnRight2);
		assertEquals("参与商户", storesButton.getText().toString());
		storesButton.performClick();
		ActivityStoreAct stores = AppTestSupport.next(ActivityStoreAct.class);
		assertEquals(4, stores.getIntent().getIntExtra("aac_id", 0));
		AdapterView<?> list = ((PullToRefreshListView) stores.findViewById(R.id.list)).getRefreshableView();
		// Stores load ten to a page: 10 after the first load, and 12 after asking for more, so the
		// second page holds the remaining 2.
		waitUntil("the first page", () -> stores.mPagingUtlity.getCount() == 10);
		stores.mPagingUtlity.doMoreManual();
		waitUntil("the second page", () -> stores.mPagingUtlity.getCount() == 12);
		int header = ((android.widget.ListView) list).getHeaderViewsCount();
		// Header views occupy the first list positions, so the header count is the position of the
		// first store row; that row opens store 1.
		list.performItemClick(null, header, 0);
		assertEquals(1, nextIntent(BusinessDetailAct.class).getIntExtra("id", 0));
	}

	@Test
	public void theOtherHomeScreensWorkWhenStarted() {
		// the list-view home, once the app holds the city list
		waitUntil("the city list", () -> ((AppContext) RuntimeEnvironment.getApplication()).mSiteListEntity != null);
		Activity home = Robolectric.buildActivity(com.mall.szhfree.refactor.activity.TYHHomeActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		waitUntil("its header", () -> screenText(screen).contains("华强北") && screenText(screen).contains("建材家居"));
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		assertEquals(4, banner.getAdapter().getCount());
		((View) textView(screen, "美食").getParent()).performClick();
		assertEquals("11", extrasEntity(nextIntent(BusinessListAct.class)).id);
		((View) textView(screen, "建材家居").getParent()).performClick();
		assertEquals("47", extrasEntity(nextIntent(BusinessListAct.class)).id);
		home.findViewById(R.id.act_home_cityname).performClick();
		// The city picker used here is the same popup as on HomeAct, so the shared helpers apply.
		pickCity(waitForPicker(), "唐山");
		waitUntil("唐山's hot areas", () -> screenText(screen).contains("万达"));
		assertEquals("唐山", ((TextView) home.findViewById(R.id.act_home_cityname)).getText().toString());

		// the revision container with its category home and mine (the main screen exists in any run)
		Robolectric.buildActivity(Main2Activity.class).setup();
		TYHMainContainerActivity container = Robolectric.buildActivity(TYHMainContainerActivity.class).setup().get();
		TYHHomeActivity newHome = (TYHHomeActivity) container.getLocalActivityManager().getActivity(TYHHomeActivity.class.getName());
		View strip = newHome.findViewById(R.id.act_new_home_sv_slidcategory);
		ViewPager pages = (ViewPager) newHome.findViewById(R.id.act_new_home_vp_viewpager);
		// The category home has 15 pages, and the strip above them carries labels that end in the
		// page index.
		assertEquals(15, pages.getAdapter().getCount());
		textView(strip, "推荐3").performClick();
		assertEquals(3, pages.getCurrentItem());
		pages.setCurrentItem(5, false);
		// Paging without animation should select the matching strip label and clear the one
		// selected before.
		waitUntil("the strip to follow the page", () -> textView(strip, "推荐5").isSelected());
		assertFalse(textView(strip, "推荐3").isSelected());
		// The page content is expected to show the fragment's class name as its text.
		assertTrue(screenText(container.getWindow().getDecorView()).contains("TYHActionCategoryListFragment"));
		((RadioGroup) container.findViewById(R.id.act_new_main_bottom)).check(R.id.radio_more);
		// The mine tab, opened while no one is logged in, asks the user to log in.
		assertTrue(screenText(container.getWindow().getDecorView()).contains("请先登录"));
		assertTrue(container.getLocalActivityManager().getActivity(MineAct.class.getName()) != null);
	}

	/* ---------------- the rules the jobs rest on ---------------- */

	@Test
	public void aLocatedCityOtherThanTheSavedOneAsksAndSwitchesToItsSiteData() {
		// A saved 唐山 code set before the main screen starts stands for an earlier choice that
		// differs from the located 深圳.
		prefs().edit().putString("cityCode", "ts").commit();
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		HomeAct home = tab(main, HomeAct.class);
		waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(screenText(ask.getWindow().getDecorView()).contains("系统定位您在深圳，是否切换？"));
		// The saved city stays current until the user agrees to switch.
		assertEquals("ts", AppContext.mCurrCity.code);
		// The right-hand dialog button accepts the switch.
		ask.findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn).performClick();
		waitUntil("深圳's home", () -> screenText(home.getWindow().getDecorView()).contains("华强北"));
		assertEquals("深圳", home.mCity.getText().toString());
		assertEquals("sz", prefs().getString("cityCode", ""));
		// Switching replaces the site data as well, so 深圳's districts show up.
		waitUntil("深圳's site data", () -> zones().contains("福田区"));
		home.mCity.performClick();
		// Once the city has changed, the picker names it as the current city.
		assertTrue(screenText(waitForPicker().getContentView()).contains("当前城市-深圳"));
	}

	@Test
	public void thePickerStaysUntilACityIsChosenAndOffersTheLocatedCity() {
		Main2Activity main = locatedIn("北京市");
		HomeAct home = tab(main, HomeAct.class);
		PopupWindow picker = waitForPicker();
		// Cancelling while no city has ever been chosen only shows a toast; the picker stays open.
		picker.getContentView().findViewById(R.id.popupview_homeact_cityselect_cancelbtn).performClick();
		assertEquals("请选择一个开通泰优惠的城市", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());
		// With the location outside the open cities, the picker's located-city slot reports a
		// failed location.
		assertTrue(screenText(picker.getContentView()).contains("定位失败"));
		pickCity(picker, "唐山");
		assertFalse(picker.isShowing());
		waitUntil("唐山's home", () -> screenText(home.getWindow().getDecorView()).contains("万达"));

		// now located in 深圳, an open city: the picker offers it, and with a city set it may close
		home.mCity.performClick();
		picker = waitForPicker();
		TextView located = (TextView) picker.getContentView().findViewById(R.id.popupview_homeact_cityselect_tv_citylabel);
		assertEquals("深圳", located.getText().toString());
		located.performClick();
		assertFalse(picker.isShowing());
		waitUntil("深圳's home", () -> screenText(home.getWindow().getDecorView()).contains("华强北"));
		assertEquals("sz", prefs().getString("cityCode", ""));
		home.mCity.performClick();
		picker = waitForPicker();
		picker.getContentView().findViewById(R.id.popupview_homeact_cityselect_cancelbtn).performClick();
		// Once a city is set, cancel simply closes the picker.
		assertFalse(picker.isShowing());
	}

	@Test
	public void theHistoryKeepsTenNewestFirstWithoutRepeatsAndClearingAsksFirst() {
		TYHSearchKeyWordActivity search = searchFromHome();
		EditText editor = (EditText) search.findViewById(R.id.act_searchkeyword_et_editor);
		editor.setText("   ");
		// Input made only of spaces counts as empty: a toast appears and no list is started.
		enter(editor);
		assertEquals("请输入商家名，地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Twelve searches fill the history beyond its limit, leaving 词12 down to 词3, newest first.
		for (int i = 1; i <= 12; i++) {
			editor.setText("词" + i);
			enter(editor);
		}
		// Searching 词5 again removes its earlier entry and puts it first, so ten entries remain
		// and 词2 and 词1 are no longer there.
		editor.setText("词5");
		enter(editor);
		waitUntil("the editor emptied", () -> editor.getText().length() == 0);
		List<String> expected = Arrays.asList("词5", "词12", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3");
		AdapterView<?> history = (AdapterView<?>) search.findViewById(R.id.act_searchkeyword_lv_listview);
		assertEquals(expected, items(history));
		// The stored history must equal what the list shows, in the same order.
		assertEquals(expected, HTSharedPreferenceManager.getSharedPreferenceManagerInstance(search).getKeywordHistory());

		search.findViewById(R.id.act_searchkeyword_tv_clearhistory).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(screenText(ask.getWindow().getDecorView()).contains("删除历史记录"));
		// The left-hand button declines, so all 10 entries stay.
		ask.findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_leftbtn).performClick();
		assertEquals(10, history.getAdapter().getCount());
		search.findViewById(R.id.act_searchkeyword_tv_clearhistory).performClick();
		// The right-hand button confirms; the list empties, the clear control hides, and the
		// stored history becomes null instead of an empty list.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.act_searchkeyword_tv_clearhistory).getVisibility());
		assertNull(HTSharedPreferenceManager.getSharedPreferenceManagerInstance(search).getKeywordHistory());
	}

	@Test
	public void loggedOutBannerTapsToAStoreOrActivityGoThroughLogin() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		HomeAct home = tab(main, HomeAct.class);
		// The banner count is the signal that the focus items have arrived, since no user is
		// logged in here.
		waitUntil("the banner", () -> home.imagepager.getAdapter().getCount() == 4);
		Intent login = tapBanner(home, 0, LoginAct.class);
		assertEquals(ActivityDetailAct.class.getName(),
				((Intent) login.getParcelableExtra("StartIntent")).getComponent().getClassName());
		login = tapBanner(home, 1, LoginAct.class);
		assertEquals(12, ((Intent) login.getParcelableExtra("StartIntent")).getIntExtra("id", 0));
		// a list needs no login
		assertEquals("11", tapBanner(home, 3, BusinessListAct.class).getStringExtra("cate"));
	}

	/** The revision container: its bar slides off on a scroll up and back on a scroll down, back asks before leaving, and it outlives a rotation. */
	@Test
	public void theRevisionContainerSlidesItsBarAsksBeforeLeavingAndOutlivesARotation() {
		Robolectric.buildActivity(Main2Activity.class).setup();
		// Recreating the activity stands in for a rotation; the 15 category pages must be rebuilt
		// afterwards.
		TYHHomeActivity rotated = Robolectric.buildActivity(TYHHomeActivity.class).setup().recreate().get();
		assertEquals(15, ((ViewPager) rotated.findViewById(R.id.act_new_home_vp_viewpager)).getAdapter().getCount());
		TYHMainContainerActivity container = Robolectric.buildActivity(TYHMainContainerActivity.class).setup().get();
		TYHHomeActivity home = (TYHHomeActivity) container.getLocalActivityManager().getActivity(TYHHomeActivity.class.getName());

		RadioGroup bar = (RadioGroup) container.findViewById(R.id.act_new_main_bottom);
		// The listener is called directly to simulate a scroll. Scrolling up moves the bar down by
		// its full height (100 on the 100-pixel view used by endOfSlide) and hides it.
		home.getDirectionListener().onScroll(TYHActionCategoryListFragment.ScrollDirction.scrollup);
		assertEquals(100, endOfSlide(bar), 0.01);
		assertEquals(View.GONE, bar.getVisibility());
		// Scrolling down shows the bar again, and its slide ends back at offset 0.
		home.getDirectionListener().onScroll(TYHActionCategoryListFragment.ScrollDirction.scrolldown);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, endOfSlide(bar), 0.01);

		// The count is taken first so that dialogs from earlier steps do not affect the check for
		// exactly one new one.
		int dialogs = ShadowDialog.getShownDialogs().size();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		container.dispatchKeyEvent(back);
		// The back key arrives as a down, a long-press repeat and an up; none of them may finish
		// the container or the home activity.
		container.dispatchKeyEvent(KeyEvent.changeTimeRepeat(back, SystemClock.uptimeMillis(), 1));
		container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(container.isFinishing() || home.isFinishing());
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		assertTrue(container.isFinishing());
	}

	/* ---------------- helpers ---------------- */

	/** Where a view's slide animation leaves it (its y offset), run to its end on a 100-pixel-high view. */
	private static float endOfSlide(View view) {
		// The view must already carry an animation; here that is the slide started by the scroll
		// callback.
		Animation slide = view.getAnimation();
		// Width, height, parent width and parent height are all set to 100, so a slide measured in
		// the view's own height moves it 100 pixels.
		slide.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		long now = SystemClock.uptimeMillis();
		// The first call starts the animation at now, and the second, one second later, is taken
		// to fall past its end, so t holds the final transform.
		slide.getTransformation(now, t);
		slide.getTransformation(now + 1000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		// MTRANS_Y is the vertical translation entry among the nine values of the 3x3 matrix.
		return values[Matrix.MTRANS_Y];
	}

	private static Main2Activity locatedIn(String city) {
		// The city property is set only while the main screen is built and the picker awaited, and
		// it is cleared in finally even if either step fails.
		System.setProperty("tyh.city", city);
		try {
			Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
			waitForPicker();
			return main;
		} finally {
			System.clearProperty("tyh.city");
		}
	}

	private static PopupWindow waitForPicker() {
		waitUntil("the city picker", () -> {
			// Only the most recent popup is checked, and it counts only while it is showing.
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void pickCity(PopupWindow picker, String name) {
		GridView grid = (GridView) picker.getContentView().findViewById(R.id.popupview_homeact_cityselect_gridview);
		// Letting the grid settle gives it time to create its child views, since only existing
		// children are searched.
		settle(50);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (screenText(grid.getChildAt(i)).trim().equals(name)) {
				// The child index is used for both position and id, which suits an adapter whose
				// rows are all children starting at position 0.
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no city " + name + " in the picker");
	}

	/** Shows the banner page at position and taps it; returns what it opened, of the expected class. */
	private static Intent tapBanner(HomeAct home, int position, Class<? extends Activity> expected) {
		ViewPager pager = home.imagepager;
		// Setting the page without smooth scrolling makes the pager jump straight to it.
		pager.setCurrentItem(position, false);
		settle(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The pager also keeps neighbouring pages as children, in no fixed order, so the shown
			// page is the child whose left edge matches the current scroll offset.
			if (page.getLeft() == pager.getScrollX()) {
				page.performClick();
				return nextIntent(expected);
			}
		}
		throw new AssertionError("banner page " + position + " not shown");
	}

	private static void pullDown(PullToRefreshBase<?> view) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 10 and ends at y 600, 590 pixels down with its time rising 10 ms
		// per event, which the tests take to be enough for a refresh to start on release.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static TYHSearchKeyWordActivity searchFromHome() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		HomeAct home = tab(main, HomeAct.class);
		// The search bar is tapped only once a current city exists, since the tests wait for that
		// before the search opens.
		waitUntil("the city", () -> AppContext.mCurrCity != null);
		home.mFakeSearchBar.findViewById(R.id.fakesearch_edit_text).performClick();
		return AppTestSupport.next(TYHSearchKeyWordActivity.class);
	}

	private static void enter(EditText editor) {
		// A down and an up are both sent, as a real Enter press would produce.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static List<String> items(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is turned into text with String.valueOf, so history rows compare as their
			// keywords, and a null item would become "null".
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	private static List<String> storeNames(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass; while the list has no adapter the result is empty,
		// so callers of waitUntil keep polling instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not Business, such as rows of other kinds, are skipped.
			if (item instanceof Business) {
				out.add(((Business) item).store_name);
			}
		}
		return out;
	}

	private static AppConstant.HTTransEntityProtocol extrasEntity(Intent intent) {
		// Returns null when the extra is missing; a different serialized type makes the cast
		// throw.
		return (AppConstant.HTTransEntityProtocol) intent.getSerializableExtra("ExtrasEntity");
	}

	private static TextView textView(View root, String text) {
		// Searches depth first and returns the first view in child order whose whole text matches
		// exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Callers call getParent or performClick on the result straight away, so a label that is
		// missing ends the test with an exception.
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(Main2Activity main, Class<T> cls) {
		// Child activities are registered under their class name, and null comes back when that
		// tab has not been started yet.
		return (T) main.getLocalActivityManager().getActivity(cls.getName());
	}

	private static android.content.SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		// This is the private preferences file named after the app, the file in which the tests
		// check cityCode.
		return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** The district names of the site data the app holds. */
	private static String zones() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		StringBuilder sb = new StringBuilder();
		// Without site data or zones the result is an empty string, so a contains check simply
		// fails and the caller keeps waiting.
		if (app.siteDataEntity != null && app.siteDataEntity.data.zone != null) {
			for (com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity.DataEntity.DataZoneEntity z : app.siteDataEntity.data.zone) {
				// Names are joined with a trailing space each, for example "福田区 " followed by the
				// next district.
				sb.append(z.name).append(' ');
			}
		}
		return sb.toString();
	}

	private static JsonObject post(String method, String... fields) throws Exception {
		// Fields come in name and value pairs after the fixed app_key and plat. For example,
		// ("cid", "7") adds "&cid=7"; only the values are URL-encoded, and an odd field count
		// throws on the missing value.
		StringBuilder body = new StringBuilder("app_key=1&plat=2");
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The response body has to be a JSON object; the caller reads data.cid from it.
		return JsonParser.parseString(read(c)).getAsJsonObject();
	}

	private static String get(String url) throws Exception {
		// A plain GET that returns the response body, used to confirm what the activity page would
		// show.
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			// With HttpURLConnection, an error status makes getInputStream throw, so a failed
			// request fails the test and does not return an error body.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
