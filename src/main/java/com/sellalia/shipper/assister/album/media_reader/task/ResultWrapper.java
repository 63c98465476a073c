/*
 * Holds the folder list a MediaTask produces; callers fill and read the same mutable list, which
 * starts empty.
 */
package com.sellalia.shipper.assister.album.media_reader.task;

import com.sellalia.shipper.assister.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

public class ResultWrapper {
    private final List<AlbumFolder> mAlbumFolders = new ArrayList<>();

    public List<AlbumFolder> getAlbumFolders() {
        return mAlbumFolders;
    }
}
