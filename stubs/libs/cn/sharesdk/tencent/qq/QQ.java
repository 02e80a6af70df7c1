// Stand-in for ShareSDK: records what is shared and answers as done. Names the QQ platform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
