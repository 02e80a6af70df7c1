// Stand-in for ShareSDK: records what is shared and answers as done. Names the WechatMoments platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
