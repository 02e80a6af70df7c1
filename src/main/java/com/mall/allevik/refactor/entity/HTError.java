package com.mall.allevik.refactor.entity;

import com.mall.allevik.util.AppConstant;

/**
 * errorCode and errorMessage both hold the status enum type, not text.
 */
public class HTError extends HTBaseEntity {
	/** Error错误代号 **/
	public AppConstant.HTWebServiceConstant.HTWebServiceResponseStatus errorCode;
	/** error错误详细说明 **/
	public AppConstant.HTWebServiceConstant.HTWebServiceResponseStatus errorMessage;
}
