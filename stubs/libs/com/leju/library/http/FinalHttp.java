/*
 * Stand-in for the in-house com.leju.library HTTP client: starts GET, POST and download
 * requests, each on its own background thread (see HttpHandler).
 */
package com.leju.library.http;

import java.io.File;

public class FinalHttp {

	public FinalHttp() {
	}

	/**
	 * POSTs the params as a form (multipart/form-data when it holds files); cb gets the body as a String.
	 */
	public <T> HttpHandler<T> post(String url, AjaxParams params, AjaxCallBack<T> cb) {
		HttpHandler<T> h = new HttpHandler<T>("POST", url, params, null, cb);
		h.start();
		return h;
	}

	/**
	 * GETs url with the text params in the query string; cb gets the body as a String.
	 */
	public <T> HttpHandler<T> get(String url, AjaxParams params, AjaxCallBack<T> cb) {
		if (params != null && !params.urlParams.isEmpty()) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + params.toString();
		}
		HttpHandler<T> h = new HttpHandler<T>("GET", url, null, null, cb);
		h.start();
		return h;
	}

	/**
	 * Streams url into the file target (replacing it); cb gets the file.
	 */
	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> cb) {
		HttpHandler<File> h = new HttpHandler<File>("GET", url, null, new File(target), cb);
		h.start();
		return h;
	}
}
