/*
 * Scans device media off the main thread and hands the resulting album folders to a callback.
 * doInBackground picks a reader from the function bean's media type, reads the folders, and flags
 * files the bean lists as already checked. It then copies the folders into a ResultWrapper, and
 * onPostExecute passes that wrapper's list to the Callback. setCallback must be called before the
 * task finishes, otherwise the result is dropped.
 */
package com.sellalia.shipper.assister.album.media_reader.task;

import android.os.AsyncTask;

import com.sellalia.shipper.assister.album.bean.AlbumFile;
import com.sellalia.shipper.assister.album.bean.AlbumFolder;
import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.media_reader.AlbumMediaReader;
import com.sellalia.shipper.assister.album.media_reader.AllMediaReader;
import com.sellalia.shipper.assister.album.media_reader.ImageMediaReader;
import com.sellalia.shipper.assister.album.media_reader.VideoMediaReader;

import java.util.List;
import java.util.Set;

public class MediaTask  extends AsyncTask<Void, Void, ResultWrapper> {
    private Callback mCallback;
    private final FunctionBean functionBean;

    public MediaTask(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }
    @Override
    protected ResultWrapper doInBackground(Void... voids) {
        ResultWrapper wrapper = new ResultWrapper();
        // With no function bean the task still completes, delivering an empty folder list to the
        // callback.
        if (functionBean == null){
            return wrapper;
        }
        AlbumMediaReader mediaReader = null;
        String mediaType = functionBean.getMediaType();
        // Only "all", "video" and "image" select a reader; any other value leaves mediaReader null
        // and yields an empty result. Only the video reader is given the function bean.
        switch (mediaType){
            case "all":
                mediaReader = new AllMediaReader();
                break;
            case "video":
                mediaReader = new VideoMediaReader().withFunctionBean(functionBean);
                break;
            case "image":
                mediaReader = new ImageMediaReader();
                break;
        }
        if (mediaReader == null) {
            return wrapper;
        }
        List<AlbumFolder> albumFolders = mediaReader.getAllMediaFile();
        Set<AlbumFile> checkedFiles = functionBean.getCheckedFiles();
        // mark previously checked files in the first (all-media) folder
        List<AlbumFile> albumFiles = albumFolders.get(0).getAlbumFiles();
        // Every checked file is compared with every file in the folder using equals. Matching
        // files are set checked, and the rest keep whatever state the reader gave them.
        for (AlbumFile checkedFile : checkedFiles) {
            for (int i = 0; i < albumFiles.size(); i++) {
                AlbumFile albumFile = albumFiles.get(i);
                if (checkedFile.equals(albumFile)) {
                    albumFile.setChecked(true);
                }
            }
        }
        wrapper.getAlbumFolders().addAll(albumFolders);
        return wrapper;
    }

    @Override
    protected void onPostExecute(ResultWrapper resultWrapper) {
        super.onPostExecute(resultWrapper);
        if (mCallback != null){
            mCallback.onScanCallback(resultWrapper.getAlbumFolders());
        }
    }

    public MediaTask setCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }
}
