/*
 * Turns a File into a Uri that can be handed to other components: on Android N and later a content
 * Uri from FileProvider, on earlier versions a plain file Uri.
 */
package com.sellalia.shipper.assister.album.provider;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.sellalia.shipper.assister.album.global.AlbumAppGlobals;

import java.io.File;

public class FileProviderHelper {

    public static Uri getFormFileUri(File file) {
        Uri selectedUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectedUri = getFormFileUriByAndroidN(file);
        } else {
            selectedUri = getFormFileUriByNormal(file);
        }
        return selectedUri;
    }

    private static Uri getFormFileUriByAndroidN(File file) {
        String applicationId = AlbumAppGlobals.getContext().getApplicationInfo().packageName;
        // The authority is the app's package name plus a fixed suffix and must match a
        // FileProvider declared for the app, or getUriForFile throws IllegalArgumentException.
        String authority =  applicationId + ".com.blankj.utilcode.util.Utils.FileProvider4UtilCode";
        Log.d("getFormFile", "authority: "+ authority);
        return FileProvider.getUriForFile(AlbumAppGlobals.getContext(),
                authority, file);
    }

    private static Uri getFormFileUriByNormal(File file) {
        return Uri.fromFile(file);
    }
}
