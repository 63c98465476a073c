/*
 * Image album variant that replaces the bean built by SingleImageAlbum with a new
 * FunctionImageBean carrying the same camera flag.
 */
package com.sellalia.shipper.assister.album.impl;

import com.sellalia.shipper.assister.album.bean.FunctionImageBean;

public class MultipleImageAlbum extends SingleImageAlbum {

    public MultipleImageAlbum(boolean useCamera) {
        super(useCamera);
        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }
}
