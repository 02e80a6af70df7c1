/*
 * Maps text to lower-case pinyin initials for sorting and search, using a Chinese Collator instead
 * of a pinyin table. One lazily created instance is shared through the synchronized getInstance.
 */
package com.mall.szhfree.usercenter.sortfriends;

import java.text.Collator;
import java.util.Locale;

/**
 * 汉字转拼音首字母，用于好友、商圈按字母排序和搜索。
 * 不带拼音表：按中文排序规则把汉字与每个字母的第一个汉字比较，落在哪个字母的范围内就取哪个字母。
 */
public class CharacterParser {

	/** 拼音首字母（没有 i、u、v 开头的拼音） */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	/** 每个首字母在中文排序中的第一个汉字，与 LETTERS 一一对应 */
	private static final String BOUNDARIES = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

	private static CharacterParser instance;

	private final Collator mCollator = Collator.getInstance(Locale.CHINA);

	private CharacterParser() {
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 每个汉字换成它拼音的首字母（小写），英文字母转小写，其余字符不变。如 "国贸A座" 得到 "gmaz"。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// ASCII is only lower-cased, so digits and punctuation pass through unchanged.
			if (c < 0x80) {
				sb.append(Character.toLowerCase(c));
			} else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				sb.append(firstLetter(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private char firstLetter(char c) {
		String s = String.valueOf(c);
		char letter = c;
		// BOUNDARIES is in ascending collation order, so the loop keeps the last boundary that is
		// not after c. For example, 国 sorts after 噶 and before 哈, so it gets 'g'. A character that
		// sorts before 啊 keeps itself.
		for (int i = 0; i < BOUNDARIES.length(); i++) {
			if (mCollator.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
				letter = LETTERS.charAt(i);
			} else {
				break;
			}
		}
		return letter;
	}
}
