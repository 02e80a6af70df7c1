// Stand-in for ShareSDK: records what is shared and answers as done. Names the SinaWeibo platform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
