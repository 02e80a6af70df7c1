/*
 * Sums the bytes of a file, or of everything under a directory by recursing through sizeOf, then
 * formats the total with format in 1024-based units.
 */
package com.mall.szhfree.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或目录大小
 */
public class FileSizeUtil {

	/** 文件或目录（含子目录）的大小，自动选单位，如 "0 B"、"12.50 K"、"3.20 M" */
	public static String getAutoFileOrFilesSize(String path) {
		long size = 0;
		if (path != null) {
			size = sizeOf(new File(path));
		}
		return format(size);
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a directory it cannot list, which then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static String format(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			// For example 12800 bytes gives 12.50 K, while 1023 stays in whole bytes.
			return df.format(size / 1024.0) + " K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + " M";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + " G";
	}
}
