/*
 * Counts down for the verification-code timer. doInBackground publishes 60 down to 1 with a
 * one-second sleep after each, onProgressUpdate forwards each value to the callback on the main
 * thread, and onPostExecute sends the closing 0.
 */
package com.allevik.httphanlder;

import android.os.AsyncTask;

/**
 * 获取验证码后的倒计时：从 60 秒开始每秒在主线程回调一次剩余秒数，最后回调 0。
 */
public class TimerTask extends AsyncTask<String, Integer, Void> {

	/** 倒计时秒数 */
	private static final int SECONDS = 60;

	public interface TimerCallBack {
		/** currentCount 为剩余秒数，0 表示结束 */
		void notify(int currentCount);
	}

	private final TimerCallBack mCallBack;

	public TimerTask(TimerCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only 60 through 1 are published here, so 0 reaches the callback only through
		// onPostExecute.
		for (int i = SECONDS; i > 0; i--) {
			publishProgress(i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the count early. If the interrupt came from cancel(true),
				// AsyncTask calls onCancelled instead of onPostExecute, so no 0 is sent.
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mCallBack != null) {
			mCallBack.notify(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mCallBack != null) {
			mCallBack.notify(0);
		}
	}
}
