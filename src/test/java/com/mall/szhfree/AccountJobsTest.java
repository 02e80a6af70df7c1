/*
 * Runs the account screens under Robolectric against an in-process StubServer. Each test builds
 * activities, clicks and types into their views, waits for asynchronous answers with waitUntil,
 * and checks toasts, result codes, the saved user and the server's store. Robolectric does not
 * launch started activities, so a test reads the captured intent and builds the next screen
 * itself, and hands results back with receiveResult. Helpers create users directly on the server,
 * read texted codes from its store and make fresh mobile numbers so the tests do not clash.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huyi.zxing.CaptureActivity;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.business.BusinessCommentAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.haoyouquan.activity.TYHApplyBusiness2Activity;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.impl.WebViewActivity;
import com.mall.szhfree.refactor.activity.TYHInviteFriendActivity;
import com.mall.szhfree.usercenter.BrowseRecordAct;
import com.mall.szhfree.usercenter.EditNameAct;
import com.mall.szhfree.usercenter.ForgetPassWord;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.usercenter.MineCardAct;
import com.mall.szhfree.usercenter.MineCouponAct;
import com.mall.szhfree.usercenter.MoreAct;
import com.mall.szhfree.usercenter.ReSetPassWord;
import com.mall.szhfree.usercenter.RegisterAct;
import com.mall.szhfree.usercenter.TYHMyFriendsList;
import com.mall.szhfree.usercenter.TYH_ChangePassword;
import com.mall.szhfree.usercenter.UserInfoAct;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.UserDataManager;
import com.mall.szhfree.wode.activity.TYHWodeGuanZhuShangQuanActivity;
import com.mall.szhfree.wode.activity.TYHWodeerweimaActivity;

import stubserver.StubServer;

/** The account jobs: register, a forgotten password, the account screen, logout and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	/**
	 * Running counter that forms the last four digits of each newMobile number.
	 */
	private static int mobiles;

	@Test
	public void registerWithTheTextedCodeLogsInAndCloses() {
		MineAct mine = mineTab();
		mine.findViewById(R.id.btnLeft).performClick();
		RegisterAct reg = AppTestSupport.next(RegisterAct.class);
		reg.findViewById(R.id.agreement).performClick();
		assertEquals(Constants.REGISTER_REGCOND_URL, nextIntent(WebViewActivity.class).getStringExtra("url"));

		String mobile = newMobile();
		type(reg, R.id.userName, mobile);
		reg.findViewById(R.id.btnGetVerCode).performClick();
		waitUntil("the code sent", () -> "验证码已经发送到您的手机，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(reg, R.id.btnGetVerCode).startsWith("重新获取"));
		// The code is read from the server's store for this mobile, the same code the app just
		// asked to have texted.
		type(reg, R.id.editInvCode, code(mobile));
		type(reg, R.id.editPassWord, "abc123");
		type(reg, R.id.confimPassword, "abc123");
		reg.findViewById(R.id.checkIsRead).performClick();
		reg.findViewById(R.id.btnRegister).performClick();
		waitUntil("the register screen to close", reg::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(mobile, AppContext.user.mobile);
		assertEquals(AppContext.user.user_id, new UserDataManager(reg).getUser().user_id);
		assertEquals(1, ((AppContext) reg.getApplication()).myFriendsEntity.data.friendlist.size());
		assertEquals(mobile, text(mine, R.id.nameView));
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() {
		User u = newUser("123456");
		mineTab().findViewById(R.id.act_mineact_rl_loginbtnlayout).performClick();
		LoginAct login = AppTestSupport.next(LoginAct.class);
		login.findViewById(R.id.forgetPassWord).performClick();
		Intent forgetIntent = nextIntent(ForgetPassWord.class);
		ForgetPassWord forget = Robolectric.buildActivity(ForgetPassWord.class, forgetIntent).setup().get();
		type(forget, R.id.userName, u.mobile);
		forget.findViewById(R.id.btnGetVerCode).performClick();
		waitUntil("the code sent", () -> "验证码已经发送到您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("the countdown", () -> text(forget, R.id.btnGetVerCode).startsWith("重新获取"));
		type(forget, R.id.editInvCode, code(u.mobile));
		forget.findViewById(R.id.btnFindPassWord).performClick();
		// The reset screen is started asynchronously, so the test waits for a started intent
		// before taking it.
		waitUntil("the reset screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent resetIntent = nextIntent(ReSetPassWord.class);
		ReSetPassWord reset = Robolectric.buildActivity(ReSetPassWord.class, resetIntent).setup().get();
		type(reset, R.id.editPassWord, "newpass1");
		type(reset, R.id.editConfimPassWord, "newpass1");
		reset.findViewById(R.id.resetPassWord).performClick();
		waitUntil("the reset screen to close", reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// An OK from the reset screen makes the forget screen finish with OK too, while the login
		// screen stays open for the new password.
		shadowOf(forget).receiveResult(resetIntent, Activity.RESULT_OK, null);
		assertTrue(forget.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
		shadowOf(login).receiveResult(forgetIntent, Activity.RESULT_OK, null);
		assertFalse(login.isFinishing());

		// The old password must now be refused and the new one accepted.
		login(login, u.mobile, "123456");
		waitUntil("the old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(login, u.mobile, "newpass1");
		waitUntil("the login", () -> AppContext.user != null);
		assertEquals(u.user_id, AppContext.user.user_id);
	}

	@Test
	public void accountScreenChangesNameGenderAndAvatar() throws Exception {
		User u = newUser("123456");
		logIn(u);
		MineAct mine = mineTab();
		UserInfoAct info = accountScreen(mine);
		assertTrue(screenText(info.getWindow().getDecorView()).contains(u.real_name));
		assertTrue(((RadioButton) info.findViewById(R.id.radioUnkown)).isChecked());

		info.findViewById(R.id.nameLayout).performClick();
		Intent editIntent = nextIntent(EditNameAct.class);
		EditNameAct edit = Robolectric.buildActivity(EditNameAct.class, editIntent).setup().get();
		assertEquals(u.real_name, text(edit, R.id.editName));
		type(edit, R.id.editName, "小明");
		edit.findViewById(R.id.btnRight2).performClick();
		// The edit screen's own result code and intent are forwarded, so this checks what it
		// actually returned.
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitUntil("the new name kept", () -> "小明".equals(new UserDataManager(info).getUser().real_name)
				&& "小明".equals(text(info, R.id.nameView)) && "小明".equals(text(mine, R.id.nameView)));

		info.findViewById(R.id.radioWoMan).performClick();
		waitUntil("the gender kept", () -> new UserDataManager(info).getUser().gender == User.genter_woman
				&& "白富美".equals(text(mine, R.id.signature)));

		info.findViewById(R.id.ll_photo).performClick();
		// Chooses the gallery in the photo dialog and answers the pick intent with a file Uri; the
		// saved portrait must then be a file: Uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_pick_photo_gallery).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(info))));
		waitUntil("the avatar kept", () -> new UserDataManager(info).getUser().portrait.startsWith("file:"));

		info.findViewById(R.id.password_change).performClick();
		// Only checks that the change-password screen is started.
		nextIntent(TYH_ChangePassword.class);
	}

	@Test
	public void changePasswordIsCheckedAgainstTheOldOne() {
		User u = newUser("123456");
		logIn(u);
		TYH_ChangePassword change = Robolectric.buildActivity(TYH_ChangePassword.class).setup().get();
		type(change, R.id.oldpassWord, "654321");
		type(change, R.id.newPassWord, "abcdef");
		type(change, R.id.confirmPassWord, "abcdef");
		change.findViewById(R.id.btnLogin).performClick();
		waitUntil("the wrong old password refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		type(change, R.id.oldpassWord, "123456");
		change.findViewById(R.id.btnLogin).performClick();
		waitUntil("the change", change::isFinishing);
		assertEquals("abcdef", serverUser(u).get("password").getAsString());
	}

	@Test
	public void logoutForgetsTheUserAndGatedScreensAskForLoginAgain() {
		User u = newUser("123456");
		logIn(u);
		MineAct mine = mineTab();
		UserInfoAct info = accountScreen(mine);
		info.findViewById(R.id.btnExit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn)
				.performClick();

		assertTrue(info.isFinishing());
		assertNull(AppContext.user);
		assertNull(new UserDataManager(mine).getUser());
		assertEquals("请先登录", text(mine, R.id.nameView));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.act_mineact_rl_loginbtnlayout).getVisibility());
		assertEquals("登录", text(mine, R.id.btnRight2));
		mine.findViewById(R.id.goodsLayout).performClick();
		nextIntent(LoginAct.class);
		mine.findViewById(R.id.photo).performClick();
		nextIntent(LoginAct.class);
	}

	@Test
	public void mineTabShowsTheLoggedInUserAndOpensEachEntry() {
		User u = newUser("123456");
		hold(u, 1);
		hold(u, 2);
		call("core.user.offfriend", "uid", "1002", "fid", u.user_id);
		MineAct mine = mineTab();
		assertEquals("请先登录", text(mine, R.id.nameView));
		assertEquals("注册", text(mine, R.id.btnLeft));

		mine.findViewById(R.id.act_mineact_rl_loginbtnlayout).performClick();
		LoginAct login = AppTestSupport.next(LoginAct.class);
		login(login, u.mobile, "123456");
		waitUntil("the counts", () -> "1".equals(text(mine, R.id.goodsNumView)) && "1".equals(text(mine, R.id.memberCardNumView)));
		assertEquals(u.real_name, text(mine, R.id.nameView));
		assertEquals("账号", text(mine, R.id.btnRight2));
		assertEquals(View.GONE, mine.findViewById(R.id.act_mineact_rl_loginbtnlayout).getVisibility());
		waitUntil("the new friend marker", () -> mine.findViewById(R.id.newFriendRed).getVisibility() == View.VISIBLE);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// Each row pairs a clickable view id with the screen it must start; two of the targets
		// also carry extras that are checked below.
		Object[][] entries = { { R.id.goodsLayout, MineCouponAct.class }, { R.id.memberCardLayout, MineCardAct.class },
				{ R.id.favourateLayout, BusinessListAct.class }, { R.id.commentLayout, BusinessCommentAct.class },
				{ R.id.browsedRecordLayout, BrowseRecordAct.class }, { R.id.invitefriendsLayout, TYHInviteFriendActivity.class },
				{ R.id.settinglayout, MoreAct.class }, { R.id.haoyouLayout, TYHMyFriendsList.class },
				{ R.id.wodeerweimaLayout, TYHWodeerweimaActivity.class },
				{ R.id.guanzhushangquanshezhiLayout, TYHWodeGuanZhuShangQuanActivity.class },
				{ R.id.applyBusinessLayout, TYHApplyBusiness2Activity.class }, { R.id.scanLayout, CaptureActivity.class },
				{ R.id.nameLayout, TYHInformationActivity.class }, { R.id.btnRight2, UserInfoAct.class } };
		for (Object[] e : entries) {
			mine.findViewById((Integer) e[0]).performClick();
			@SuppressWarnings("unchecked")
			Intent opened = nextIntent((Class<? extends Activity>) e[1]);
			if (e[1] == BusinessListAct.class) {
				assertEquals(2, opened.getIntExtra("ACTION", 0));
			} else if (e[1] == TYHInformationActivity.class) {
				assertEquals(u.user_id, opened.getStringExtra("friend_id"));
			}
		}
	}

	/** The mine tab shown again is resumed: it counts what was claimed on the goods tab meanwhile. */
	@Test
	public void mineTabShownAgainCountsAClaimMadeOnTheGoodsTab() {
		User u = newUser("123456");
		hold(u, 1);
		MineAct mine = mineTab();
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
		mine.findViewById(R.id.act_mineact_rl_loginbtnlayout).performClick();
		login(AppTestSupport.next(LoginAct.class), u.mobile, "123456");
		waitUntil("the count", () -> "1".equals(text(mine, R.id.goodsNumView)));

		RadioGroup tabs = (RadioGroup) Main2Activity.getInstance().findViewById(R.id.radioGroup);
		tabs.check(R.id.radio_youhui);
		GoodsAct goods = (GoodsAct) Main2Activity.getInstance().getLocalActivityManager().getActivity(GoodsAct.class.getName());
		ListView list = ((PullToRefreshListView) goods.findViewById(R.id.list)).getRefreshableView();
		// A one-element array lets the lambda record the row; the last row holding goods 3 wins.
		int[] row = { -1 };
		waitUntil("the goods", () -> {
			for (int i = 0; i < AppTestSupport.rows(list); i++) {
				Object item = list.getAdapter().getItem(i);
				row[0] = item instanceof Goods && ((Goods) item).goods_id == 3 ? i : row[0];
			}
			return row[0] >= 0;
		});
		// Opens the detail for goods 3 and claims it; back on the mine tab the count must go from
		// 1 to 2.
		list.performItemClick(null, row[0], 0);
		GoodsDetailAct detail = AppTestSupport.next(GoodsDetailAct.class);
		waitUntil("the detail", () -> detail.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		detail.findViewById(R.id.goods_add).performClick();
		waitUntil("the claim", () -> "获取成功，已为您添加至我的优惠券！".equals(ShadowToast.getTextOfLatestToast()));

		tabs.check(R.id.radio_more);
		waitUntil("the new count", () -> "2".equals(text(mine, R.id.goodsNumView)));
	}

	@Test
	public void registerShowsItsChecksAndTheServersRefusal() {
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
		String mobile = newMobile();
		type(reg, R.id.userName, mobile);
		type(reg, R.id.editPassWord, "abc123");
		type(reg, R.id.confimPassword, "abc123");
		reg.findViewById(R.id.checkIsRead).performClick();
		reg.findViewById(R.id.btnRegister).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.editInvCode, "000000");
		reg.findViewById(R.id.btnRegister).performClick();
		waitUntil("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertNull(StubServer.get().store.find("users", "mobile", mobile));

		type(reg, R.id.userName, "13800000001");
		reg.findViewById(R.id.btnGetVerCode).performClick();
		waitUntil("a known mobile refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取验证码", text(reg, R.id.btnGetVerCode));
	}

	@Test
	public void accountChecksRefuseBadNamesAndPasswords() {
		EditNameAct edit = Robolectric.buildActivity(EditNameAct.class).setup().get();
		type(edit, R.id.editName, "TaiYouHui");
		edit.findViewById(R.id.btnRight2).performClick();
		assertEquals("昵称不能为taiyouhui或泰优惠", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		TYH_ChangePassword change = Robolectric.buildActivity(TYH_ChangePassword.class).setup().get();
		type(change, R.id.oldpassWord, "123456");
		type(change, R.id.newPassWord, "abcde");
		type(change, R.id.confirmPassWord, "abcde");
		change.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(change, R.id.newPassWord, "abcdef");
		type(change, R.id.confirmPassWord, "abcdeg");
		change.findViewById(R.id.btnLogin).performClick();
		assertEquals("新密码和确认密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
	}

	/** The main screen's mine and circle tabs and a goods detail (claimed, logged out, twice) hear of logins until destroyed. */
	@Test
	public void destroyedScreensHearNoMoreLogins() throws Exception {
		// Takes the listener count first, so the test allows for whatever earlier tests left
		// registered.
		int before = loginListeners();
		ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
		RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.radioGroup);
		tabs.check(R.id.radio_mine);
		TYHHaoyouquanActivity2 circle = (TYHHaoyouquanActivity2) main.get().getLocalActivityManager()
				.getActivity(TYHHaoyouquanActivity2.class.getName());
		circle.mFriendsBtn.performClick();
		FriendsCircleTest.feed(circle, 2);
		tabs.check(R.id.radio_more);
		// Opening the tabs and the friend feed registers more than three login listeners, and
		// destroying the main screen must remove all of them.
		assertTrue(loginListeners() > before + 3);
		main.pause().stop().destroy();
		assertEquals(before, loginListeners());

		Intent goods = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class).putExtra("goods_id", 3).putExtra("type", 1);
		ActivityController<GoodsDetailAct> detail = Robolectric.buildActivity(GoodsDetailAct.class, goods).setup();
		waitUntil("the goods", () -> detail.get().findViewById(R.id.loadingview).getVisibility() == View.GONE);
		// While logged out each claim opens the login screen, yet the detail screen adds only one
		// listener across both clicks.
		detail.get().mGoodsAdd.performClick();
		nextIntent(LoginAct.class);
		Thread.sleep(600); // past the claim button's half-second guard
		detail.get().mGoodsAdd.performClick();
		nextIntent(LoginAct.class);
		assertEquals(before + 1, loginListeners());
		detail.pause().stop().destroy();
		assertEquals(before, loginListeners());
	}

	/**
	 * Reads the private listeners list of the LoginStateManager singleton by reflection; renaming
	 * that field breaks these tests.
	 */
	private static int loginListeners() throws ReflectiveOperationException {
		Field listeners = LoginStateManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		return ((List<?>) listeners.get(LoginStateManager.getInstance())).size();
	}

	/**
	 * Builds a fresh main screen on every call, switches to the mine tab and returns that tab's
	 * activity.
	 */
	private static MineAct mineTab() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		return (MineAct) main.getLocalActivityManager().getActivity(MineAct.class.getName());
	}

	/** The account screen, from the mine tab's title button once the counts have come. */
	private static UserInfoAct accountScreen(MineAct mine) {
		// Waits for the logged-in title label before clicking it.
		waitUntil("the account button", () -> "账号".equals(text(mine, R.id.btnRight2)));
		mine.findViewById(R.id.btnRight2).performClick();
		return AppTestSupport.next(UserInfoAct.class);
	}

	/** Logged in the way the login screen does it: the user saved, then announced. */
	private static void logIn(User u) {
		new UserDataManager(RuntimeEnvironment.getApplication()).saveUser(u);
		LoginStateManager.getInstance().notifyLogin(u);
	}

	private static void login(LoginAct login, String mobile, String password) {
		type(login, R.id.editUserName, mobile);
		type(login, R.id.editPassWord, password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** A new user registered on the server, as the server answers it. */
	private static User newUser(String password) {
		String mobile = newMobile();
		// The code is requested first, with ckuser set, so the register call finds a code for this
		// mobile in the store.
		call("app.user.sendcode", "mobile", mobile, "ckuser", "1");
		JsonObject data = call("app.user.register", "mobile", mobile, "password", password, "code", code(mobile))
				.getAsJsonObject("data");
		// The data object of the register answer is turned into a User with Gson.
		return new Gson().fromJson(data, User.class);
	}

	/** A mobile number no one has registered yet. */
	private static String newMobile() {
		// Builds "139", then four digits from nanoTime (floorMod keeps them non-negative), then
		// the counter padded to four digits. A remainder of 4321 with counter 1 gives 13943210001.
		// A counter past 9999 would widen the number to twelve digits.
		return String.format("139%04d%04d", Math.floorMod(System.nanoTime(), 10000), ++mobiles);
	}

	/** The code the server texted to the mobile. */
	private static String code(String mobile) {
		// Store reads and writes hold the store's lock, here and in the other helpers.
		synchronized (StubServer.get().store) {
			return StubServer.get().store.find("codes", "mobile", mobile).get("code").getAsString();
		}
	}

	private static JsonObject serverUser(User u) {
		synchronized (StubServer.get().store) {
			// deepCopy detaches the result from the store, so later server changes do not show
			// through it.
			return StubServer.get().store.find("users", "user_id", u.user_id).deepCopy();
		}
	}

	/** The user holds the goods (a coupon or a card). */
	private static void hold(User u, int goodsId) {
		// Adds a mygoods row linking user and goods; user_id is stored as a number and time in
		// seconds.
		JsonObject mine = new JsonObject();
		mine.addProperty("user_id", Integer.parseInt(u.user_id));
		mine.addProperty("goods_id", goodsId);
		mine.addProperty("code", "9" + goodsId);
		mine.addProperty("time", System.currentTimeMillis() / 1000);
		synchronized (StubServer.get().store) {
			StubServer.get().store.add("mygoods", mine);
		}
	}

	private static JsonObject call(String method, String... fields) {
		Map<String, String> params = new HashMap<String, String>();
		// Fields come in name, value pairs; an odd count would make fields[i + 1] run past the
		// end.
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		return StubServer.get().answer(new StubServer.Req(method, params, new HashMap<String, byte[]>()));
	}

	/** A small picture in the app's cache, as the gallery hands it back. */
	private static File photo(Activity a) throws Exception {
		File f = new File(a.getCacheDir(), "picked.jpg");
		// Writes an 8 by 8 JPEG to the cache, so the avatar flow reads a real image file.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
