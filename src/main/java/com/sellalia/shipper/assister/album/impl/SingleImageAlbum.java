/*
 * Image album source whose chainable setters write the selection limit and camera flag into its
 * FunctionImageBean. Its FragmentManager overload of execute has an empty body, so the panel is
 * started through the inherited ShipperFragment overload.
 */
package com.sellalia.shipper.assister.album.impl;

import androidx.fragment.app.FragmentManager;

import com.sellalia.shipper.assister.album.bean.FunctionImageBean;

public class SingleImageAlbum extends AnAlbumSource<FunctionImageBean> {

    public SingleImageAlbum(boolean useCamera) {
        this.functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }

    public SingleImageAlbum setMaxSelectCount(int count) {
        functionBean.setSelectCount(count);
        return this;
    }

    public SingleImageAlbum useCamera2() {
        super.useCamera();
        return this;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

    }
}
