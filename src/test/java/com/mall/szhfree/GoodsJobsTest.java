/*
 * Robolectric tests that open the coupon and membership-card screens, tap their views, and wait
 * through AppTestSupport.waitUntil for each asynchronous load. They then check the text shown, the
 * latest toast, and the intents each tap starts. Most tests first sign in through the login
 * helpers, which set the static AppContext.user that later screens read; the goods-tab test
 * instead sets AppContext.mCurrCity itself. The private helpers at the end build a loaded detail
 * screen, claim from it, open previews, reach my coupons or my cards through the mine tab, and
 * find list rows by goods name.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.next;
import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.rows;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.goods.GoodsMapAct;
import com.mall.szhfree.goods.GoodsPreviewAct;
import com.mall.szhfree.refactor.activity.TYHMyCouponActivity;
import com.mall.szhfree.refactor.activity.TYHMyMembershipCardActivity;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.usercenter.MineCardAct;
import com.mall.szhfree.usercenter.MineCouponAct;
import com.mall.szhfree.wode.activity.TYHShareActivity;

/** Coupons and membership cards: detail and claim, preview, my coupons, my cards, the goods tab. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest extends AppTestBase {

	@Test
	public void couponDetailClaimsAfterLoginAndOffersShareAndPreview() {
		// Type 1 opens a coupon here, as its claim toast shows, while type 2 opens a card in the
		// tests below.
		GoodsDetailAct detail = detail(4, 1);
		String text = screenText(detail.getWindow().getDecorView());
		for (String shown : new String[] { "星光影城", "观影立减10元", "共300张", "使用时段：周一至周四",
				"有效期：2024-01-01 至 2030-12-31", "到店出示优惠券即可使用，单次使用", "巨幕厅除外。", "电话" }) {
			assertTrue(shown + " in\n" + text, text.contains(shown));
		}
		Button add = (Button) detail.findViewById(R.id.goods_add);
		assertEquals("+ 添加至我的优惠劵", add.getText().toString());
		// Every non-digit is stripped from the sales line, so a line such as 已有12人下载 gives 12, and
		// the claim must raise it by exactly one.
		int sales = Integer.parseInt(text(detail, R.id.goods_sales).replaceAll("\\D", ""));

		// With no user signed in, the first tap opens LoginAct, and that same LoginAct instance is
		// filled in and submitted.
		add.performClick();
		login(next(LoginAct.class), "13800000002");
		// Once the user is set, the detail reloads; the loading view hiding again means the button
		// now holds this user's state.
		waitUntil("the detail reloaded for the user", () -> detail.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		assertTrue(add.isClickable() && add.isEnabled());
		AppTestSupport.settle(600); // the button takes one tap in half a second
		add.performClick();
		// Success is seen only through the toast, since the claim request completes
		// asynchronously.
		waitUntil("the claim", () -> "获取成功，已为您添加至我的优惠券！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("√ 已获取", add.getText().toString());
		assertFalse(add.isEnabled());
		// The download count shown on screen goes up by one, so it is 13 if it read 12 before.
		assertEquals("已有" + (sales + 1) + "人下载", text(detail, R.id.goods_sales));

		// The first title button shares: the ShareMessage description joins the store name, the
		// goods name and the validity line.
		title(detail, R.id.btnRight1).performClick();
		ShareMessage share = (ShareMessage) nextIntent(TYHShareActivity.class).getSerializableExtra("sharemessage");
		assertEquals("优惠券", share.title);
		assertEquals("星光影城的优惠券：观影立减10元，有效期：2024-01-01 至 2030-12-31", share.description);
		// The second title button hands the same goods to the preview screen.
		title(detail, R.id.btnRight2).performClick();
		assertEquals(4, ((Goods) nextIntent(GoodsPreviewAct.class).getSerializableExtra("goods")).goods_id);
	}

	@Test
	public void previewShowsTextCouponsAndCardsAndPictureGoods() {
		login("13800000001");
		// Coupon 1 previews as text: its name and a validity line with only the end date.
		GoodsPreviewAct coupon = preview(1, 1);
		assertEquals("满100减20元", text(coupon, R.id.goods_name));
		assertEquals("有效期至 2030-12-31", text(coupon, R.id.goods_valid));

		GoodsPreviewAct card = preview(2, 2);
		assertEquals("老成都火锅", text(card, R.id.store_name));
		assertEquals("NO.820002", text(card, R.id.goods_no));
		// On a card preview, the goods name is Spanned, and its first ForegroundColorSpan must
		// cover exactly the character 9.
		Spanned name = (Spanned) ((TextView) card.findViewById(R.id.goods_name)).getText();
		ForegroundColorSpan[] red = name.getSpans(0, name.length(), ForegroundColorSpan.class);
		assertEquals("9", name.subSequence(name.getSpanStart(red[0]), name.getSpanEnd(red[0])).toString());

		// Goods 12 previews as a picture, with preview_pic visible, no goods_name view at all, and
		// the description hidden.
		GoodsPreviewAct picture = preview(12, 2);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.preview_pic).getVisibility());
		assertNull(picture.findViewById(R.id.goods_name));
		assertEquals(View.GONE, picture.findViewById(R.id.goods_desc).getVisibility());
		// The back view finishes the preview activity.
		picture.findViewById(R.id.back).performClick();
		assertTrue(picture.isFinishing());
	}

	@Test
	public void claimedCouponShowsInMyCouponsWithItsDetailAndLeavesWhenDeleted() {
		login("13800000002");
		// A coupon is claimed before the mine tab is opened, so it must be in the unexpired list.
		claim(3, 1, "获取成功，已为您添加至我的优惠券！");
		MineCouponAct mine = openFromMine(MineCouponAct.class);
		// The pull-to-refresh view wraps the ListView whose adapter rows are searched.
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.unexpiredList)).getRefreshableView();
		int row = waitForRow(list, "凭券赠送港式奶茶一杯");
		Button tab = (Button) mine.findViewById(R.id.btn_unexpired);
		// The tab label carries the count in brackets, so 可使用(3) gives 3, and at least the coupon
		// just claimed must be counted.
		int count = Integer.parseInt(tab.getText().toString().replaceAll("\\D", ""));
		assertTrue(count >= 1);

		// A fresh row view is built from the adapter rather than found on screen, so clicks go
		// straight to the listeners the adapter attached.
		View rowView = list.getAdapter().getView(row, null, list);
		// The row's icon opens the preview, not the detail.
		rowView.findViewById(R.id.icon_for_icon).performClick();
		assertEquals(3, ((Goods) nextIntent(GoodsPreviewAct.class).getSerializableExtra("goods")).goods_id);

		list.performItemClick(rowView, row, 0);
		TYHMyCouponActivity detail = next(TYHMyCouponActivity.class);
		View screen = detail.getWindow().getDecorView();
		// The coupon detail fills in asynchronously, so the test waits for a line from its
		// description before reading the screen.
		waitUntil("the coupon's info", () -> screenText(screen).contains("每人限领一张。"));
		String text = screenText(screen);
		for (String shown : new String[] { "粤香茶餐厅", "凭券赠送港式奶茶一杯", "优惠码: ", "有效期至: 2030-12-31",
				"到店出示优惠券即可使用，单次使用", "暂无使用记录" }) {
			assertTrue(shown + " in\n" + text, text.contains(shown));
		}
		title(detail, R.id.btnRight1).performClick();
		ShareMessage share = (ShareMessage) nextIntent(TYHShareActivity.class).getSerializableExtra("sharemessage");
		assertTrue(share.description.startsWith("粤香茶餐厅的优惠券：凭券赠送港式奶茶一杯"));
		// The detail's icon leads back to GoodsDetailAct for the same goods.
		detail.findViewById(R.id.act_mycoupondetail_icon).performClick();
		assertEquals(3, ((Goods) nextIntent(GoodsDetailAct.class).getSerializableExtra("goods")).goods_id);

		// The long-click listener is called directly, and the dialog's right button confirms the
		// delete.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn).performClick();
		waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The tab count drops by one, so 3 becomes 可使用(2).
		assertEquals("可使用(" + (count - 1) + ")", tab.getText().toString());
		assertEquals(-1, indexOf(list, "凭券赠送港式奶茶一杯"));

		// A freshly opened my-coupons screen shows that the delete holds beyond the list already
		// on screen.
		MineCouponAct again = openFromMine(MineCouponAct.class);
		ListView after = ((PullToRefreshListView) again.findViewById(R.id.unexpiredList)).getRefreshableView();
		waitUntil("my coupons again", () -> text(again, R.id.btn_unexpired).equals("可使用(" + (count - 1) + ")"));
		assertEquals(-1, indexOf(after, "凭券赠送港式奶茶一杯"));
	}

	@Test
	public void claimedCardShowsInMyCardsWithPreviewDetailAndDelete() {
		login("13800000002");
		// Type 2 claims a card, confirmed by the membership-card toast.
		GoodsDetailAct card = claim(7, 2, "获取成功，已为您添加至我的会员卡！");
		String text = screenText(card.getWindow().getDecorView());
		assertTrue(text, text.contains("人领取") && text.contains("凭会员卡到店消费，可多次使用") && text.contains("锅底免费升级鸳鸯锅。"));
		// A card detail shows no validity line, unlike a coupon.
		assertFalse(text, text.contains("有效期"));
		// The address opens the map with the store as a Business extra.
		card.findViewById(R.id.store_address).performClick();
		GoodsMapAct map = next(GoodsMapAct.class);
		assertEquals(12, ((Business) map.getIntent().getSerializableExtra("GoodsEntity")).store_id);
		// The phone view asks first; only the dialog's right button starts ACTION_CALL, with the
		// store number as a tel URI.
		card.findViewById(R.id.store_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83000012", call.getDataString());
		// The store row opens the store page, carrying the store id as an int extra.
		card.findViewById(R.id.store_layout).performClick();
		assertEquals(12, nextIntent(BusinessDetailAct.class).getIntExtra("id", 0));

		MineCardAct mine = openFromMine(MineCardAct.class);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
		int row = waitForRow(list, "VIP卡全单9折");
		View rowView = list.getAdapter().getView(row, null, list);
		assertTrue(screenText(rowView).contains("老王火锅"));
		rowView.findViewById(R.id.icon_for_icon).performClick();
		assertEquals(7, ((Goods) nextIntent(GoodsPreviewAct.class).getSerializableExtra("goods")).goods_id);

		list.performItemClick(rowView, row, 0);
		TYHMyMembershipCardActivity detail = next(TYHMyMembershipCardActivity.class);
		waitUntil("the card's info", () -> text(detail, R.id.act_mymembershipcarddetail_tv_coupon_detaildesc).equals("锅底免费升级鸳鸯锅。"));
		assertEquals("暂无使用记录", text(detail, R.id.act_mymembershipcarddetail_tv_historydesc));
		title(detail, R.id.btnRight1).performClick();
		ShareMessage share = (ShareMessage) nextIntent(TYHShareActivity.class).getSerializableExtra("sharemessage");
		assertEquals("老王火锅的会员卡：VIP卡全单9折", share.description);

		// After the card is deleted from my cards, a fresh detail of goods 7 offers the add label
		// again.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn).performClick();
		waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, indexOf(list, "VIP卡全单9折"));
		assertEquals("+ 添加至我的会员卡", ((Button) detail(7, 2).findViewById(R.id.goods_add)).getText().toString());
	}

	@Test
	public void goodsTabPagesThroughTheCityAndReloadsOnACityChange() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// The tab needs a located city before it can ask for goods.
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
		// the first answer fails: a tap on the error loads the list
		GoodsAct tab = AppTestSupport.openRefusedThenRetry("core.action.storelist", () -> {
			((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_youhui);
			// The goods tab runs as a child activity, so it is looked up in the
			// LocalActivityManager by class name after its radio button is checked.
			return (GoodsAct) main.getLocalActivityManager().getActivity(GoodsAct.class.getName());
		}, goods -> goods.mLoadingView);
		PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		// goods counts only Goods items, so any other adapter rows are ignored, and the first page
		// holds ten.
		waitUntil("the first page", () -> goods(list) == 10);
		assertTrue(indexOf(list, "满100减20元") >= 0);
		// This name is only on the second page.
		assertEquals(-1, indexOf(list, "摄影会员卡8折"));

		// The upward drag loads the next page; the other city's goods must still be absent.
		pullUp(pull);
		waitUntil("the second page", () -> indexOf(list, "摄影会员卡8折") >= 0);
		assertEquals(-1, indexOf(list, "烤串满50减10元"));

		// Changing AppContext.mCurrCity and sending the city-change broadcast makes the tab reload
		// for the new city and drop the old one's rows.
		City tangshan = new City();
		tangshan.code = "ts";
		tangshan.name = "唐山";
		AppContext.mCurrCity = tangshan;
		main.sendBroadcast(new Intent("com.mall.szhfree.cityhaschange"));
		waitUntil("the other city's goods", () -> indexOf(list, "烤串满50减10元") >= 0);
		assertEquals(-1, indexOf(list, "满100减20元"));

		// A tap on goods is gated by LoginAct, which carries the detail intent as its StartIntent
		// extra.
		list.performItemClick(null, indexOf(list, "烤串满50减10元"), 0);
		Intent gated = nextIntent(LoginAct.class).getParcelableExtra("StartIntent");
		assertEquals(11, ((Goods) gated.getSerializableExtra("goods")).goods_id);
	}

	/** The server's button state for goods the user can't claim: not started, sold out, ended. */
	@Test
	public void goodsThatCannotBeClaimedShowWhyAndTakeNoTap() {
		// Each case pairs a goods id with its expected label; the id also serves as the assertion
		// message.
		String[][] cases = { { "8", "即将开始" }, { "10", "已结束" }, { "9", "已结束" } };
		for (String[] c : cases) {
			Button add = (Button) detail(Integer.parseInt(c[0]), 1).findViewById(R.id.goods_add);
			assertEquals(c[0], c[1], add.getText().toString());
			assertFalse(c[0], add.isEnabled());
		}
	}

	/** A goods the server doesn't have: its word in the loading view, and nothing to share or preview. */
	@Test
	public void missingGoodsShowsTheServersWordAndNoShareOrPreview() {
		// Id 999 is asked for to get the server's refusal.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class).putExtra("goods_id", 999)
				.putExtra("type", 1);
		GoodsDetailAct detail = Robolectric.buildActivity(GoodsDetailAct.class, intent).setup().get();
		// The refusal text appears in the loading view's tip, and both title buttons stay hidden.
		waitUntil("the refusal", () -> text(detail, R.id.tip_text).equals("该优惠不存在或已经下架"));
		assertEquals(View.GONE, detail.findViewById(R.id.btnRight1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnRight2).getVisibility());
	}

	/** Seeded history: a used card shows its uses, an ended coupon sits in the expired tab. */
	@Test
	public void usedCardShowsItsHistoryAndEndedCouponIsExpired() {
		// This user has a card with two uses and an ended coupon.
		login("13800000001");
		MineCardAct cards = openFromMine(MineCardAct.class);
		ListView cardList = ((PullToRefreshListView) cards.findViewById(R.id.list)).getRefreshableView();
		int row = waitForRow(cardList, "会员卡全单9折");
		cardList.performItemClick(null, row, 0);
		TYHMyMembershipCardActivity card = next(TYHMyMembershipCardActivity.class);
		waitUntil("the uses", () -> text(card, R.id.act_mymembershipcarddetail_tv_historydesc).equals("您已使用2次"));
		assertEquals("820002", text(card, R.id.act_mymembershipcarddetail_tv_storeid));
		// Each use is one row of the history list.
		assertEquals(2, rows((ListView) card.findViewById(R.id.act_mymembershipcarddetail_lv_listview)));

		MineCouponAct coupons = openFromMine(MineCouponAct.class);
		// The expired tab is selected before its list is searched.
		coupons.findViewById(R.id.btn_expired).performClick();
		ListView expired = ((PullToRefreshListView) coupons.findViewById(R.id.expiredList)).getRefreshableView();
		int old = waitForRow(expired, "洗剪吹15元");
		assertTrue(screenText(expired.getAdapter().getView(old, null, expired)).contains("已过期"));
		// An ended coupon must not also appear among the usable ones.
		assertEquals(-1, indexOf(((PullToRefreshListView) coupons.findViewById(R.id.unexpiredList)).getRefreshableView(), "洗剪吹15元"));
	}

	// ----------------------------------------------------------------------------------------

	/** GoodsDetailAct opened the way the store page opens it (goods_id and type), once it has loaded. */
	private static GoodsDetailAct detail(int goodsId, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class).putExtra("goods_id", goodsId)
				.putExtra("type", type);
		GoodsDetailAct detail = Robolectric.buildActivity(GoodsDetailAct.class, intent).setup().get();
		// The loading view turning GONE is the sign that the goods has loaded, so callers may read
		// its views at once.
		waitUntil("goods " + goodsId, () -> detail.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		return detail;
	}

	/**
	 * A user must already be signed in; the expected toast tells a coupon claim from a card claim.
	 */
	private static GoodsDetailAct claim(int goodsId, int type, String toast) {
		GoodsDetailAct detail = detail(goodsId, type);
		detail.findViewById(R.id.goods_add).performClick();
		waitUntil("the claim", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return detail;
	}

	/** The preview the detail's title button opens. */
	private static GoodsPreviewAct preview(int goodsId, int type) {
		// title asserts the button is visible, so a goods with no preview fails here instead of
		// tapping a hidden view.
		title(detail(goodsId, type), R.id.btnRight2).performClick();
		return next(GoodsPreviewAct.class);
	}

	private static void login(String mobile) {
		// Builds its own LoginAct for tests that sign in before opening any screen.
		login(Robolectric.buildActivity(LoginAct.class).setup().get(), mobile);
	}

	private static void login(LoginAct login, String mobile) {
		((EditText) login.findViewById(R.id.editUserName)).setText(mobile);
		((EditText) login.findViewById(R.id.editPassWord)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The password is the same for every test user; the wait ends once AppContext.user is set.
		waitUntil("the login", () -> AppContext.user != null);
	}

	/** My coupons or my cards, opened from the mine tab's row. */
	private static <T extends Activity> T openFromMine(Class<T> screen) {
		// A new Main2Activity is built on each call, and radio_more switches it to the mine tab.
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		MineAct mine = (MineAct) main.getLocalActivityManager().getActivity(MineAct.class.getName());
		// MineCouponAct is reached through goodsLayout, and any other class through
		// memberCardLayout.
		mine.findViewById(screen == MineCouponAct.class ? R.id.goodsLayout : R.id.memberCardLayout).performClick();
		return next(screen);
	}

	private static View title(Activity activity, int id) {
		View button = activity.findViewById(id);
		assertEquals(View.VISIBLE, button.getVisibility());
		return button;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * indexOf is run again after the wait, so the returned index comes from a second scan of the
	 * adapter.
	 */
	private static int waitForRow(ListView list, String text) {
		Supplier<Integer> row = () -> indexOf(list, text);
		waitUntil(text, () -> row.get() >= 0);
		return row.get();
	}

	private static int goods(ListView list) {
		int n = 0;
		for (int i = 0; i < rows(list); i++) {
			n += list.getAdapter().getItem(i) instanceof Goods ? 1 : 0;
		}
		return n;
	}

	/** The adapter row whose goods name is the text, -1 when none. */
	private static int indexOf(ListView list, String text) {
		// Only Goods items are compared, by exact name, and the first match wins.
		for (int i = 0; i < rows(list); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Goods && text.equals(((Goods) item).getGoodsName())) {
				return i;
			}
		}
		return -1;
	}

	/** Scrolled to its end (the last goods over the footer), a finger drags the list up: the pull that loads the next page. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// With the footer as the last adapter row, rows minus two is the last goods; settling lets
		// the list lay itself out before the drag.
		list.setSelection(rows(list) - 2);
		AppTestSupport.settle(100);
		// Every event shares one timestamp as both its down time and its event time.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// The finger goes down at y 400, moves from 390 to 100 in 30 steps of 10, and lifts at
		// 100, a drag of 300 pixels upward.
		for (int y = 390; y >= 100; y -= 10) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}
}
