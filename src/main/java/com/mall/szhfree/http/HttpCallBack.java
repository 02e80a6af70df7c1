/*
 * Callbacks a request reports to: parsed success, failure with a message, and completion.
 */
package com.mall.szhfree.http;

public interface HttpCallBack<M> {

	public void onSuccess(M obj, Object bean, Object... obs);

	public void onFailure(Throwable t, String strMsg);

	public void onFinish();

}
