/*
 * Extension functions that load a local file path into an ImageView through Coil's app-wide
 * ImageLoader and report the result to an optional ImgLoaderCallback. Both build the same request:
 * the File is the data, the view is the target, and only error and success are forwarded, while
 * start and cancel are ignored. Loading is queued, so the callback fires after the function has
 * returned.
 */
package com.sellalia.shipper.assister.album.utils

import android.util.Log
import android.widget.ImageView
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import com.sellalia.shipper.assister.funs.particle.ImgLoaderCallback
import java.io.File

// 单图片、视频
fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    // An empty path returns before logging or loading. No callback fires, and the view keeps what
    // it showed.
    if (url.isEmpty()) return

    Log.d("convertItem", "item.path " + url)
    // A null receiver also does nothing and fires no callback.
    if (this != null) {
        val file = File(url)
        val imageLoader: ImageLoader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(file)
            .target(this)
            .listener(object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest) {

                }

                override fun onCancel(request: ImageRequest) {

                }

                override fun onError(request: ImageRequest, throwable: Throwable) {
                    // The Throwable is reduced to a new Exception that carries only its message,
                    // so its type and stack trace do not reach the callback.
                    callback?.onError(Exception(throwable.message))
                }

                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                    callback?.onSuccess()
                }
            })
            .build()
        imageLoader.enqueue(request)
    }
}

/**
 * Builds the same request as localUrl, but without the debug log line.
 */
fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    if (this != null) {
        val file = File(url)
        val imageLoader: ImageLoader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(file)
            .target(this)
            .listener(object : ImageRequest.Listener{
                override fun onStart(request: ImageRequest) {

                }

                override fun onCancel(request: ImageRequest) {

                }

                override fun onError(request: ImageRequest, throwable: Throwable) {
                    callback?.onError(Exception(throwable.message))
                }

                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                    callback?.onSuccess()
                }
            })
            .build()
        imageLoader.enqueue(request)
    }
}
