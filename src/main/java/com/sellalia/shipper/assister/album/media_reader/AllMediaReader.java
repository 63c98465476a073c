/*
 * Builds one folder list holding both images and videos by running an image scan and then a video
 * scan into the same bucket map and combined folder. A bucket found in both scans keeps a single
 * folder holding files from each. Its own scanMediaFile and withFunctionBean do nothing, so no
 * video filters reach the VideoMediaReader it creates.
 */
package com.sellalia.shipper.assister.album.media_reader;

import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.album.bean.AlbumFolder;
import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMediaReader implements AlbumMediaReader {

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mediaFiles = new HashMap<>();
        AlbumFolder allAlbum = new AlbumFolder();
        allAlbum.setChecked(true);
        allAlbum.setName(AlbumAppGlobals.getContext().getString(R.string.shipper_album_all_images_videos));
        ImageMediaReader imageMediaReader = new ImageMediaReader();
        imageMediaReader.scanMediaFile(mediaFiles, allAlbum);
        VideoMediaReader videoMediaReader = new VideoMediaReader();
        videoMediaReader.scanMediaFile(mediaFiles, allAlbum);
        List<AlbumFolder> mediaFolders = new ArrayList<>();
        // Sorting runs after both scans, so images and videos are merged in AlbumFile's natural
        // order rather than grouped by kind. The combined folder comes first, followed by the
        // buckets in HashMap iteration order, which is unspecified.
        Collections.sort(allAlbum.getAlbumFiles());
        mediaFolders.add(allAlbum);
        for (Map.Entry<String, AlbumFolder> entry : mediaFiles.entrySet()) {
            AlbumFolder folder = entry.getValue();
            Collections.sort(folder.getAlbumFiles());
            mediaFolders.add(folder);
        }
        return mediaFolders;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mediaFiles, AlbumFolder albumFolders) {

    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        return this;
    }
}
