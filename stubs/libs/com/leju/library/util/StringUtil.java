/*
 * Stand-in for the in-house com.leju.library string helper: MD5 digest.
 */
package com.leju.library.util;

import java.security.MessageDigest;

public class StringUtil {

	/**
	 * The MD5 of the UTF-8 bytes of s, as 32 lower-case hex characters.
	 */
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
