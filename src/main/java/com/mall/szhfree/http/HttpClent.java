/*
 * Turns a raw response body into typed results, hands them to a callback, and presets the shared
 * request parameters. The base class's network callback passes every non-empty body to success,
 * which takes one of two paths. When a custom callback is set, Gson maps the whole body to the
 * class given by setClsType. Otherwise the body is read as a JSON envelope whose status, message
 * and data node names are configurable fields, and the data goes either to the single genericClass
 * or, when addNode was used, to one object per registered key in insertion order. The constructors
 * run init, which must build the parameters before the method name is written into them.
 */
package com.mall.szhfree.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.leju.library.LibJsonParse;
import com.leju.library.http.AjaxParams;
import com.leju.library.reflect.ReflectUtils;
import com.leju.library.util.Logger;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Constants;
import com.mall.szhfree.http.impl.HttpClientImp;
import com.mall.szhfree.refactor.entity.HTBaseEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClent<M> extends HttpClientImp<M> {

	Class<?> genericClass;
	public static final int MODE_NO_DATANODE = 0;
	public static final int MODE_HAS_DATANODE = 1;
	/**
	 * MODE_HAS_DATANODE parses the data node; MODE_NO_DATANODE returns the message node's value as
	 * the result.
	 */
	private int mode = MODE_HAS_DATANODE;

	/**
	 * Data-node keys mapped to their target classes; the LinkedHashMap keeps the order addNode
	 * used, and that order decides which object becomes the first callback argument.
	 */
	LinkedHashMap<String, Class<?>> classMap = null;
	public String rootNode = "result";
	public String messageNode = "message";
	public String dataNode = "data";
	public int successCode = 1;

	protected Context mContext = null;

	Class<?>[] classes = null;

	public HttpClent() {
		super();
	}

	public HttpClent(Context context) {
		super();
		// genericClass is still null at this point, so setGenericClass ignores it and no result
		// class is set.
		init(context, null, genericClass, null);
	}

	public HttpClent(Context context, HttpCallBack<M> callBack,
			Class<?> genericClass) {
		super();
		init(context, callBack, genericClass, null);
	}

	public HttpClent(Context context, HttpCallBack<M> callBack,
			Class<?> genericClass, String methodname) {
		super();
		init(context, callBack, genericClass, methodname);
	}

	public HttpClent(Context context, Class<?> genericClass) {
		super();
		init(context, null, genericClass, null);
	}

	private void init(Context context, HttpCallBack<M> callBack,
			Class<?> genericClass, String methodname) {
		this.mContext = context;
		// Must come first: setUrlPath writes the method name into mParams, which creatParams
		// creates.
		creatParams();
		this.callBack = callBack;
		setGenericClass(genericClass);
		setUrlPath(methodname);
		setUrlServer(Constants.SERVER_URL);
	}

	public void addNode(String key, Class<?> cs) {
		if (classMap == null) {
			classMap = new LinkedHashMap<String, Class<?>>();
		}
		classMap.put(key, cs);
	}

	@Override
	public void success(String result) {
		// Completion is reported before the body is parsed, so onFinish comes ahead of onSuccess
		// or onFailure; only one callback gets it, and the main one takes precedence.
		if (callBack != null) {
			callBack.onFinish();
		} else if (getCusCallback() != null) {
			getCusCallback().onFinish();
		}
		try {
			if (getCusCallback() != null) {
				try {
					Class<?> cc = this.getClsType();
					Gson gson = new GsonBuilder().create();
					// Any Gson or cast error drops into the catch below and reaches onFailure with
					// an empty message.
					Object object = gson.fromJson(result, cc);
					if (object instanceof HTBaseEntity) {
						// 保存unparsed的原始数据
						HTBaseEntity mbase = (HTBaseEntity) object;
						mbase.responseJsonString = result;
					}
					getCusCallback().onSuccess(null, object, "", "", "");
				} catch (Exception e1) {
					getCusCallback().onFailure(e1, "");
					try {
						result.substring(2455, result.length());
						System.out.println();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				JSONObject jObject = new JSONObject(result);
				if (jObject != null && jObject.has(rootNode)) {
					// Success needs the status node to equal successCode as an int; e.g.
					// {"result":1,"data":{...}} goes on to parse data, while
					// {"result":0,"message":"..."} reports that message as a failure.
					if (jObject.optInt(rootNode) == successCode) {
						if (mode == MODE_NO_DATANODE) {
							callBack.onSuccess((M) jObject.opt(messageNode), null);
						} else {
							try {
								parseCoreJson(jObject.opt(dataNode));
							} catch (Exception e) {
								Logger.d("parseCoreJson:" + e.toString());
								callBack.onFailure(null, "数据解析错误");
							}
						}
					} else {
						callBack.onFailure(null, jObject.optString(messageNode));
					}
				} else {
					callBack.onFailure(null, "数据格式错误");
				}
			}
		} catch (JSONException e) {
			callBack.onFailure(null, "数据解析错误");
		}
	}

	/**
	 * A null data node returns without calling any callback. With registered nodes, each key is
	 * read from the data object in order: present values are parsed or taken as is, missing
	 * primitive-like types are built from the string "1" through their String constructor, and
	 * other missing types come from their no-arg constructor. The first object becomes the result
	 * and the rest are passed as extras; e.g. nodes list then total, with only list present, give
	 * result = the parsed list and extras = [the value built from "1"]. Without nodes the whole
	 * node is parsed to genericClass.
	 */
	public void parseCoreJson(Object jobj) throws Exception {
		if (jobj == null) {
			return;
		}
		if (classMap != null && classMap.size() > 0) {
			Iterator<?> it = classMap.keySet().iterator();
			ArrayList<Object> oList = new ArrayList<Object>();
			while (it.hasNext()) {
				String key = (String) it.next();
				Class<?> sClass = classMap.get(key);
				boolean isPrimitive = ReflectUtils.isPrimitive(sClass);
				// The cast fails if data is not a JSON object; success catches that and reports a
				// parse error.
				boolean has = ((JSONObject) jobj).has(key);
				if (isPrimitive) {
					if (has) {
						oList.add(((JSONObject) jobj).opt(key));
					} else {
						Constructor<?> cs = sClass
								.getConstructor(String.class);
						oList.add(cs.newInstance("1"));
					}
					continue;
				}
				if (has) {
					Object obj = parseJson(((JSONObject) jobj).opt(key),
							classMap.get(key));
					oList.add(obj);
				} else {
					oList.add(sClass.newInstance());
				}
			}
			callBack.onSuccess((M) oList.get(0), null, oList.subList(1,
					oList.size()).toArray());
		} else {
			Object bean = parseJson(jobj, genericClass);
			callBack.onSuccess((M) bean, null);
		}
	}

	/**
	 * A JSON object gives one bean, an array gives the library's list of beans, and any other
	 * value gives null.
	 */
	protected Object parseJson(Object obj, Class<?> cls) {
		Object bean = null;
		if (obj instanceof JSONObject) {
			bean = LibJsonParse.getBean(cls, (JSONObject) obj);
		} else if (obj instanceof JSONArray) {
			bean = LibJsonParse.getBeans(cls, (JSONArray) obj);
		}
		return bean;
	}

	/**
	 * Null is ignored, so an earlier class is kept.
	 */
	public void setGenericClass(Class<?> genericClass) {
		if (genericClass != null) {
			this.genericClass = genericClass;
		}
	}

	public Class<?> getGenericClass() {
		// Reads the type argument a subclass gave HttpClent, e.g. new HttpClent<Foo>(){} yields
		// Foo; a plain instance has no parameterized superclass and gets null. The genericClass
		// field is not consulted.
		Type superType = getClass().getGenericSuperclass();
		if (superType instanceof ParameterizedType) {
			ParameterizedType pp = (ParameterizedType) superType;
			return (Class<?>) pp.getActualTypeArguments()[0];
		}
		return null;
	}

	public String getRootNode() {
		return rootNode;
	}

	public void setRootNode(String rootNode) {
		this.rootNode = rootNode;
	}

	public void creatParams() {
		// Each call replaces the whole parameter set, discarding any earlier method name, token or
		// added parameters.
		mParams = new AjaxParams();
		mParams.put("app_key", "1");
		// user_id is sent empty when AppContext.user is null; site is added only when a current
		// city is set.
		mParams.put("user_id", AppContext.user == null ? "" : AppContext.user.user_id);
		mParams.put("plat", String.valueOf(2));
		if (AppContext.mCurrCity!=null) {
			mParams.put("site", AppContext.mCurrCity.code);
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

}
