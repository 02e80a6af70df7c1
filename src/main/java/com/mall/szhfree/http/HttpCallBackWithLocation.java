/*
 * Adds a state-change hook to the request callbacks, which the located client invokes just before
 * it sends.
 */
package com.mall.szhfree.http;

public interface HttpCallBackWithLocation<M> extends HttpCallBack<M> {

	void onStateChage(int code);
}
