/*
 * Holds one request's parameters, sends them with FinalHttp, and routes the response to the
 * callbacks. Callers first build mParams through creatParams, set the method name and add
 * parameters, then call sendPostRequest or sendGetRequest. Each send signs the current parameters
 * with a token, builds the URL from the server constant plus the method parameter, and starts a
 * 30-second timer that cancels the request if no reply arrives. The shared ajaxCallBack stops that
 * timer, reports empty or failed replies to both callbacks, and hands any other body to the
 * subclass's success.
 */
package com.mall.szhfree.http.impl;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.leju.library.http.AjaxCallBack;
import com.leju.library.http.AjaxParams;
import com.leju.library.http.FinalHttp;
import com.leju.library.http.HttpHandler;
import com.leju.library.util.StringUtil;
import com.mall.szhfree.Constants;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求网络前 需要创建creatParams 创建网络请求参数 参数在mParams里
 * 
 * @param <M>
 */
public abstract class HttpClientImp<M> {

	protected String urlServer;
	protected String urlPath;

	protected SZHTTPRequestTask mPostTask;

	
	protected HttpCallBack<M> callBack = null;
	public AjaxParams mParams = null;
	FinalHttp mHttp = new FinalHttp();
	HttpHandler<?> handler = null;
	/**
	 * Timeout timer of the request in flight; replaced on each send and cleared when a reply
	 * arrives.
	 */
	CountDownTimer countdown = null;
	String logTag;
	private String methodname;

	private Class<?> clsType;

	/**
	 * When set, success maps the whole body with Gson to clsType instead of reading the JSON
	 * envelope.
	 */
	private HttpCallBack<M> cusCallback;

	public Class<?> getClsType() {
		return clsType;
	}

	public void setClsType(Class<?> clsType) {
		this.clsType = clsType;
	}

	public HttpCallBack<M> getCusCallback() {
		return cusCallback;
	}

	public void setCusCallback(HttpCallBack<M> cusCallback) {
		this.cusCallback = cusCallback;
	}

	/**
	 * 设置log日志
	 * 
	 * @param tag
	 */
	public void setLogTag(String tag) {
		logTag = tag;
	}

	public abstract void success(String result);

	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			if (!TextUtils.isEmpty(logTag)) {
				Log.e(logTag, t);
			}
			// Stops the timeout so it cannot cancel a request that has already answered.
			if (countdown != null) {
				countdown.cancel();
				countdown = null;
			}
			// An empty body counts as a failure: each callback that is set gets onFailure then
			// onFinish, and success is not called.
			if (TextUtils.isEmpty(t)) {
				if (callBack != null) {
					callBack.onFailure(new NullPointerException("没有请求到数据"),
							"没有请求到数据");
					callBack.onFinish();
				}
				if (cusCallback != null) {
					cusCallback.onFailure(new NullPointerException("没有请求到数据"),
							"没有请求到数据");
					cusCallback.onFinish();
				}
			} else {
				success(t);
			}

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			if (countdown != null) {
				countdown.cancel();
				countdown = null;
			}
			// The library's message is replaced by a fixed network-error text.
			if (callBack != null) {
				callBack.onFailure(t, "网络异常，请检查网络连接。");
				callBack.onFinish();
			}
			if (cusCallback!=null) {
				cusCallback.onFailure(t, "网络异常，请检查网络连接。");
				cusCallback.onFinish();
			}
		}

	};

	protected abstract void creatParams();

	public void sendPostRequest() {
		// Signs before the parameters are read, so the token covers everything added so far and is
		// sent with them.
		creatToken();
		ConcurrentHashMap<String, String> urls = mParams.urlParams;
		ConcurrentHashMap fileParams = mParams.fileParams;
		String methodname = urls.get("method");
		// The URL is the server constant plus the method parameter set by setUrlPath; urlServer is
		// used only in the log line.
		String url = Constants.SERVER_URL+methodname;
		handler = mHttp.post(url, mParams, ajaxCallBack);
		if (!TextUtils.isEmpty(logTag)) {
			Log.e(logTag, urlServer + "?" + mParams.toString());
		}
		if (countdown != null) {
			countdown.cancel();
		}
		// One tick at 30 s: onFinish cancels the handler and then stops it.
		countdown = new CountDownTimer(30 * 1000, 30 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				handler.cancel(true);
				stop();
			}
		};
		countdown.start();
	}

	public void setHttpCallBack(HttpCallBack<M> callBack) {
		this.callBack = callBack;
	}
	/**
	 * 添加string类型参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key, String value) {
		if (mParams!=null) {
			mParams.put(key, value);
		}
	}
	/**
	 *  添加inputstream类型参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key, InputStream value) {
		if (mParams!=null) {
			mParams.put(key, value);
		}
	}
	/**
	 *  添加File类型参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key, File value) {
		if (mParams!=null) {
			try {
				mParams.put(key, value);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 移除某个key的参数
	 * @param key
	 */
	public void removeParam(String key) {
		if (mParams!=null) {
			mParams.remove(key);
		}
	}

	public void sendGetRequest() {
		creatToken();
		ConcurrentHashMap<String, String> urls = mParams.urlParams;
		ConcurrentHashMap fileParams = mParams.fileParams;
		String methodname = urls.get("method");
		String url = Constants.SERVER_URL+methodname;
		// Same signing, URL and timeout as the POST path, but sent as GET and not logged.
		handler = mHttp.get(url, mParams, ajaxCallBack);
		if (countdown != null) {
			countdown.cancel();
		}
		countdown = new CountDownTimer(30 * 1000, 30 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				handler.cancel(true);
				stop();
			}
		};
		countdown.start();
	}

	public void stop() {
		if (handler != null) {
			handler.stop();
		}
	}

	public void setUrlServer(String urlServer) {
		this.urlServer = urlServer;
	}

	public void setUrlPath(String methodname) {
		this.methodname =methodname;
		// Needs mParams to exist, so creatParams must run first.
		mParams.put("method", methodname);
	}

	/**
	 * 先根据key ASC()排列 然后将key与其对应的value组合排列起来 最后在字符串mA的头尾加上app_secret的密钥值
	 * 最后把该字符串MD5并转成大写 格式：
	 * "密钥"+key+"value"+key+"value"+key+"value" +"密钥"
	 */
	public void creatToken() {
		// The old token is removed first so it is not hashed into the new one.
		mParams.remove("token");
		Set<String> keysets = mParams.urlParams.keySet();
		String[] keyarray = new String[keysets.size()];
		keysets.toArray(keyarray);
		// Only URL parameters are signed, not file parameters. Keys sort in String order and pairs
		// are joined with no separator; e.g. {plat=2, app_key=1} gives "app_key1plat2".
		Arrays.sort(keyarray);
		StringBuffer mB = new StringBuffer();
		for (String key : keyarray) {
			mB.append(key + mParams.urlParams.get(key));
		}
		String mA = "APP_SECRET_PLACEHOLDER"
				+ mB.toString()
				+ "APP_SECRET_PLACEHOLDER";
		mA = StringUtil.MD5(mA);
		// The digest is upper-cased before being stored in place of the removed token.
		mA = mA.toUpperCase();
		mParams.put("token", mA);
	}

}
