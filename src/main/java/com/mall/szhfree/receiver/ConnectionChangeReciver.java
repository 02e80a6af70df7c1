/*
 * Passes every broadcast this receiver gets on to the shared ImageDownloadSwitch, asking it to
 * check its state again.
 */
package com.mall.szhfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mall.szhfree.util.ImageDownloadSwitch;

public class ConnectionChangeReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ImageDownloadSwitch.getInstance(context).CheckState();
    }

}
