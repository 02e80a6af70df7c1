/*
 * Tests the QR card, share, scan and apply-as-business screens against a stub server, first one
 * test per job and then the rules those jobs rest on. Tests that need an account create their own
 * with newUser in the server's store, log in through the real LoginAct with login, and reach
 * screens from the tab that mine returns. Shares are seen through the static OnekeyShare.shared
 * and WXAPIFactory.sent lists, which clearShares empties before each test so that indexes start at
 * zero. The helpers at the end read the store, post forms, decode QR images and find views by type
 * or by visible text.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.next;
import static com.mall.szhfree.AppTestSupport.nextIntent;
import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huyi.zxing.CaptureActivity;
import com.huyi.zxing.EncUtil;
import com.leju.library.http.AjaxCallBack;
import com.leju.library.http.AjaxParams;
import com.leju.library.http.FinalHttp;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.haoyouquan.activity.TYHApplyBusiness2Activity;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.wode.activity.TYHAddNewHaoyouMenuActivity;
import com.mall.szhfree.wode.activity.TYHApplyBusinessActivity;
import com.mall.szhfree.wode.activity.TYHErWeiMaShareActivity;
import com.mall.szhfree.wode.activity.TYHSaoyiSaowodeerweimaActivity;
import com.mall.szhfree.wode.activity.TYHShareActivity;
import com.mall.szhfree.wode.activity.TYHWodeerweimaActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.activity.ScanResultAct;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.Store;
import stubserver.StubServer;

/** My QR card, sharing, scanning and applying as a business: one test per job, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class QrScanShareJobsTest extends AppTestBase {

	/**
	 * Both capture lists are static and keep their entries across tests, so the index-based checks
	 * below depend on this reset.
	 */
	@Before
	public void clearShares() {
		OnekeyShare.shared.clear();
		WXAPIFactory.sent.clear();
	}

	/** The mine tab opens my card: the server's QR image of me shows, a long press saves it, the share button passes it on. */
	@Test
	public void myQrCardShowsTheServersCodeSavesItAndSharesIt() throws Exception {
		// A fresh user keeps this test's QR image, saved file and shared title apart from other
		// tests' data.
		String me = newUser("赵六", 2);
		login(me);
		mine().findViewById(R.id.wodeerweimaLayout).performClick();
		TYHWodeerweimaActivity card = next(TYHWodeerweimaActivity.class);
		// Name and signature are joined with '|' so one assertion reports both when it fails.
		assertEquals("赵六|白富美", text(card, R.id.act_wodeerweima_tv_haoyouname) + "|" + text(card, R.id.act_wodeerweima_tv_haoyousignature));
		ImageView code = (ImageView) card.findViewById(R.id.act_wodeerweima_iv_erweima);
		// The image is fetched asynchronously, and the view holds a BitmapDrawable only once it
		// has arrived.
		waitUntil("the QR image", () -> code.getDrawable() instanceof BitmapDrawable);
		// Decodes the server's PNG for this user with ZXing and expects it to hold the store's
		// /user/<id> address.
		assertEquals(StubServer.get().store.url("/user/" + me), scan(qrUrl(me)));

		// Saving checks external storage first; with it mounted, the long press offers the save
		// dialog instead of refusing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		code.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the confirm click, the file write and its
		// toast, finish before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast must name this path: the ErWeiCode folder under external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "ErWeiCode/二维码.png");
		assertTrue(saved.length() > 0);
		assertEquals("图片已经保存至" + saved, ShadowToast.getTextOfLatestToast());

		card.findViewById(R.id.btnRight2).performClick();
		// The share button passes the card to TYHShareActivity as a serialized ShareMessage under
		// the sharemessage extra, with the QR address as its picture.
		ShareMessage shared = (ShareMessage) nextIntent(TYHShareActivity.class).getSerializableExtra("sharemessage");
		assertEquals("赵六的名片", shared.title);
		assertEquals(card.getString(R.string.share_minesms_text), shared.description);
		assertEquals(qrUrl(me), shared.picurl);
	}

	/** Each platform of the share screen gets the caller's title, text, link and picture; WeChat gets the picture's bytes. */
	@Test
	public void shareScreenSendsTheCallersContentToEachPlatform() {
		ShareMessage msg = new ShareMessage();
		msg.title = "张三的名片";
		msg.description = "扫一扫";
		msg.picurl = qrUrl("1001");
		// Calling toShare from a bare Activity means the share screen shows exactly this message
		// and nothing taken from a logged-in user.
		IntentUtility.toShare(Robolectric.buildActivity(Activity.class).setup().get(), msg);
		TYHShareActivity share = next(TYHShareActivity.class);
		String link = share.getString(R.string.share_download_url);
		// Buttons are found by their visible label; the first three labels go through OnekeyShare
		// and the two WeChat ones through WXAPIFactory.
		for (String platform : new String[] { "新浪微博", "QQ好友", "QQ空间", "微信好友", "微信朋友圈" }) {
			click(share, platform);
		}
		assertEquals(3, OnekeyShare.shared.size());
		// The expected platform names follow the click order, so entry i of the shared list
		// belongs to the i-th label clicked.
		String[] names = { "SinaWeibo", "QQ", "QZone" };
		for (int i = 0; i < 3; i++) {
			Platform.ShareParams p = OnekeyShare.shared.get(i);
			assertEquals(names[i], p.platform);
			// Every platform gets the caller's title and text, the app's download link as its
			// link, and the QR address as its picture.
			assertEquals("张三的名片|扫一扫|" + link + "|" + msg.picurl, p.title + "|" + p.text + "|" + p.titleUrl + "|" + p.imageUrl);
		}
		// The WeChat requests carry the picture's bytes, which are fetched before sending, so they
		// arrive later than the other shares and are awaited.
		waitUntil("both WeChat requests", () -> WXAPIFactory.sent.size() == 2);
		// Scenes are not negative, so a sum of 1 means one request has scene 0 and the other scene
		// 1, whichever arrived first.
		assertEquals(1, WXAPIFactory.sent.get(0).scene + WXAPIFactory.sent.get(1).scene);
		for (SendMessageToWX.Req req : WXAPIFactory.sent) {
			assertEquals("张三的名片|扫一扫|" + link, req.message.title + "|" + req.message.description + "|" + req.message.mediaObject.webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
		}
		// The cancel label must close the share screen.
		click(share, "取消");
		assertTrue(share.isFinishing());
	}

	/** The scan buttons of the mine tab and the add-friend menu open the scanner, which shows what it read. */
	@Test
	public void scanButtonsOpenTheScannerWhichShowsWhatItRead() {
		mine().findViewById(R.id.scanLayout).performClick();
		CaptureActivity scanner = next(CaptureActivity.class);
		String read = StubServer.get().store.url("/user/1002");
		// The scanner's first EditText takes the text to be read; clicking the 扫描 button hands it
		// to ScanResultAct.
		findAll(scanner.getWindow().getDecorView(), EditText.class).get(0).setText(read);
		click(scanner, "扫描");
		ScanResultAct result = next(ScanResultAct.class);
		assertEquals(read, text(result, R.id.result));
		assertEquals("扫描结果", text(result, R.id.title));

		// The add-friend menu's scan row must open the same CaptureActivity; only the started
		// intent is checked here.
		TYHAddNewHaoyouMenuActivity menu = Robolectric.buildActivity(TYHAddNewHaoyouMenuActivity.class).setup().get();
		menu.findViewById(R.id.shaoyishaoLayout).performClick();
		nextIntent(CaptureActivity.class);
	}

	/** The mine tab's apply row opens the apply page of the setting with my key; its file input picks a photo that goes up with the form. */
	@Test
	public void applyPageOpensWithMyKeyAndTakesThePickedLicence() throws Exception {
		// The page key is EncUtil.xor of the user id with 'W'; both the page address and the
		// page's form must carry this key.
		String me = newUser("孙七", 1), key = EncUtil.xor(me, 'W');
		login(me);
		MineAct mine = mine();
		// The apply address includes the current city's code, which arrives asynchronously, so it
		// is awaited before the click.
		waitUntil("the located city", () -> AppContext.mCurrCity != null);
		mine.findViewById(R.id.applyBusinessLayout).performClick();
		TYHApplyBusiness2Activity apply = next(TYHApplyBusiness2Activity.class);
		WebView web = findAll(apply.getWindow().getDecorView(), WebView.class).get(0);
		// Expected address: the apply base URL, then applybusiness with the key and the city code
		// as site.
		String page = Constants.APPLY_BUSINESS_URL + "applybusiness?key=" + key + "&site=" + AppContext.mCurrCity.code;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Fetches the same page straight from the server and checks that its form holds the key as
		// a field value.
		assertTrue(new String(new URL(page).openStream().readAllBytes(), "UTF-8").contains("value='" + key + "'"));

		// A one-slot array lets the lambda keep what the chooser hands back.
		Uri[][] chosen = new Uri[1][];
		showFileChooser(web, uris -> chosen[0] = uris);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Choosing the gallery row must start an ACTION_PICK activity for a result rather than
		// return a file at once.
		picker.findViewById(R.id.dialog_for_pick_photo_gallery).performClick();
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A small file of known bytes in the cache directory, compared byte for byte after the
		// upload.
		File photo = new File(apply.getCacheDir(), "licence.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		}
		// Returning RESULT_OK with the file's Uri must reach the page's callback as a one-element
		// array.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertArrayEquals(new Uri[] { Uri.fromFile(photo) }, chosen[0]);

		// the page's form as the web view posts it, with the file it was handed
		assertTrue(post(page, key, "孙七小店" + me, new File(chosen[0][0].getPath())).contains("申请已提交"));
		// The kept application names the logged-in user and the located city, and its pic address
		// serves exactly the uploaded bytes.
		JsonObject held = application("孙七小店" + me);
		assertEquals(me + "|" + AppContext.mCurrCity.code, held.get("uid").getAsString() + "|" + held.get("site").getAsString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(held.get("pic").getAsString()).openStream().readAllBytes());
	}

	/** The service-phone list dials the number its row shows, after the confirm dialog. */
	@Test
	public void servicePhoneRowDialsTheNumberShownAfterConfirming() {
		// Built directly with no login; the title checks that this is the apply-as-business phone
		// list.
		TYHApplyBusinessActivity phones = Robolectric.buildActivity(TYHApplyBusinessActivity.class).setup().get();
		assertEquals("申请为商家", text(phones, R.id.title));
		TextView hefei = (TextView) phones.findViewById(R.id.tv_hefei);
		hefei.performClick();
		// The row click shows a FreeDialog whose message holds the row's own number, and its
		// confirm button starts the call.
		FreeDialog dialog = (FreeDialog) ShadowDialog.getLatestDialog();
		assertEquals("呼叫电话:" + hefei.getText(), dialog.message.getText().toString());
		dialog.confim.performClick();
		Intent call = shadowOf(phones).getNextStartedActivity();
		// Action and data are joined so one assertion shows both, for example ACTION_CALL followed
		// by tel: and the shown number.
		assertEquals(Intent.ACTION_CALL + " tel:" + hefei.getText(), call.getAction() + " " + call.getData());
	}

	// ---- the rules the jobs rest on ----

	/** No code from the server (an unknown user): sharing is refused; no storage: saving is refused without a dialog. */
	@Test
	public void withoutTheCodeSharingIsRefusedAndWithoutStorageSavingIs() {
		// User 999999 is not in the store, so the server has no QR code for it.
		AppContext.user = new User();
		AppContext.user.user_id = "999999";
		AppContext.user.real_name = "无名";
		TYHWodeerweimaActivity card = Robolectric.buildActivity(TYHWodeerweimaActivity.class).setup().get();
		AppTestSupport.settle(500); // the refusal changes nothing on screen: give it time to arrive
		card.findViewById(R.id.btnRight2).performClick();
		assertEquals("没有获取到本用户的二维码", ShadowToast.getTextOfLatestToast());
		// The refusal starts no share screen.
		assertNull(shadowOf(card).getNextStartedActivity());

		// With storage removed, the long press must refuse with a toast before any dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		card.findViewById(R.id.act_wodeerweima_iv_erweima).performLongClick();
		assertEquals("没有检测到内存卡", ShadowToast.getTextOfLatestToast());
		// Identity check: the latest alert dialog is still the one seen before the long press, so
		// none was shown.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The QR share screen gives Weibo its own text and WeChat the card title; the scan card screen shows its title. */
	@Test
	public void qrShareScreenGivesWeiboItsOwnTextAndWechatTheCard() {
		// Only the name is set, since the QR share screen builds its card title from it.
		AppContext.user = new User();
		AppContext.user.real_name = "王五";
		TYHErWeiMaShareActivity share = Robolectric.buildActivity(TYHErWeiMaShareActivity.class,
				new Intent().putExtra("erweimapic", qrUrl("1001"))).setup().get();
		// the picture for WeChat is fetched off the main thread, whose network checks stay on
		StrictMode.ThreadPolicy strict = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
		// The policy detects network use on the main thread; comparing it after the clicks checks
		// that the screen did not loosen it in order to fetch there.
		StrictMode.setThreadPolicy(strict);
		click(share, "新浪微博");
		click(share, "QQ好友");
		click(share, "微信朋友圈");
		assertEquals(strict.toString(), StrictMode.getThreadPolicy().toString());
		// Reset to LAX so that later work on this thread is not checked for network use.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		waitUntil("the WeChat request", () -> WXAPIFactory.sent.size() == 1);
		// Weibo gets its own text and QQ the card text, in click order.
		assertEquals(share.getString(R.string.share_weibo_text) + "|" + share.getString(R.string.share_minesms_text),
				OnekeyShare.shared.get(0).text + "|" + OnekeyShare.shared.get(1).text);
		assertEquals("王五的名片|" + qrUrl("1001"), OnekeyShare.shared.get(1).title + "|" + OnekeyShare.shared.get(1).imageUrl);
		SendMessageToWX.Req moments = WXAPIFactory.sent.get(0);
		// The one WeChat request, from the moments button, carries scene 1, the card title and
		// thumbnail bytes.
		assertEquals("1|王五的名片", moments.scene + "|" + moments.message.title);
		assertTrue(moments.message.thumbData.length > 0);

		TYHSaoyiSaowodeerweimaActivity scanCard = Robolectric.buildActivity(TYHSaoyiSaowodeerweimaActivity.class).setup().get();
		assertEquals("我的二维码", text(scanCard, R.id.title));
	}

	/** The apply page's form is refused without a store name or with a key that is no user, and nothing is kept. */
	@Test
	public void applyFormWithoutStoreNameOrWithAForeignKeyIsRefused() throws Exception {
		// The address has no key, so only the form's key field can name the user.
		String page = Constants.APPLY_BUSINESS_URL + "applybusiness?site=sz";
		// A blank store name and a key that matches no user both get the same refusal text, and
		// the second leaves no application behind.
		assertTrue(post(page, "fggf", " ").contains("请填写店名"));
		assertTrue(post(page, "zzzz", "无主小店").contains("请填写店名"));
		assertNull(application("无主小店"));
	}

	/** Cancelling the photo picker hands the page no file, so it can ask again. */
	@Test
	public void cancellingThePickerHandsThePageNoFile() throws Exception {
		// The apply page is built directly, so the user and city it reads are set by hand.
		AppContext.user = new User();
		AppContext.user.user_id = "1001";
		AppContext.mCurrCity = new City();
		AppContext.mCurrCity.code = "sz";
		TYHApplyBusiness2Activity apply = Robolectric.buildActivity(TYHApplyBusiness2Activity.class).setup().get();
		WebView web = findAll(apply.getWindow().getDecorView(), WebView.class).get(0);
		// Starts as a non-null empty array, so the null check below proves the callback was called
		// and handed null.
		Uri[][] chosen = { {} };
		showFileChooser(web, uris -> chosen[0] = uris);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_pick_photo_cancel).performClick();
		assertNull(chosen[0]);
		// Cancelling must not start a picker either.
		assertNull(shadowOf(apply).getNextStartedActivityForResult());
	}

	// ---- helpers ----

	/** A user of this test alone (password 123456). */
	private static String newUser(String name, int gender) {
		Store s = StubServer.get().store;
		synchronized (s) {
			String id = String.valueOf(s.nextId("users", "user_id"));
			JsonObject u = new JsonObject();
			u.addProperty("user_id", id);
			u.addProperty("mobile", "1391400" + id);
			u.addProperty("password", "123456");
			u.addProperty("real_name", name);
			u.addProperty("gender", gender);
			u.addProperty("role", 1);
			u.addProperty("portrait", "/img/user" + id + ".png");
			u.addProperty("sso_token", "t" + id);
			s.add("users", u);
			return id;
		}
	}

	/**
	 * Logs in through the real screen, waits for AppContext.user, then clears the started
	 * activities so that next in the test sees only what follows.
	 */
	private static void login(String uid) {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.editUserName)).setText("1391400" + uid);
		((EditText) login.findViewById(R.id.editPassWord)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil("the login", () -> AppContext.user != null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * Selecting radio_more shows the mine tab inside Main2Activity's local activity manager.
	 * Started activities are cleared so that next ignores whatever the main screen started.
	 */
	private static MineAct mine() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return (MineAct) main.getLocalActivityManager().getActivity(MineAct.class.getName());
	}

	/**
	 * The stub server's address of a user's QR image, the same one the card and share screens are
	 * expected to use.
	 */
	private static String qrUrl(String uid) {
		return StubServer.get().store.url("/qrcode/" + uid + ".png");
	}

	/** What a scanner reads from the image at the address. */
	private static String scan(String url) throws Exception {
		BufferedImage img = ImageIO.read(new URL(url));
		int w = img.getWidth(), h = img.getHeight();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	/**
	 * Scans the applications list under the store's lock and returns the first entry whose store
	 * name matches, or null when there is none.
	 */
	private static JsonObject application(String storeName) {
		StubServer s = StubServer.get();
		synchronized (s.store) {
			for (JsonElement e : s.store.list("applications")) {
				if (storeName.equals(e.getAsJsonObject().get("store_name").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * Posts key, store_name and each given file as pic through FinalHttp, then waits until
	 * onSuccess fills in the body. Only onSuccess sets the answer.
	 */
	private static String post(String page, String key, String storeName, File... pic) throws Exception {
		AjaxParams form = new AjaxParams();
		form.put("key", key);
		form.put("store_name", storeName);
		for (File f : pic) {
			form.put("pic", f);
		}
		String[] answer = new String[1];
		new FinalHttp().post(page, form, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String body) {
				answer[0] = body;
			}
		});
		waitUntil("the answer", () -> answer[0] != null);
		return answer[0];
	}

	/** Calls the page's file chooser hook the way the web view does for an input of type file. */
	private static void showFileChooser(WebView web, ValueCallback<Uri[]> callback) {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		assertTrue(chrome.onShowFileChooser(web, callback, null));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the first TextView in the window whose text equals the label; buttons are TextViews
	 * and match too. Throws when there is no such view.
	 */
	private static void click(Activity activity, String text) {
		for (TextView v : findAll(activity.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(v.getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Depth first with each parent before its children, so get(0) is the first match in tree
	 * order.
	 */
	private static <T extends View> List<T> findAll(View v, Class<T> type) {
		List<T> out = new java.util.ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}
}
