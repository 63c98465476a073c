/*
 * Contract for album sources: register success and failure callbacks fluently, then launch with a
 * FragmentManager. The callback setters return AnAlbumSource so calls can be chained.
 */
package com.sellalia.shipper.assister.album.interfaces;

import androidx.fragment.app.FragmentManager;

import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.impl.AnAlbumSource;

public interface AlbumSource<T extends FunctionBean> {
    void execute(FragmentManager fragmentManager);
    AnAlbumSource<T> onSuccess(SuccessCallback successCallback);
    AnAlbumSource<T> onFailed(FailedCallback failedCallback);
}
