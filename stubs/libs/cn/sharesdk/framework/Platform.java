// Stand-in for ShareSDK: records what is shared and answers as done. A share target, known by its name.
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {

	private final Context context;
	private final String name;

	public Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	/** What goes to one platform; OnekeyShare keeps each one it shares in OnekeyShare.shared. */
	public static class ShareParams {
		public String platform;
		public String title;
		public String titleUrl;
		public String text;
		public String imageUrl;
		public String imagePath;
		public String url;
		public String site;

		public void setText(String text) {
			this.text = text;
		}
	}
}
