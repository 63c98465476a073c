/*
 * Base for album sources. Subclasses create a FunctionBean holding the options, and the fluent
 * useCamera, onSuccess and onFailed calls copy flags and callbacks into it. execute then hands
 * that bean to a new AlbumPanel pushed onto the given ShipperFragment. One panel is tracked at a
 * time, and onDismiss clears it.
 */
package com.sellalia.shipper.assister.album.impl;

import android.content.DialogInterface;

import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.interfaces.AlbumSource;
import com.sellalia.shipper.assister.album.interfaces.FailedCallback;
import com.sellalia.shipper.assister.album.interfaces.SuccessCallback;
import com.sellalia.shipper.assister.album.ui.AlbumPanel;
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment;

public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {
    /**
     * Configuration shared with the panel; each setter below does nothing while this is null.
     */
    protected T functionBean;
    protected AlbumPanel albumUIPresent = null;

    public void execute(ShipperFragment shipperFragment) {
        // Finishes the panel from any earlier execute before starting a new one, so at most one
        // tracked panel is live.
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        albumUIPresent = AlbumPanel.newInstance();
        albumUIPresent.setFunctionBean(functionBean);
        shipperFragment.start(albumUIPresent);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the reference is dropped; the bean and its callbacks stay set for a later execute.
        albumUIPresent = null;
    }

    public void useCamera() {
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback successCallback) {
        if (functionBean != null) {
            functionBean.setSuccessCallback(successCallback);
        }
        return this;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback failedCallback) {
        if (functionBean != null) {
            functionBean.setFailedCallback(failedCallback);
        }
        return this;
    }
}
