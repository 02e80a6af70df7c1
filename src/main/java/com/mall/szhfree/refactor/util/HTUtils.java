/*
 * Static helpers grouped into nested classes: connectivity and location checks on system services,
 * chat and list time labels from millisecond timestamps, emoji removal from an EditText, dotted
 * version comparison, external storage state and blank-string tests. No helper keeps state between
 * calls. The time labels use the device's default time zone through Calendar and SimpleDateFormat.
 */
package com.mall.szhfree.refactor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

/**
 * ClassName: HTUtils<br/>
 * Description: 网络、时间、表情、版本、SD卡、字符串的小工具<br/>
 */
public class HTUtils {

	/** 网络与定位开关 */
	public static class HTNetwork {

		/** 当前是否有可用的网络连接 */
		public static boolean isNetworkConnected(Context context) {
			// A null context or a missing service counts as offline instead of throwing.
			if (context == null) {
				return false;
			}
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		/** 定位服务是否打开（GPS或网络定位任一打开即可） */
		public static boolean isGpsEnable(Context context) {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return false;
			}
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
	}

	/** 时间显示格式 */
	public static class HTDateTimeFormat {

		/** 聊天中两条消息相隔不足此值时不再单独显示时间 */
		private static final long TIME_SPACE = 3 * 60 * 1000;

		/**
		 * 有效期日期转为 yyyy-MM-dd。可传入 "2014-05-01 10:00:00" 这样的日期，也可传入秒或毫秒时间戳；
		 * 认不出的原样返回，null 返回 ""。
		 */
		public static String formatDate2YYYYMMDD(String date) {
			if (date == null) {
				return "";
			}
			String d = date.trim();
			// A value of 9 to 13 digits is read as a timestamp. Up to 10 digits is taken as
			// seconds, so 1400000000 becomes 1400000000000 ms before formatting.
			if (d.matches("\\d{9,13}")) {
				long t = Long.parseLong(d);
				if (d.length() <= 10) {
					t = t * 1000;
				}
				return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(t));
			}
			try {
				// parse reads only the leading yyyy-MM-dd and ignores what follows, so "2014-05-01
				// 10:00:00" gives "2014-05-01". Formatting again also pads short fields, so
				// "2014-5-1" gives "2014-05-01".
				Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(d);
				return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parsed);
			} catch (ParseException e) {
				// Unparseable input comes back untrimmed, exactly as it was passed.
				return date;
			}
		}

		/**
		 * 聊天消息的时间标签。msgTime 与上一个显示了时间的消息 lastTime 相隔不足 TIME_SPACE 时不需要新标签：
		 * 消息是最近的返回"刚刚"，否则返回 ""（不显示）。其余按当前时间 now 给出"HH:mm"、"昨天 HH:mm"等。
		 */
		public static String getTime(long now, long msgTime, long lastTime) {
			// Example with lastTime 10:00 and msgTime 10:02: at now 10:03 the label is "刚刚", and
			// at now 10:30 it is empty.
			if (Math.abs(msgTime - lastTime) < TIME_SPACE) {
				return now - msgTime < TIME_SPACE ? "刚刚" : "";
			}
			return label(now, msgTime);
		}

		/** 消息列表的时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早带年份。参数为毫秒字符串 */
		public static String getTimePrefix(String millis) {
			try {
				// A null or non-numeric argument throws into the catch. The catch returns "" for
				// null and the raw text otherwise.
				return label(System.currentTimeMillis(), Long.parseLong(millis.trim()));
			} catch (Exception e) {
				return millis == null ? "" : millis;
			}
		}

