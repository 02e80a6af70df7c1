// Stand-in for the in-house image loader's configuration: wraps Universal Image Loader's configuration,
// with the disk cache in the folder "images" of StorageUtils.getCacheDirectory(context, true).
package com.leju.library.imageloader.core;

import java.io.File;

import android.content.Context;

import com.leju.library.imageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public final class ImageLoaderConfiguration {
	private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	/** The wrapped configuration, handed on by LibImageLoader. */
	public com.nostra13.universalimageloader.core.ImageLoaderConfiguration unwrap() {
		return configuration;
	}

	public static class Builder {
		private final Context context;
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;
		private FileNameGenerator names;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this.context);
		}

		public Builder threadPriority(int priority) {
			builder.threadPriority(priority);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder discCacheFileNameGenerator(FileNameGenerator generator) {
			names = generator;
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(type.name()));
			return this;
		}

		public Builder writeDebugLogs() {
			builder.writeDebugLogs();
			return this;
		}

		public ImageLoaderConfiguration build() {
			File dir = new File(StorageUtils.getCacheDirectory(context, true), "images");
			builder.diskCache(names == null ? new UnlimitedDiskCache(dir) : new UnlimitedDiskCache(dir, null, names));
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
