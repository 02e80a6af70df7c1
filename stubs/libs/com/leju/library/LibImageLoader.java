// Stand-in for the in-house image loader: hands loading, caching and display on to Universal Image Loader.
package com.leju.library;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoaderConfiguration;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Wraps the Universal Image Loader singleton in a lazily created singleton of its own and passes
 * each call straight through. It unwraps this package's configuration and options to the library's
 * types, and adapts each listener so that a failure arrives with this package's FailReason.
 */
public class LibImageLoader {
	private static LibImageLoader instance;
	private final ImageLoader loader = ImageLoader.getInstance();

	public static synchronized LibImageLoader getInstance() {
		if (instance == null) {
			instance = new LibImageLoader();
		}
		return instance;
	}

	public void init(ImageLoaderConfiguration configuration) {
		loader.init(configuration.unwrap());
	}

	public void displayImage(String uri, ImageView view) {
		loader.displayImage(uri, view);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
		loader.displayImage(uri, view, unwrap(options));
	}

	/** Loads the bitmap with no view; the listener is called on the main thread. */
	public void loadImage(String uri, ImageLoadingListener listener) {
		loader.loadImage(uri, wrap(listener));
	}

	public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		loader.loadImage(uri, unwrap(options), wrap(listener));
	}

	public void clearDiscCache() {
		loader.clearDiskCache();
	}

	/** The disk cache; get(uri) gives the cache file of that uri, present or not. */
	public DiskCache getDiscCache() {
		return loader.getDiskCache();
	}

	private static com.nostra13.universalimageloader.core.DisplayImageOptions unwrap(DisplayImageOptions options) {
		return options == null ? null : options.unwrap();
	}

	private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(final ImageLoadingListener listener) {
		return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String uri, View view) {
				listener.onLoadingStarted(uri, view);
			}

			@Override
			public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
				listener.onLoadingFailed(uri, view, new FailReason(reason));
			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				listener.onLoadingComplete(uri, view, bitmap);
			}

			@Override
			public void onLoadingCancelled(String uri, View view) {
				listener.onLoadingCancelled(uri, view);
			}
		};
	}
}
