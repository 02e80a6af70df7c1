/*
 * Robolectric tests that drive the app from launch and check what the first screens show once the
 * server's data has come in. A first launch lands on the guide, whose pages lead to Main2Activity.
 * A later launch opens Main2Activity directly. Each of the five tabs is a local activity hosted by
 * Main2Activity and is checked for the text it loads. The main helper sets up a fresh main screen
 * and checks a radio button. The tab helper then looks up the hosted activity by its class name.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.launch;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mall.szhfree.activity.GuideAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.usercenter.MineAct;

/** The start: launcher, guide, the main screen and its five tabs with the stub server's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() {
		Activity guide = launch();
		assertTrue(guide instanceof GuideAct);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// The pager is moved to its third page and given time to settle before any clicks. Then
		// every child that has a click listener is clicked, so the test does not depend on which
		// child holds the button.
		pager.setCurrentItem(2);
		AppTestSupport.settle(200);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		// The guide must both start the main screen and finish itself.
		Main2Activity main = AppTestSupport.next(Main2Activity.class);
		assertTrue(guide.isFinishing());
		TextView city = (TextView) tab(main, HomeAct.class).findViewById(R.id.city);
		// The located city arrives asynchronously, so the city label on the home tab is polled
		// until it reads 深圳.
		waitUntil("the located city", () -> "深圳".equals(city.getText().toString()));
	}

	@Test
	public void laterRunsGoStraightToTheMainScreen() {
		// With isFirstLogin stored as true, launch is expected to skip the guide. commit writes
		// synchronously, so the preference is in place before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("szh_free", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstLogin", true).commit();
		assertTrue(launch() instanceof Main2Activity);
	}

	@Test
	public void homeTabShowsTheHomeContent() {
		Main2Activity main = main(R.id.radio_mainmenu);
		View home = tab(main, HomeAct.class).getWindow().getDecorView();
		// Both names come from the server's answers, so the check polls rather than reading once.
		waitUntil("hot areas and store actions", () -> screenText(home).contains("华强北") && screenText(home).contains("老王火锅"));
	}

	@Test
	public void storesTabListsTheStores() {
		Main2Activity main = main(R.id.radio_near);
		View stores = tab(main, BusinessListAct.class).getWindow().getDecorView();
		waitUntil("the first page of stores", () -> screenText(stores).contains("老成都火锅"));
	}

	@Test
	public void goodsTabListsCouponsAndCards() {
		Main2Activity main = main(R.id.radio_youhui);
		View goods = tab(main, GoodsAct.class).getWindow().getDecorView();
		waitUntil("coupons and cards", () -> screenText(goods).contains("满100减20元") && screenText(goods).contains("会员卡全单9折"));
	}

	@Test
	public void friendsCircleTabShowsTheNearbyFeed() {
		Main2Activity main = main(R.id.radio_mine);
		View circle = tab(main, TYHHaoyouquanActivity2.class).getWindow().getDecorView();
		waitUntil("the nearby feed", () -> screenText(circle).contains("欢迎来到好友圈"));
	}

	@Test
	public void mineTabLoggedOutOffersLogin() {
		Main2Activity main = main(R.id.radio_more);
		Activity mine = tab(main, MineAct.class);
		// With no user logged in, the login button layout must be visible and the prompt text
		// shown.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.act_mineact_rl_loginbtnlayout).getVisibility());
		assertTrue(screenText(mine.getWindow().getDecorView()).contains("请先登录"));
	}

	/**
	 * A new Main2Activity is built and fully set up for each call. Checking a radio button is what
	 * switches the hosted tab.
	 */
	private static Main2Activity main(int radio) {
		Main2Activity main = org.robolectric.Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(radio);
		return main;
	}

	private static Activity tab(Main2Activity main, Class<? extends Activity> cls) {
		// The local activity manager keys tabs by their class name. This returns null for a tab
		// that was never started.
		return main.getLocalActivityManager().getActivity(cls.getName());
	}
}
