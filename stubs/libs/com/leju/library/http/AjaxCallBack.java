/*
 * Stand-in for the in-house com.leju.library HTTP client: the callback of a request.
 * FinalHttp calls these on the main thread; every method may be overridden.
 */
package com.leju.library.http;

public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	private int rate = 1000;

	/**
	 * Turns onLoading on or off; rate is the shortest time in ms between two onLoading calls.
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
