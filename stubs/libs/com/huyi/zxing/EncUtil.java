// Stand-in for the scanner library's encoding helper: a per-character XOR with one key.
package com.huyi.zxing;

public class EncUtil {

	public static String xor(String text, char key) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key);
		return new String(chars);
	}
}
