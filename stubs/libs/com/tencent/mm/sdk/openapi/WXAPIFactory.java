// Stand-in for the WeChat SDK: records what is sent and answers as done. No WeChat app is reached: each
// request sent is added to the public record below and reported as sent.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class WXAPIFactory {

	/** Every request sent, oldest first. */
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				synchronized (sent) {
					sent.add(req);
				}
				return true;
			}
		};
	}
}
