/*
 * Receives the album folders once a media scan has finished.
 */
package com.sellalia.shipper.assister.album.media_reader.task;

import com.sellalia.shipper.assister.album.bean.AlbumFolder;

import java.util.Collection;

public interface Callback {
    void onScanCallback(Collection<AlbumFolder> albumFolders);
}
