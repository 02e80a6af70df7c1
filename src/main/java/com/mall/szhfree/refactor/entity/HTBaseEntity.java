package com.mall.szhfree.refactor.entity;

import java.io.Serializable;

/**
 * ClassName: HTBaseEntity<br/>
 * Description: HT项目BaseEntity<br/>
 */
public class HTBaseEntity implements Serializable {
	/** 请求结果 **/
	public Integer result;
	/** message提示信息（ie.）错误提示**/
	public String message;
	/** Http返回的Json字符串**/
	public String responseJsonString;
}
