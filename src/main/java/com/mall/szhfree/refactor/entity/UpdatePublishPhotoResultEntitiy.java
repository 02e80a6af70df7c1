/*
 * Wraps the result of a photo upload: data holds a single pic string.
 */
package com.mall.szhfree.refactor.entity;

/**
 * 上传图片Entity
 */
public class UpdatePublishPhotoResultEntitiy extends HTBaseEntity {

    public UpdatePublishPhotoResultDataEntitiy data;

    public class UpdatePublishPhotoResultDataEntitiy extends HTBaseEntity {
        public String pic;
    }
}
