package com.sellalia.shipper.assister.album;

import com.sellalia.shipper.assister.album.bean.AlbumFile;
import com.sellalia.shipper.assister.album.impl.SingleImageAlbum;
import com.sellalia.shipper.assister.album.impl.VideoAlbum;

import java.util.List;

/**
 * Entrance AlbumFile.
 */
public class Album {

    /**
     * The holder class creates INSTANCE on the first getInstance call. Class initialization makes
     * that thread-safe without locking.
     */
    private static final class AlbumHolder {
        private static final Album INSTANCE = new Album();
    }

    public static Album getInstance() {
        return AlbumHolder.INSTANCE;
    }

    private Album() {
    }

    /**
     * Take a single photo.
     */
    public SingleImageAlbum singleImage() {
        // Every factory method returns a new builder, so no state is shared through the singleton.
        // The camera is off unless asked for.
        return new SingleImageAlbum(false);
    }

    /**
     * Take a single photo.
     */
    public SingleImageAlbum singleImage(boolean isUseCamera) {
        return new SingleImageAlbum(isUseCamera);
    }

    /**
     * Choose multiple photos.
     */
    public SingleImageAlbum multipleImageAlbum() {
        return new SingleImageAlbum(true);
    }

    /**
     * Choose multiple photos.
     */
    public SingleImageAlbum multipleImageAlbum(boolean isUseCamera) {
        return new SingleImageAlbum(isUseCamera);
    }
    /**
     * Choose One Video to play.
     */
    public VideoAlbum singleVideo() {
        return new VideoAlbum(false);
    }

    /**
     * Choose Multiple Video Album to play.
     */
    public VideoAlbum multipleVideo() {
        return new VideoAlbum(true);
    }

    /**
     * on video loaded callback play.
     */
    public VideoAlbum onPlayVideo(List<AlbumFile> mAlbumFiles) {
        // Wraps a video list that has already been loaded, instead of taking a single or multiple
        // flag.
        return new VideoAlbum(mAlbumFiles);
    }

}
