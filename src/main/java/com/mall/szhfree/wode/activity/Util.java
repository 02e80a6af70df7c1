/*
 * Encodes a bitmap as PNG bytes in memory, optionally recycling it once encoding is done.
 */
package com.mall.szhfree.wode.activity;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * 分享用的小工具
 */
public class Util {

	/** 图片转成 PNG 字节（微信缩略图用）；needRecycle 为 true 时转完回收图片 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress, when the encoded bytes are already in the output.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
