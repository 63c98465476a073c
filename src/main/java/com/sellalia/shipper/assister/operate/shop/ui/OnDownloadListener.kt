/*
 * Callback for DownloadUtil outcomes; a success may carry a null file.
 */
package com.sellalia.shipper.assister.operate.shop.ui

import java.io.File

interface OnDownloadListener {
    fun onDownloading(progress: Int)
    fun onDownloadSuccess(file: File?)
    fun onDownloadFailed()
}
