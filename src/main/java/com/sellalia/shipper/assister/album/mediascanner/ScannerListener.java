/*
 * Receives one notice per scanned path with its Uri, then one for all.
 */
package com.sellalia.shipper.assister.album.mediascanner;

import android.net.Uri;

public interface ScannerListener {

    void allComplete(String[] paths);

    void oneComplete(String path, Uri uri);
}
