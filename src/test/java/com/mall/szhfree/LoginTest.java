/*
 * Drives login as a gated action reaches it. The main screen's mine tab asks for my goods, which
 * opens LoginAct instead, and the test then types a mobile and password and clicks the login
 * button. The right pair must set AppContext.user to user 1001, forward to MineCouponAct, show the
 * success toast and finish the login screen. The wrong password must show the refusal toast, leave
 * AppContext.user null and keep the screen open.
 */
package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.usercenter.MineCouponAct;

/** A gated action opens login; the right password logs in and goes on, a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	@Test
	public void rightPasswordLogsInAndOpensWhatAskedForIt() {
		// The screen comes from the gated my-goods action, so after login it is expected to go on
		// to MineCouponAct.
		LoginAct login = loginFromMyCoupons();
		login("13800000001", "123456", login);
		// The login answer arrives asynchronously, so the user is awaited before its id is read.
		waitUntil("the login", () -> AppContext.user != null);
		assertEquals("1001", AppContext.user.user_id);
		AppTestSupport.nextIntent(MineCouponAct.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		waitUntil("the login screen to close", login::isFinishing);
	}

	@Test
	public void wrongPasswordShowsTheRefusal() {
		LoginAct login = loginFromMyCoupons();
		login("13800000001", "654321", login);
		// The refusal shows nothing but a toast, so the test waits for that text before checking
		// that no user was set.
		waitUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppContext.user);
		assertFalse(login.isFinishing());
	}

	/**
	 * Selects the mine tab inside Main2Activity, asks it for my goods, and returns the LoginAct
	 * that the gated action started.
	 */
	private static LoginAct loginFromMyCoupons() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio_more);
		MineAct mine = (MineAct) main.getLocalActivityManager().getActivity(MineAct.class.getName());
		mine.gotoMyGoods();
		return AppTestSupport.next(LoginAct.class);
	}

	/**
	 * Fills in both fields and clicks the button; the answer comes later, so callers must wait for
	 * it.
	 */
	private static void login(String mobile, String password, LoginAct login) {
		((EditText) login.findViewById(R.id.editUserName)).setText(mobile);
		((EditText) login.findViewById(R.id.editPassWord)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}
}
