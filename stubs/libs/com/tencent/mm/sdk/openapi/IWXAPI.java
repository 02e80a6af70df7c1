// Stand-in for the WeChat SDK: records what is sent and answers as done. The handle the app sends through.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
