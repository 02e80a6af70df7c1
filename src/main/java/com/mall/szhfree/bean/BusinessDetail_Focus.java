/*
 * Holds a focus image and derives size variants from pic_url by inserting a suffix before the
 * extension. As a SwitchImage it supplies the big variant and the title.
 */
package com.mall.szhfree.bean;

import com.mall.szhfree.bean.impl.SwitchImage;

public class BusinessDetail_Focus implements SwitchImage{
	
	public String pic_url,title;
	
	public int img_id;
	
	
    @Override
	public String getImageUrl() {
		return getImageUrlBig();
	}

	/**
	 * 0 picks small, 1 normal and 2 big; any other value falls back to big through getImageUrl.
	 */
	public String getImageUrl(int mImageSize) {
		
		switch (mImageSize) {
		case 0:
			return getImageUrlSmall();
		case 1:
			return getImageUrlNormal();
		case 2:
			return getImageUrlBig();
		default:
			return getImageUrl();
		}
	}
	
	
	@Override
	public String getImageTitle() {
		return title;
	}
	
	/** 小图 */
	public String getImageUrlSmall(){
		// pic_url must be non-null and contain a dot. "a/b.jpg" gives "a/b_s.jpg", and the big
		// variant gives "a/b_b.jpg" the same way.
		String ext = pic_url.substring(pic_url.lastIndexOf("."));
		return pic_url.replace(ext, "_s"+ext);
	}
	/** 中图 */
	public String getImageUrlNormal(){
		return pic_url;
	}
	/** 大图 */
	public String getImageUrlBig(){
		String ext = pic_url.substring(pic_url.lastIndexOf("."));
		return pic_url.replace(ext, "_b"+ext);
	}

}
