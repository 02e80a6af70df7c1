/*
 * Asks the "app.user.sendcode" endpoint to send a verification code to a mobile number, and
 * reports the outcome to an OnCallBack as a success flag and a message. Both constructors set up
 * the inherited client the same way. A negative type also installs a callback that reads an
 * HTBaseEntity. sendPostRequest(String) adds the mobile number and a ckuser flag that depends on
 * the type, then sends.
 */
package com.allevik.httphanlder;

import android.content.Context;
import android.util.Log;

import com.leju.library.util.Logger;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.refactor.entity.HTBaseEntity;

public class VerificationcodeHanlder extends HttpClent<String> implements
		HttpCallBack<String> {
	/**
	 * Gets every outcome, but is assigned only at the end of each constructor and is used with no
	 * null check, so it must be non-null.
	 */
	OnCallBack onCallBack = null;

	/**
	 * 验证码
	 * 
	 * @param mContext
	 * @param onCallBack
	 */
	public VerificationcodeHanlder(Context mContext, OnCallBack onCallBack) {
		super(mContext);
		setGenericClass(Integer.class);
		setHttpCallBack(this);
		setMode(0);
		setUrlPath("app.user.sendcode");
		addNode("code", Integer.class);
		setLogTag("leju");
		// The field initializer has already set type to -999 at this point, so this branch always
		// runs in this constructor.
		if (getType() < 0) {
			setClsType(HTBaseEntity.class);
			setCusCallback(new HttpCallBack<String>() {

				@Override
				public void onSuccess(String response, Object data,
						Object... objects) {
					HTBaseEntity entity = (HTBaseEntity) data;
					// A positive result means success with an empty message. Zero or below passes
					// on the server's message, so result 0 gives onResult(false, entity.message).
					if (entity.result > 0) {
						VerificationcodeHanlder.this.onCallBack.onResult(true, "");
					} else {
						VerificationcodeHanlder.this.onCallBack.onResult(false, entity.message);
					}
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					VerificationcodeHanlder.this.onCallBack.onResult(false, failureInfo);
				}

			});
		}
		this.onCallBack = onCallBack;
	}

	/**
	 * 验证码
	 * 
	 * @param mContext
	 * @param onCallBack
	 * @param type
	 */
	public VerificationcodeHanlder(Context mContext, OnCallBack onCallBack,
			int type) {
		super(mContext);
		setGenericClass(Integer.class);
		setHttpCallBack(this);
		setMode(0);
		setUrlPath("app.user.sendcode");
		addNode("code", Integer.class);
		setLogTag("leju");
		// The type is set before this check, so a type of 0 or more skips the HTBaseEntity
		// callback. Results then go to this class's own onSuccess and onFailure.
		this.setType(type);
		if (getType() < 0) {
			setClsType(HTBaseEntity.class);
			setCusCallback(new HttpCallBack<String>() {

				@Override
				public void onSuccess(String response, Object data,
						Object... objects) {
					HTBaseEntity entity = (HTBaseEntity) data;
					if (entity.result > 0) {
						VerificationcodeHanlder.this.onCallBack.onResult(true, "");
					} else {
						VerificationcodeHanlder.this.onCallBack.onResult(false, entity.message);
					}
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					VerificationcodeHanlder.this.onCallBack.onResult(false, failureInfo);
				}

			});
		}
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		void onResult(boolean isSuccess, String msg);
	}

	public int type = -999;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void sendPostRequest(String mobile) {
		addParam("mobile", mobile);
		// The default type of -999 sends ckuser "1"; a type of 2 sends "0".
		if (getType() < 0) {
			addParam("ckuser", "1");
		} else {
			addParam("ckuser", "0");
		}
		sendPostRequest();
	}

	@Override
	public void parseCoreJson(Object obj) {
		try {
			// Parse errors are printed and passed on to the caller's callback.
			super.parseCoreJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
			onCallBack.onResult(false, e.getMessage());
		}
	}

	@Override
	public void onSuccess(String response, Object data, Object... objects) {
		// Unlike the HTBaseEntity callback, this passes the raw response text as the message.
		onCallBack.onResult(true, response);
		Logger.e("验证码：     ");
		Log.i("VerificationcodeHanlder", "验证码：     ");
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		if (failureInfo != null)
			Logger.e(failureInfo);
		onCallBack.onResult(false, failureInfo);
	}

	@Override
	public void onFinish() {
	}
}
