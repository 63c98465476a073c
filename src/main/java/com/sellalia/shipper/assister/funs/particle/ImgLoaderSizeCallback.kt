/*
 * Callback that also receives the loaded drawable's size, which netSizeUrl sends.
 */
package com.sellalia.shipper.assister.funs.particle

import android.util.Size

interface ImgLoaderSizeCallback : ImgLoaderCallback {
    fun onSize(size: Size)
}