		private static String label(long now, long time) {
			Calendar cNow = Calendar.getInstance();
			cNow.setTimeInMillis(now);
			Calendar cTime = Calendar.getInstance();
			cTime.setTimeInMillis(time);
			Date date = new Date(time);
			String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			// Yesterday is tested before the year, so a message from 31 December read on 1 January
			// gets "昨天" rather than a full date.
			Calendar cYesterday = (Calendar) cNow.clone();
			cYesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (cYesterday.get(Calendar.YEAR) == cTime.get(Calendar.YEAR)
					&& cYesterday.get(Calendar.DAY_OF_YEAR) == cTime.get(Calendar.DAY_OF_YEAR)) {
				return "昨天 " + hm;
			}
			if (cNow.get(Calendar.YEAR) != cTime.get(Calendar.YEAR)) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
			}
			// Both times are in the same year here, so a zero day-of-year difference means today.
			// Any other day, past or future, falls through to MM-dd HH:mm.
			int days = cNow.get(Calendar.DAY_OF_YEAR) - cTime.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return hm;
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
	}

	/** 输入框中的表情符号检查 */
	public static class EmojiCharacterDetective {

		/**
		 * 输入框中有表情符号时把它们去掉并提示，返回 true；没有时返回 false。
		 * 去掉时会再次触发输入框的 TextWatcher，那一次返回 false。
		 */
		public static boolean isHasEmoji(Context context, EditText editText) {
			if (editText == null) {
				return false;
			}
			Editable text = editText.getText();
			if (text == null || text.length() == 0) {
				return false;
			}
			String source = text.toString();
			StringBuilder clean = new StringBuilder();
			// The caret keeps its place in the cleaned text because each emoji before it moves it
			// back by its UTF-16 length. For example, "ab", one two-char emoji and "c", with the
			// caret at 5, becomes "abc" with the caret at 3.
			int cursor = editText.getSelectionEnd();
			int newCursor = cursor;
			boolean found = false;
			for (int i = 0; i < source.length();) {
				int cp = source.codePointAt(i);
				int len = Character.charCount(cp);
				if (isEmoji(cp)) {
					found = true;
					if (i < cursor) {
						newCursor -= len;
					}
				} else {
					clean.appendCodePoint(cp);
				}
				i += len;
			}
			if (!found) {
				return false;
			}
			editText.setText(clean.toString());
			// Clamping keeps the selection inside 0..length, for example when getSelectionEnd gave
			// -1 because there was no selection.
			editText.setSelection(Math.max(0, Math.min(newCursor, clean.length())));
			if (context != null) {
				Toast.makeText(context, "暂不支持输入表情符号", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		private static boolean isEmoji(int cp) {
			// Matches emoji blocks, tag characters, variation selectors, the zero-width joiner,
			// the keycap mark and any unpaired surrogate. This lets joined or modified emoji be
			// stripped together with all their parts.
			return (cp >= 0x1F000 && cp <= 0x1FFFF)
					|| (cp >= 0xE0000 && cp <= 0xE007F)
					|| (cp >= 0x2600 && cp <= 0x27BF)
					|| (cp >= 0x2B00 && cp <= 0x2BFF)
					|| (cp >= 0xFE00 && cp <= 0xFE0F)
					|| cp == 0x200D || cp == 0x20E3
					|| (cp >= 0xD800 && cp <= 0xDFFF);
		}
	}

	/** 版本比较 */
	public static class HTCheckAPPVersion {

		/** 服务器版本 server 比当前版本 current 新时返回 true，如 "1.2.10" 比 "1.2.9" 新 */
		public static boolean isNewVersion(String server, String current) {
			if (server == null || server.trim().length() == 0) {
				return false;
			}
			// Everything except digits and dots is dropped before splitting, so "v1.3" compares as
			// 1.3. Missing parts count as 0, so "1.2" equals "1.2.0" and is not newer.
			String[] s = server.replaceAll("[^0-9.]", "").split("\\.");
			String[] c = (current == null ? "" : current.replaceAll("[^0-9.]", "")).split("\\.");
			for (int i = 0; i < Math.max(s.length, c.length); i++) {
				int sv = i < s.length ? toInt(s[i]) : 0;
				int cv = i < c.length ? toInt(c[i]) : 0;
				if (sv != cv) {
					return sv > cv;
				}
			}
			return false;
		}

		private static int toInt(String s) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** SD卡 */
	public static class SdCard {

		/** 外部存储已挂载且可写 */
		public static boolean isWritable() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
	}

	/** 字符串 */
	public static class StringUtils {

		/** null、空串或只有空白时为 true */
		public static boolean isEmpty(String s) {
			return s == null || s.trim().length() == 0;
		}
	}
}
