/*
 * Media type keys. The image and video beans store the first two values.
 */
package com.sellalia.shipper.assister.album.constant;

/**
 * 媒体类型
 */
public class AlbumMedia {

    public static final String MEDIA_FOR_IMAGE = "image";
    public static final String MEDIA_FOR_VIDEO = "video";
    public static final String MEDIA_FOR_ALL = "all";
}
