/*
 * Checks the login state held in AppContext.user to open a target page either directly or through
 * LoginAct. In the second case the target goes along as an Intent extra, and LoginAct starts it
 * after a successful login.
 */
package com.mall.szhfree.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mall.szhfree.AppContext;

/**
 * 登录入口：判断是否登录，打开登录页，或登录后再打开要去的页面。
 */
public class LoginUtil {

	/** 登录后要打开的页面，登录页与注册页都读它 */
	public static final String START_INTENT = "StartIntent";

	public static boolean isLogin() {
		return AppContext.user != null;
	}

	public static void startLoginActivity(Context context) {
		context.startActivity(loginIntent(context));
	}

	/** 已登录就直接打开 intent，否则先登录，登录成功后再打开 */
	public static void startActivityAfterLogin(Context context, Intent intent) {
		if (isLogin()) {
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			Intent login = loginIntent(context);
			// The target needs no new-task flag here, because LoginAct, which is an Activity,
			// starts it later.
			login.putExtra(START_INTENT, intent);
			login.putExtra("ComponentName", intent.getComponent());
			context.startActivity(login);
		}
	}

	private static Intent loginIntent(Context context) {
		Intent intent = new Intent(context, LoginAct.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
