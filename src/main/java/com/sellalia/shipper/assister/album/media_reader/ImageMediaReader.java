/*
 * Reads every image row from the external MediaStore images table and groups the results into
 * folders. scanMediaFile adds each image both to a combined folder supplied by the caller and to a
 * per-bucket folder kept in a map keyed by bucket display name. getAllMediaFile runs that scan,
 * sorts each folder, and returns the combined folder followed by the bucket folders.
 * AllMediaReader reuses the same scan with a shared map.
 */
package com.sellalia.shipper.assister.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.album.bean.AlbumFile;
import com.sellalia.shipper.assister.album.bean.AlbumFolder;
import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageMediaReader implements AlbumMediaReader {

    private static final String TAG = "ImageMediaReader";

    /**
     * Columns are read by position in scanMediaFile: 0 path, 1 bucket name, 2 MIME type, 3 date
     * added, 4 latitude, 5 longitude, 6 size. Reordering entries here breaks those reads.
     */
    private static final String[] IMAGES = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.SIZE


    };

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mediaFiles = new HashMap<>();
        AlbumFolder allAlbum = new AlbumFolder();
        // Only the combined folder is marked checked; bucket folders keep AlbumFolder's default.
        allAlbum.setChecked(true);
        allAlbum.setName(AlbumAppGlobals.getContext().getString(R.string.shipper_album_all_images));
        scanMediaFile(mediaFiles, allAlbum);
        List<AlbumFolder> mediaFolders = new ArrayList<>();
        Collections.sort(allAlbum.getAlbumFiles());
        mediaFolders.add(allAlbum);
        // Buckets follow HashMap iteration order, so their position in the returned list is
        // unspecified.
        for (Map.Entry<String, AlbumFolder> entry : mediaFiles.entrySet()) {
            AlbumFolder folder = entry.getValue();
            Collections.sort(folder.getAlbumFiles());
            mediaFolders.add(folder);
        }
        return mediaFolders;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mediaFiles, AlbumFolder albumFolders) {
        // The query passes no selection, arguments or sort order, so every image row is returned
        // and ordering comes only from the later sorts.
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGES,
                null,
                null,
                null);
        // A null cursor leaves both the map and the combined folder unchanged.
        if(cursor == null){
            Log.d(TAG, "scanMediaFile: cursor == null"+ (cursor == null));
            return;
        }
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(0);
            String bucketDisplayName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long imageSize = cursor.getLong(6);
            AlbumFile albumFile = new AlbumFile();
            albumFile.setMediaType(AlbumFile.TYPE_IMAGE);
            albumFile.setPath(imagePath);
            albumFile.setBucketName(bucketDisplayName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(imageSize);

            albumFolders.addAlbumFile(albumFile);
            // Example: three images in bucket "Camera" and one in "Download" give the combined
            // folder four files and the map two entries, holding three files and one file. A null
            // bucket name is a valid HashMap key, so such images share one folder named null.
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
        return this;
    }
}
