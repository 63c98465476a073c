/*
 * Receives the list of AlbumFile items produced when an album operation succeeds.
 */
package com.sellalia.shipper.assister.album.interfaces;

import com.sellalia.shipper.assister.album.bean.AlbumFile;

import java.util.List;

public interface SuccessCallback {
    void onSuccess(List<AlbumFile> albumFiles);
}
