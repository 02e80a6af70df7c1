/*
 * Stand-in for the in-house com.leju.library HTTP client: one request, run over
 * HttpURLConnection on a background thread, its callbacks posted to the main thread.
 * After cancel or stop no further callback is made.
 */
package com.leju.library.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * start calls onStart at once when it runs on the main thread and posts it otherwise, then runs
 * execute on a daemon thread. execute allows 15 s to connect and 30 s to read, and when params
 * exist it writes the whole body from memory at a fixed length. It fails on any code of 400 or
 * more, and copies the response into target or into a String decoded with the Content-Type
 * charset, UTF-8 when none is given. Progress goes to onLoading at most once per getRate ms, plus
 * once at the end. A stop makes copy throw, and post drops every callback queued after it.
 */
public class HttpHandler<T> {

	private final String method;
	private final String url;
	private final AjaxParams params;
	private final File target;
	private final AjaxCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;
	private volatile boolean finished;
	private volatile HttpURLConnection conn;

	HttpHandler(String method, String url, AjaxParams params, File target, AjaxCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
	}

	void start() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					if (!stopped) {
						callBack.onStart();
					}
				}
			});
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				execute();
			}
		}, "FinalHttp");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Stops the request; returns false when it had already finished.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean running = !finished && !stopped;
		stop();
		return running;
	}

	public void stop() {
		stopped = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private void execute() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			conn = c;
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setRequestMethod(method);
			if (params != null) {
				writeBody(c);
			}
			int code = c.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + c.getResponseMessage());
			}
			long total = c.getContentLengthLong();
			InputStream in = c.getInputStream();
			Object result;
			try {
				if (target != null) {
					File dir = target.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					OutputStream out = new FileOutputStream(target);
					try {
						copy(in, out, total, true);
					} finally {
						out.close();
					}
					result = target;
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(in, out, total, true);
					result = out.toString(charset(c.getContentType()));
				}
			} finally {
				in.close();
				c.disconnect();
			}
			finished = true;
			final T t = (T) result;
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(t);
				}
			});
		} catch (final Throwable e) {
			finished = true;
			post(new Runnable() {
				public void run() {
					callBack.onFailure(e, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			});
		}
	}

	private void writeBody(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params.fileParams.isEmpty()) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body.write(params.toString().getBytes("UTF-8"));
		} else {
			String boundary = "----FinalHttp" + System.currentTimeMillis();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n")
						.getBytes("UTF-8"));
			}
			for (Map.Entry<String, Object> e : params.fileParams.entrySet()) {
				Object v = e.getValue();
				String name = v instanceof File ? ((File) v).getName() : e.getKey();
				String type = URLConnection.guessContentTypeFromName(name);
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + name + "\"\r\nContent-Type: "
						+ (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = v instanceof File ? new FileInputStream((File) v) : (InputStream) v;
				try {
					copy(in, body, -1, false);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(body.size());
		OutputStream out = c.getOutputStream();
		body.writeTo(out);
		out.close();
	}

	private void copy(InputStream in, OutputStream out, final long total, boolean report) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		long last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buf)) != -1) {
			if (stopped) {
				throw new IOException("stopped");
			}
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (report && callBack.isProgress() && now - last >= callBack.getRate()) {
				last = now;
				loading(total, done);
			}
		}
		if (report && callBack.isProgress()) {
			loading(total, done);
		}
	}

	private void loading(final long total, final long done) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, done);
			}
		});
	}

	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}
}
