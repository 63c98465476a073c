/*
 * Contract for readers that build AlbumFolder lists. scanMediaFile fills a bucket-name map and a
 * combined folder, getAllMediaFile wraps the result into a list, and withFunctionBean supplies
 * options.
 */
package com.sellalia.shipper.assister.album.media_reader;

import com.sellalia.shipper.assister.album.bean.AlbumFolder;
import com.sellalia.shipper.assister.album.bean.FunctionBean;

import java.util.List;
import java.util.Map;

public interface AlbumMediaReader {
    List<AlbumFolder> getAllMediaFile();

    void scanMediaFile(Map<String, AlbumFolder> mediaFiles, AlbumFolder albumFolders);

    AlbumMediaReader withFunctionBean(FunctionBean functionBean);
}
