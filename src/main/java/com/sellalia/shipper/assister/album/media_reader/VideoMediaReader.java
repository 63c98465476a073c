/*
 * Reads every video row from the external MediaStore video table, builds an AlbumFile for each row
 * including its duration, and groups the files by bucket name the same way the image reader does.
 * When withFunctionBean has supplied a FunctionVideoBean, its size, MIME type and duration filters
 * mark matching files disabled. Unless filter visibility is on, those files are also dropped.
 * getAllMediaFile runs one scan, sorts every folder and returns the combined "all videos" folder
 * first.
 */
package com.sellalia.shipper.assister.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;

import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.album.bean.AlbumFile;
import com.sellalia.shipper.assister.album.bean.AlbumFolder;
import com.sellalia.shipper.assister.album.bean.Filter;
import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.bean.FunctionVideoBean;
import com.sellalia.shipper.assister.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMediaReader implements AlbumMediaReader {

    /**
     * Read by index in scanMediaFile, 0 to 7 in this order, with DURATION as the extra eighth
     * column. Keep this array and the getString, getLong and getFloat indices in step.
     */
    private static final String[] VIDEOS = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
    };

    /**
     * Set only by withFunctionBean. While it is null no filter runs and every row is kept.
     */
    private FunctionVideoBean mVideoBean;

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mediaFiles = new HashMap<>();
        AlbumFolder allAlbum = new AlbumFolder();
        allAlbum.setChecked(true);
        allAlbum.setName(AlbumAppGlobals.getContext().getString(R.string.shipper_album_all_videos));
        scanMediaFile(mediaFiles, allAlbum);
        List<AlbumFolder> mediaFolders = new ArrayList<>();
        Collections.sort(allAlbum.getAlbumFiles());
        mediaFolders.add(allAlbum);
        // Bucket folders follow HashMap iteration order, which is unspecified.
        for (Map.Entry<String, AlbumFolder> entry : mediaFiles.entrySet()) {
            AlbumFolder folder = entry.getValue();
            Collections.sort(folder.getAlbumFiles());
            mediaFolders.add(folder);
        }
        return mediaFolders;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mediaFiles, AlbumFolder albumFolders) {
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEOS,
                null,
                null,
                null);
        // Without a cursor the scan adds nothing and returns quietly.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            // Reset for each row. It becomes true when any filter matches while visibility is off.
            boolean isFilterData = false;
            String videoPath = cursor.getString(0);
            String bucketDisplayName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long videoSize = cursor.getLong(6);
            long duration = cursor.getLong(7);

            AlbumFile albumFile = new AlbumFile();
            albumFile.setMediaType(AlbumFile.TYPE_VIDEO);
            albumFile.setPath(videoPath);
            albumFile.setBucketName(bucketDisplayName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(videoSize);
            albumFile.setDuration(duration);

            // Matching files are disabled; unless filterVisibility is set they are also left out.
            if (this.mVideoBean != null) {
                Filter<Long> videoSizeFilter = this.mVideoBean.getVideoSizeFilter();
                boolean filterVisibility = this.mVideoBean.getFilterVisibility();
                // A filter returning true means the file matches. Example: the size filter matches
                // a video and filterVisibility is false, so the row is skipped; with visibility
                // true the video stays listed but is disabled. The three filters are checked
                // independently, so one match or several give the same outcome.
                if (videoSizeFilter != null && videoSizeFilter.filter(videoSize)) {
                    if (!filterVisibility) {
                        isFilterData = true;
                    }
                    albumFile.setDisable(true);
                }
                Filter<String> videoTypeFilter = this.mVideoBean.getVideoTypeFilter();
                if (videoTypeFilter != null && videoTypeFilter.filter(mimeType)) {
                    if (!filterVisibility) {
                        isFilterData = true;
                    }
                    albumFile.setDisable(true);
                }
                Filter<Long> videoDurationFilter = this.mVideoBean.getVideoDurationFilter();
                if (videoDurationFilter != null && videoDurationFilter.filter(duration)) {
                    if (!filterVisibility) {
                        isFilterData = true;
                    }
                    albumFile.setDisable(true);
                }
            }
            // Skipped rows reach neither the combined folder nor any bucket folder, so a bucket
            // whose videos are all filtered out never appears in the map.
            if (isFilterData) continue;
            albumFolders.addAlbumFile(albumFile);
            // Look-up-or-create keeps one folder per bucket name across rows, and across readers
            // when the map is shared.
            AlbumFolder mediaFolder = mediaFiles.get(bucketDisplayName);
            if (mediaFolder != null) {
                mediaFolder.addAlbumFile(albumFile);
            } else {
                mediaFolder = new AlbumFolder();
                mediaFolder.setName(bucketDisplayName);
                mediaFolder.addAlbumFile(albumFile);
                mediaFiles.put(bucketDisplayName, mediaFolder);
            }
        }
        cursor.close();
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // The cast throws ClassCastException for any FunctionBean that is not a FunctionVideoBean;
        // passing null clears the filters.
        this.mVideoBean = (FunctionVideoBean) functionBean;
        return this;
    }
}
