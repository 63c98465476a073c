/*
 * Album options preset for images: the constructor sets the inherited media type to image.
 */
package com.sellalia.shipper.assister.album.bean;

import com.sellalia.shipper.assister.album.constant.AlbumMedia;

/**
 * 图片功能类
 */
public class FunctionImageBean extends FunctionBean {
    public FunctionImageBean(){
        this.MediaType= AlbumMedia.MEDIA_FOR_IMAGE;
    }
}
