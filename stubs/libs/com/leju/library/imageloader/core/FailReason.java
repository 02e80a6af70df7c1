// Stand-in for the in-house image loader's failure reason: carries Universal Image Loader's FailReason.
package com.leju.library.imageloader.core;

public class FailReason {
	private final com.nostra13.universalimageloader.core.assist.FailReason reason;

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return reason.getType() + ": " + reason.getCause();
	}
}
