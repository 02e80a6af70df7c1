/*
 * Static helpers that copy trimmed text to the system clipboard and read it back trimmed, using a
 * Context to reach the clipboard service.
 */
package com.mall.szhfree.cell;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

@SuppressLint("NewApi")
public class TextManager {

	public static void copyText(Context context,String str) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(str.trim());
	}

	public static String pasteText(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		CharSequence text = cmb.getText();
		// An empty clipboard gives "" instead of null, so callers can use the result directly.
		return text == null ? "" : text.toString().trim();
	}
}
