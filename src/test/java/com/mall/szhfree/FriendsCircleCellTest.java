/*
 * Drives one friends-circle post cell end to end under Robolectric. It seeds two posts and a like
 * through the server API, opens the circle tab, logs in and refreshes the nearby feed, then clicks
 * each part of the cell and checks the screen or intent it starts. The helpers come from
 * FriendsCircleTest, so every post made here lands in that class's shared created map, and the
 * After method empties that map by deleting the posts on the server.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.next;
import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static com.mall.szhfree.FriendsCircleTest.api;
import static com.mall.szhfree.FriendsCircleTest.cell;
import static com.mall.szhfree.FriendsCircleTest.circle;
import static com.mall.szhfree.FriendsCircleTest.feed;
import static com.mall.szhfree.FriendsCircleTest.login;
import static com.mall.szhfree.FriendsCircleTest.post;
import static com.mall.szhfree.FriendsCircleTest.pull;
import static com.mall.szhfree.FriendsCircleTest.shown;
import static com.mall.szhfree.FriendsCircleTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mall.szhfree.activity.ActivityDetailAct;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.haoyouquan.activity.TYHMapAct;
import com.mall.szhfree.refactor.activity.TYHCommonListDetailActivity;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.view.FreeDialog;

/**
 * A post's cell in the friends circle: its text opens in full, its pictures, place, card or
 * activity and people open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleCellTest extends AppTestBase {

	@After
	public void deleteCreatedPosts() {
		// Reuses FriendsCircleTest's cleanup because post() records each cid in that class's
		// static map; a fresh instance reaches the same map, and the cleanup clears it for the
		// next test.
		new FriendsCircleTest().deleteCreatedPosts();
	}

	@Test
	public void aCellOpensItsPicturesPlaceCardsAndPeople() {
		// System.nanoTime makes the mark unique per run, so cell() finds this post and not one
		// left by an earlier run.
		String mark = "长动态" + System.nanoTime();
		StringBuilder text = new StringBuilder(mark);
		// Twelve repeats of the phrase make the text long, so the detail screen can be checked for
		// showing it whole.
		for (int i = 0; i < 12; i++) {
			text.append("，今天在华强北逛了一整天，吃了火锅也看了电影");
		}
		// Two pictures and an address: the grid check below expects two children, and the map
		// click needs the address.
		String cid = post("1002", text.toString(), "22.5435", "114.058", "华强北路100号", "/img/act5a.jpg,/img/act5b.jpg");
		// The single like by 1002 gives the likers line the one name checked near the end.
		api("core.like.add", "actid", cid, "uid", "1002");
		String sevenMark = "七张图" + System.nanoTime();
		// Seven copies of one picture path give a post whose grid needs three rows.
		post("1002", sevenMark, "22.5435", "114.058", "", String.join(",", java.util.Collections.nCopies(7, "/img/act5a.jpg")));
		TYHHaoyouquanActivity2 circle = circle();
		login(circle, "13800000001");
		PullToRefreshListView nearby = feed(circle, 0);
		// A pull-down refresh brings the posts just created into the feed before cell() searches
		// it.
		pull(nearby, true);
		TYHCellForActionStatusModel cell = cell(nearby, mark);

		// the text opens the detail, which shows all of it
		cell.getViewHolder().storedescription.performClick();
		// next() returns the activity the click started; its whole decor view is searched for the
		// full text.
		TYHCommonListDetailActivity detail = next(TYHCommonListDetailActivity.class);
		assertTrue(screenText(detail.getWindow().getDecorView()).contains(text));

		// a picture opens the viewer, and a long press saves it
		ViewGroup grid = (ViewGroup) cell.getViewHolder().cell_storestatus_rl_imagearea.getChildAt(0);
		// The grid is the image area's first child, with one child per picture of the two-picture
		// post.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).performClick();
		ImageShower shower = next(ImageShower.class);
		ViewPager pager = (ViewPager) shower.findViewById(R.id.hackyViewPager1);
		// The viewer opens at index 1 because the second picture was clicked, not the first.
		assertEquals(1, pager.getCurrentItem());
		// shown() answers null until the page in view has replaced its icon_pic_small drawable, so
		// the long press waits for the loaded picture.
		waitUntil("the picture", () -> shown(pager) != null);
		shown(pager).performLongClick();
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		// The save runs asynchronously; its success is seen only through the toast text.
		waitUntil("the saved picture", () -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "taiyouhui").listFiles();
		// The assertion needs exactly one non-empty .jpg in that folder.
		assertTrue(saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

		// seven pictures lie in three rows, each row below the one before
		ViewGroup seven = (ViewGroup) cell(nearby, sevenMark).getViewHolder().cell_storestatus_rl_imagearea.getChildAt(0);
		// Child 3 starts the second row, so its y is the row pitch, and child 6 starts the third
		// row at twice that; with a pitch of 100, child 6 sits at 200 and the grid must be at
		// least 200 plus one picture's height tall.
		int row = ((AbsoluteLayout.LayoutParams) seven.getChildAt(3).getLayoutParams()).y;
		assertEquals(2 * row, ((AbsoluteLayout.LayoutParams) seven.getChildAt(6).getLayoutParams()).y);
		assertTrue(seven.getLayoutParams().height >= 2 * row + seven.getChildAt(6).getLayoutParams().height);

		// the address opens the map, its marker shows the place
		cell.getViewHolder().storelocation.performClick();
		TYHMapAct map = next(TYHMapAct.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Waits for exactly one overlay, the post's marker, before tapping.
		waitUntil("the marker", () -> mapView.getOverlays().size() == 1);
		// The tap lands 10 pixels above the map's centre, where the test expects the marker; the
		// address appearing afterwards shows that the tap hit it.
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 10);
		waitUntil("the place", () -> screenText(mapView).contains("华强北路100号"));

		// a liker's name opens the profile
		TextView likers = (TextView) cell.getContentView().findViewById(R.id.model_fujinshangjia_common_tv_titlelabelforlike);
		assertEquals("李四 觉得很赞", likers.getText().toString());
		((Spanned) likers.getText()).getSpans(0, 2, ClickableSpan.class)[0].onClick(likers);
		assertEquals("1002", nextIntent(TYHInformationActivity.class).getStringExtra("friend_id"));

		// a card opens the goods, an activity its page
		cell(nearby, "VIP卡全单9折").getViewHolder().cell_storestatus_rl_imagearea.performClick();
		// The card's Goods travels serialized under the goods extra; 7 is the id the test expects
		// for that card.
		assertEquals(7, ((Goods) nextIntent(GoodsDetailAct.class).getSerializableExtra("goods")).goods_id);
		cell(nearby, "周末美食节").getViewHolder().cell_storestatus_rl_imagearea.performClick();
		// An activity cell passes only its id, as the int extra aac_id.
		assertEquals(1, nextIntent(ActivityDetailAct.class).getIntExtra("aac_id", 0));
	}
}
