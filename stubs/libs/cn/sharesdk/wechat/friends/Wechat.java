// Stand-in for ShareSDK: records what is shared and answers as done. Names the Wechat platform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
