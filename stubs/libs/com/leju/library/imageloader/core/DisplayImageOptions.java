// Stand-in for the in-house image loader's display options: wraps Universal Image Loader's DisplayImageOptions.
package com.leju.library.imageloader.core;

public final class DisplayImageOptions {
	private final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	/** The wrapped options, handed on by LibImageLoader. */
	public com.nostra13.universalimageloader.core.DisplayImageOptions unwrap() {
		return options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder cacheOnDisc(boolean cache) {
			builder.cacheOnDisk(cache);
			return this;
		}

		public Builder cacheInMemory(boolean cache) {
			builder.cacheInMemory(cache);
			return this;
		}

		public Builder showImageForEmptyUri(int resId) {
			builder.showImageForEmptyUri(resId);
			return this;
		}

		public Builder showImageOnFail(int resId) {
			builder.showImageOnFail(resId);
			return this;
		}

		public Builder showImageOnLoading(int resId) {
			builder.showImageOnLoading(resId);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
