/*
 * Declares two constant values, with no fields or behaviour attached.
 */
package com.mall.szhfree.refactor.enums;

public enum TYHCategoryBtnInfoType {

    TYHCategoryBtnInfoTypeCate,
    TYHCategoryBtnInfoTypeCateQuick,

}
