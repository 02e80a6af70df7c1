package com.mall.allevik.http;

public interface HttpCallBackWithLocation<M> extends HttpCallBack<M> {

	void onStateChage(int code);
}
