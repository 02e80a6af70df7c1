/*
 * Wraps a single firstLetter string under data and carries nothing else.
 */
package com.mall.szhfree.refactor.entity;

public class TYHSaveNoteNameEntity extends HTBaseEntity {

    public TYHSaveNoteNameDataEntity data;

    public class TYHSaveNoteNameDataEntity extends HTBaseEntity {

        public String firstLetter;

    }
}
