package com.mall.szhfree.refactor.http;

import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;

/**
 * http请求回调接口，
 * 当http请求完成时会回调该接口，
 * 在回调方法实现逻辑
 */
public interface SZHHTTPRequestCallBack {
	
	/**
	 * 当Http请求成功时回调
	 * @param entity 解析后的实体
	 */
	void onRequestSuccessed(HTBaseEntity entity);

	
	/**
	 * http 请求失败回调    
	 * @param handleError 包含失败描述
	 */
	void onRequestFailure(HTError handleError);
}
