// Stand-in for ShareSDK: records what is shared and answers as done. Names the QZone platform.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
