/*
 * Sets the repeating message-pull alarm again on any broadcast it receives, whatever the saved
 * on/off flag says.
 */
package com.mall.szhfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageManager.getInstance(context).start();
	}

}
