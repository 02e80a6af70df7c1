/*
 * Error response whose code and message are both HTWebServiceResponseStatus values, added to the
 * base result fields.
 */
package com.mall.szhfree.refactor.entity;

import com.mall.szhfree.util.AppConstant;

public class HTError extends HTBaseEntity {
	/** Error错误代号 **/
	public AppConstant.HTWebServiceConstant.HTWebServiceResponseStatus errorCode;
	/** error错误详细说明 **/
	public AppConstant.HTWebServiceConstant.HTWebServiceResponseStatus errorMessage;
}
