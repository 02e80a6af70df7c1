/*
 * One category button: its type, an int srcPath, a label and an action string.
 */
package com.mall.szhfree.refactor.entity;

import com.mall.szhfree.refactor.enums.TYHCategoryBtnInfoType;

public class TYHCategoryBtnInfo extends HTBaseEntity {
	public TYHCategoryBtnInfoType type;
	public int srcPath;
	public String label;
	public String action;

}
