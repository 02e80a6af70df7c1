/*
 * Holds the parameters of one request, adds fixed common fields at construction and signs them on
 * demand. getPostParams recomputes a token over all current parameters each time it is called, so
 * every parameter must be in place before that call. SZHTTPRequestMethod reads the serialize class
 * and the ignore-node map when it parses the reply.
 */
package com.mall.szhfree.refactor.http;

import com.leju.library.http.AjaxParams;
import com.leju.library.util.StringUtil;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.refactor.entity.HTBaseEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * 发送http请求的任务内容类 该类封装了http请求需要的信息 包括参数 请求方式 反序列化类型等
 */
public class SZHTTPRequestTask {

	private AjaxParams mParams = null;
	private String method = "POST";
	private double latitude;
	private double longitude;
	/**
	 * 请求任务内容构造函数 签名在getPostParams中生成
	 */
	public SZHTTPRequestTask(HashMap<String, String> params) {
		if (params != null) {
			mParams = new AjaxParams(params);
		} else {
			mParams = new AjaxParams();
		}

		// Common fields are put after the caller's map is taken in; user_id is empty when no user
		// is logged in, and site is added only when a current city is known.
		mParams.put("app_key", "1");
		mParams.put("user_id", AppContext.user==null?"":AppContext.user.user_id);
		mParams.put("plat", String.valueOf(2));
		
		if(AppContext.mCurrCity != null){//都需要带这个参数
			mParams.put("site", AppContext.mCurrCity.code);
		}
	}
	
	/**
	 * 请求任务内容构造函数 签名在getPostParams中生成
	 */
	public SZHTTPRequestTask(HashMap<String, String> params, Class<? extends HTBaseEntity>cls) {
		if (params != null) {
			mParams = new AjaxParams(params);
		} else {
			mParams = new AjaxParams();
		}

		mParams.put("app_key", "1");
		mParams.put("user_id", AppContext.user==null?"":AppContext.user.user_id);
		mParams.put("plat", String.valueOf(2));
		
		if(AppContext.mCurrCity != null){//都需要带这个参数
			mParams.put("site", AppContext.mCurrCity.code);
		}

		// Only this constructor sets the serialize class; with the other one it stays null until
		// setSerializeClass is called.
		this.mSerializeClass = cls;
	}

	private void createToken() {
		Set<String> set = mParams.urlParams.keySet();
		String[] sk = new String[set.size()];
		set.toArray(sk);

		String app = "YOUR_APP_SECRET";
		// Sorting makes the token independent of map order: for app_key=1 and plat=2 the joined
		// text is "app_key1plat2", which is wrapped on both sides with the app string, MD5-hashed
		// and upper-cased.
		Arrays.sort(sk);
		StringBuffer sb = new StringBuffer();
		for (String key : sk) {

			sb.append(key + mParams.urlParams.get(key));
		}
		/*
		 * app_password+(k+v的组合)+app_password
		 */
		String token = app + sb.toString() + app;
		token = StringUtil.MD5(token);
		token=token.toUpperCase(Locale.getDefault());
		mParams.put("token", token);
	}

	public AjaxParams getPostParams() {

		// Each call re-signs the current parameters. An earlier "token" is dropped before signing.
		mParams.urlParams.remove("token");
		// Without the removal above, the previous token would be one of the sorted keys and would
		// enter the new hash.
		createToken();

		return mParams;
	}

	/**
	 * Replaces the whole parameter set, so the common fields added by the constructors remain only
	 * if the new params contain them.
	 */
	public void setmParams(AjaxParams mPostParams) {
		this.mParams = mPostParams;
	}

	/***
	 * 响应反序列化使用的实体类
	 */
	private Class<? extends HTBaseEntity> mSerializeClass;

	public Class<? extends HTBaseEntity> getSerializeClass() {
		return mSerializeClass;
	}

	public void setSerializeClass(Class<? extends HTBaseEntity> mSerializeClass) {
		this.mSerializeClass = mSerializeClass;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Maps text to look for in the raw reply to its replacement; applied before parsing when the
	 * map is set and non-empty.
	 */
	private HashMap<String, String> ignoreNode;

	public HashMap<String, String> getIgnoreNode() {
		return ignoreNode;
	}

	public void setIgnoreNode(HashMap<String, String> ignoreNode) {
		this.ignoreNode = ignoreNode;
	}

}
