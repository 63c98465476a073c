/*
 * Operations an album screen offers: closing itself, handling back, and returning its
 * FunctionBean.
 */
package com.sellalia.shipper.assister.album.interfaces;

import com.sellalia.shipper.assister.album.bean.FunctionBean;

public interface AlbumPanelNode {
    void finish();

    FunctionBean getFunctionBean();

    void onBackPressed();
}
