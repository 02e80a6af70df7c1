// Stand-in for ShareSDK: records what is shared and answers as done. show() shows no share screen: it hands
// the content to the customize callback, adds it to the public record below and reports onComplete on the
// main thread.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** Every share made, oldest first (platform is null when none was set). */
	public static final List<Platform.ShareParams> shared = new ArrayList<Platform.ShareParams>();

	private static final int ACTION_SHARE = 1;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int iconRes, String title) {
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		params.imagePath = imagePath;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setSite(String site) {
		params.site = site;
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platformName) {
		params.platform = platformName;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		final Platform platform = new Platform(context, params.platform);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		synchronized (shared) {
			shared.add(params);
		}
		final PlatformActionListener listener = callback;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}
}
