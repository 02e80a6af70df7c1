package com.mall.szhfree.refactor.http;

/**
 * http请求接口
 * @param task 发送请求的任务
 */
public interface SZHHTTPReqeustImpl {
	/**
	 * Implementations send the given task and report the outcome as a boolean.
	 */
	boolean sendRequest(SZHTTPRequestTask task);
}
