// Stand-in for the WeChat SDK: records what is sent and answers as done. A web page link in a message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
