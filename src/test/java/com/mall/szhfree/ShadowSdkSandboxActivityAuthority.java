package com.mall.szhfree;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue for Robolectric: Android 15's ActivityThread asks the package manager whether an activity
 * runs in the SDK sandbox, which Robolectric's package manager can't answer. Main2Activity's embedded
 * tabs (LocalActivityManager) go through that path; none of them is a sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
