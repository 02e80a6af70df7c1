/*
 * Shows a web page inside the base frame. onCreate puts the WebView layout into the content area,
 * enables JavaScript, routes link navigation through onHandleUrl, and then applies the optional
 * "title" and "url" intent extras. Subclasses intercept links by overriding onHandleUrl, or load
 * pages through webLoadUrl.
 */
package com.mall.szhfree.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mall.szhfree.R;

/**
 * 通用网页页：从 title、url 两个参数打开网页；子类也可以自己调用 webLoadUrl。
 * 页面里点开的链接先交给 onHandleUrl，返回 false 时在本页打开。
 */
public class WebViewActivity extends BaseActivity {

	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_webview);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the link itself.
				return onHandleUrl(url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		String url = getIntent().getStringExtra("url");
		// A missing or empty url loads nothing, leaving the page for a subclass to fill.
		if (!TextUtils.isEmpty(url)) {
			webLoadUrl(url);
		}
	}

	protected void webLoadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/** 返回 true 表示这个链接已经处理，不在本页打开 */
	public boolean onHandleUrl(String url) {
		return false;
	}
}
