/*
 * Serializable share payload with a title, description, title link, picture URL and local image
 * path.
 */
package com.mall.szhfree.bean;

import java.io.Serializable;

public class ShareMessage implements Serializable {
    public String title, description, titleUrl, picurl, imagePath;
}
