/*
 * Sends signed POST requests to the server and turns the JSON reply into entities for a client
 * callback. A send method stores the task, takes its freshly signed parameters, builds the URL
 * from the "method" parameter and posts through FinalHttp with one shared AjaxCallBack. That
 * callback first parses the reply as HTBaseEntity to read result. A nonzero result leads to the
 * task's ignore-node text replacements and a second parse into the task's serialize class. The
 * outcome goes to the SZHHTTPRequestCallBack set by setClientCallBack, which must be set before
 * the reply arrives, and the handler field is compared by the 30-second timers before they cancel
 * anything.
 */
package com.mall.szhfree.refactor.http;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.leju.library.http.AjaxCallBack;
import com.leju.library.http.AjaxParams;
import com.leju.library.http.FinalHttp;
import com.leju.library.http.HttpHandler;
import com.mall.szhfree.Constants;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.util.AppConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SZHTTPRequestMethod extends HttpClent<String> {
	
	/**
	 * Replaced with a new FinalHttp on every send.
	 */
	private FinalHttp mHttp=null;	
	/**
	 * Handle of the most recent post; each send overwrites it, and stopLoadingHttpOpreation
	 * cancels whatever it holds at that moment.
	 */
	private HttpHandler<?> handler = null;
	
	
	/**
	 * Read when the reply arrives, not when the request is sent, so changing it while a request is
	 * in flight redirects that request's result.
	 */
	private SZHHTTPRequestCallBack  mClientCallBack;
	

	public SZHHTTPRequestCallBack getClientCallBack() {
		return mClientCallBack;
	}

	public void setClientCallBack(SZHHTTPRequestCallBack mClientCallBack) {
		this.mClientCallBack = mClientCallBack;
	}

	public SZHTTPRequestMethod(Context mContext, Class<?> genericClass) {
		super(mContext, genericClass);
	}

	public SZHTTPRequestMethod(Context mContext,
			HttpCallBack<String> callBack, Class<?> genericClass, String urlPath) {
		super(mContext, callBack, genericClass, urlPath);
	}

	public SZHTTPRequestMethod(Context mContext,
			HttpCallBack<String> callBack, Class<?> genericClass) {
		super(mContext, callBack, genericClass);
	}

	public SZHTTPRequestMethod(Context mContext) {
		super(mContext);
	}
	public SZHTTPRequestMethod(){}
	//定义内部匿名类处理http请求的回调
	private AjaxCallBack< String> mAjaxCallBack = new AjaxCallBack<String>() {
		
		@Override
		public AjaxCallBack<String> progress(boolean progress, int rate) {
			return super.progress(progress, rate);
		}

		@Override
		public int getRate() {
			return super.getRate();
		}

		@Override
		public boolean isProgress() {
			return super.isProgress();
		}

		@Override
		public void onSuccess(String t) {

			HTBaseEntity resultEntity = null;
			String responseString = t;
			HTError  error = null;
			// An empty or null body skips all parsing and leaves error and resultEntity null, so
			// the client gets onRequestSuccessed(null).
			if (!TextUtils.isEmpty(t)) {
				GsonBuilder builder = new GsonBuilder();
				Gson g = builder.create();
				HTBaseEntity baseEntity =null;
				try {
					// This first pass reads only the common envelope; a malformed body leaves
					// baseEntity null and falls to the server-denied branch with no message.
					baseEntity= g.fromJson(t, HTBaseEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A result of 0 is treated as a refusal; any other value, for example 1, goes on
				// to full parsing.
				if (baseEntity != null && baseEntity.result.intValue() != 0) {
					
					HashMap<String, String> ignore = mPostTask.getIgnoreNode();
					
					if (ignore != null && ignore.size() > 0) {					
						Set<String> set = ignore.keySet();
						// Keys are copied to an array before the loop, and t is reassigned inside
						// it, so each replacement runs on the text left by the earlier ones.
						String []list = new String[set.size()];						 
						 set.toArray(list);
						for (String key : list) {
							if (!TextUtils.isEmpty(key)) {
								//当前遍历的key
								String node = key;
								//替换成的内容
								String replace = ignore.get(key);

								
								// Replacement happens only when the key occurs after the first
								// character; String.replace then swaps every occurrence.
								if (t.indexOf(node) > 0) {
									t = t.replace(node, replace);
								}
								
							}
						}
						
						
					}
					// The raw string kept on the entity is the text after replacements, the same
					// text that is parsed next.
					responseString = t;
					
					Class<? extends HTBaseEntity> serializeClass = mPostTask.getSerializeClass();
					try {
							resultEntity = new GsonBuilder().create().fromJson(t, serializeClass);
																
							//保留原始json字符串
							resultEntity.responseJsonString = responseString;
					} catch (Exception e) {
						e.printStackTrace();
						try {
							// Prints the body from character 1250 onward; for a shorter body
							// substring throws and only the nested stack trace is printed.
							System.out.println("JsonParserException<"+t.substring(1250, t.length())+">");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
						// A failure to parse into the task's class becomes a parser-error HTError
						// that carries the exception message.
						error = new HTError();
						error.errorCode = AppConstant.HTWebServiceConstant.HTWebServiceResponseStatus.HTWebServiceResponseStatusParserError;		
						error.message = ""+e.getLocalizedMessage();
					}
					
				}else {
					error = new HTError();
					error.errorCode = AppConstant.HTWebServiceConstant.HTWebServiceResponseStatus.HTWebServiceResponseStatusServerDenied;
					if(baseEntity != null)
					error.message = baseEntity.message;
				}

			}
			
			//执行回调逻辑
			SZHHTTPRequestCallBack mCallBack=getClientCallBack();
			if (mCallBack != null) {
				// Exactly one of the two client methods runs per reply, and only when a callback
				// is set.
				if (error == null) {
					mCallBack.onRequestSuccessed(resultEntity);
				}else {
					mCallBack.onRequestFailure(error);
				}
			}
					
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			//网络请求失败
			SZHHTTPRequestCallBack mCallBack=getClientCallBack();
			if (mCallBack != null) {
				// Network failures pass null rather than an HTError, so onRequestFailure
				// implementations must accept a null argument.
				mCallBack.onRequestFailure(null);
			}
		}

		@Override
		public void onLoading(long count, long current) {
			
			super.onLoading(count, current);
		}

		@Override
		public void onStart() {
			// The timer starts when the request starts. After 30 s it cancels that request's handler,
			// unless a newer request has replaced it, whether or not the request has already finished.
			final HttpHandler<?> startedHandler = handler;
			super.onStart(); 
			
			//启动超时探测器，超出30秒即认为网络连接失败，并把加载旋涡去掉
			CountDownTimer countdown= new CountDownTimer(30000, 30000) {				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}				
				@Override
				public void onFinish() {
					if (handler == startedHandler) stopLoadingHttpOpreation();
				}
			};
			
			// This timer runs alongside the one each send method starts, so every request gets two
			// 30-second checks.
			countdown.start();
		}
		
	};
	/**
	 * 发送post类型http请求
	 * @return 请求句柄
	 */
	public HttpHandler<?> sendHTPostRequest(SZHTTPRequestTask task) {
		// onSuccess reads mPostTask later for ignore nodes and the serialize class, so a second
		// send before the first reply makes the first reply use the second task's settings.
		mPostTask = task;
		// getPostParams drops any old token and signs the current parameters on each call.
		AjaxParams params = mPostTask.getPostParams();
		mHttp = new FinalHttp();
		String method = params.urlParams.get("method");
		String server = Constants.SERVER_URL;
		// The "method" parameter is appended straight to SERVER_URL with no separator; if it is
		// absent, string concatenation appends the text "null".
		String url = server + method;
		
		handler =mHttp.post(url, params, mAjaxCallBack);
		final HttpHandler<?> sentHandler = handler;
		//启动超时探测器，超出30秒即认为网络连接失败，并把加载旋涡去掉
		CountDownTimer countdown= new CountDownTimer(30000, 30000) {				
			@Override
			public void onTick(long millisUntilFinished) {
				
			}				
			@Override
			public void onFinish() {
				// Cancels only if no newer send has replaced handler, and fires even when the
				// request has already finished.
				if (handler == sentHandler) stopLoadingHttpOpreation();
			}
		};
		
		countdown.start();
		
		

		return handler;
	}
	
	
	public HttpHandler<?>  sendHTPostRequest(SZHTTPRequestTask task,HashMap<String, String>cp) {
		mPostTask = task;
		AjaxParams params = mPostTask.getPostParams();
		
		Iterator<Map.Entry<String, String>> it = cp.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			// These entries are added after getPostParams has computed the token, so they are not
			// part of the signature.
			params.put(key, value);
		}
		mHttp = new FinalHttp();
		String method = params.urlParams.get("method");
		String server = Constants.SERVER_URL;
		String url = server + method;
		
		handler =mHttp.post(url, params, mAjaxCallBack);
		final HttpHandler<?> sentHandler = handler;
		//启动超时探测器，超出30秒即认为网络连接失败，并把加载旋涡去掉
		CountDownTimer countdown= new CountDownTimer(30000, 30000) {				
			@Override
			public void onTick(long millisUntilFinished) {
				
			}				
			@Override
			public void onFinish() {
				if (handler == sentHandler) stopLoadingHttpOpreation();
			}
		};
		
		countdown.start();
		
		
		
		return handler;
	}
	
	public void stopLoadingHttpOpreation(){
		// handler must be non-null, so this may only be called after a send.
		handler.cancel(true);
	    handler.stop();
	}
	
	}
