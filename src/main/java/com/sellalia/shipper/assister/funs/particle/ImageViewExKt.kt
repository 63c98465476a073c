/*
 * Loads remote images into ImageViews with Coil and keeps a drawable cache in ABuff, keyed by the
 * url string. Most loaders first show what ABuff holds for the url, or a transparent or
 * placeholder drawable on a miss. They then enqueue a Coil request whose custom Target writes each
 * successful result back into ABuff and onto the view. Callers learn the outcome through
 * ImgLoaderCallback, and netSizeUrl also reports the image size. A null ImageView or an empty url
 * skips the network request.
 */
package com.sellalia.shipper.assister.funs.particle

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Size
import android.widget.ImageView
import coil.imageLoader
import coil.request.ImageRequest
import coil.target.Target
import com.sellalia.shipper.assister.funs.particle.buff.ABuff
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Returns the cached drawable, or a fully transparent ColorDrawable(0) on a miss, so callers
 * always get a non-null value to show.
 */
fun getImageFromCache(url: String): Drawable {
    val imageFromCache = ABuff.get().getDrawable(url)
    return imageFromCache ?: ColorDrawable(0)
}

/**
 * Works like netUrl, but also passes the loaded drawable's minimum width and height to
 * callback.onSize before the view is updated; a drawable with no intrinsic size reports 0 for
 * both.
 */
fun ImageView?.netSizeUrl(url: String, callback: ImgLoaderSizeCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    onCacheImg(url)
    Log.d("convertItem", "item.path ${url}")
    this?.let { imageView ->
        imageView.setImageDrawable(getImageFromCache(url))
        // toHttpUrl throws IllegalArgumentException for a string that is not a valid http or https
        // url, so a malformed non-empty url fails here before any request is made.
        val httpUrl = url.toHttpUrl()
        val loader = imageView.context.imageLoader
        val builder = ImageRequest.Builder(imageView.context).data(httpUrl).target(imageView)
        // This target replaces the imageView target set just above, so Coil no longer sets the
        // view itself; onSuccess below caches the result and sets it by hand.
        builder.target(object : Target {
            override fun onError(error: Drawable?) {
                super.onError(error)
            }

            // onStart and onError only call the empty Target defaults, so while loading or after a
            // failure the view keeps the drawable taken from the cache.
            override fun onStart(placeholder: Drawable?) {
                super.onStart(placeholder)
            }

            override fun onSuccess(result: Drawable) {
                super.onSuccess(result)
                // Caching before display means a later call for the same url starts with this
                // image instead of a blank.
                onCacheImgV2(url, result)
                callback?.onSize(Size(result.minimumWidth, result.minimumHeight))
                imageView.setImageDrawable(result)
            }

        })
        // The listener reports the request outcome to the caller; only the throwable's message
        // reaches it, wrapped in a new Exception.
        builder.listener(
            onSuccess = { _, _ ->
                callback?.onSuccess()
            },
            onError = { _, throwable ->
                Log.d("netUrl", "netUrl: \n " + throwable.message)
                callback?.onError(Exception(throwable.message))
            },
        )
        loader.enqueue(builder.build())
    }
}

/**
 * Placeholder variant: an empty url shows placeHolder and returns without loading, and a null view
 * does nothing at all.
 */
fun ImageView?.netUrl(url: String, placeHolder: Int, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return this?.setImageResource(placeHolder) ?: Unit
    }
    onCacheImg(url)
    this?.let { imageView ->
        val imageFromCache = getImageFromCache(url)
        // A cache miss comes back as a ColorDrawable, so the placeholder is shown instead; a
        // cached ColorDrawable would be handled the same way.
        if (imageFromCache is ColorDrawable) {
            imageView.setImageResource(placeHolder)
        } else {
            imageView.setImageDrawable(imageFromCache)
        }
        val httpUrl = url.toHttpUrl()
        val loader = imageView.context.imageLoader
        val builder = ImageRequest.Builder(imageView.context).data(httpUrl).target(imageView)
        // Coil also receives the placeholder, but the custom target's onStart does not apply it,
        // so the setImageResource call above is what appears during loading.
        builder.placeholder(placeHolder)
        builder.target(object : Target {
            override fun onError(error: Drawable?) {
                super.onError(error)
            }

            override fun onStart(placeholder: Drawable?) {
                super.onStart(placeholder)
            }

            override fun onSuccess(result: Drawable) {
                super.onSuccess(result)
                onCacheImgV2(url, result)
                imageView.setImageDrawable(result)
            }

        })
        builder.listener(
            onSuccess = { _, _ ->
                callback?.onSuccess()
            },
            onError = { _, throwable ->
                callback?.onError(Exception(throwable.message))
            },
        )
        loader.enqueue(builder.build())
    }
}

/**
 * Same flow as netSizeUrl without size reporting: show the cached or transparent drawable, fetch,
 * then cache and show the result.
 */
fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    onCacheImg(url)
    Log.d("convertItem", "item.path ${url}")
    this?.let { imageView ->
        imageView.setImageDrawable(getImageFromCache(url))
        val httpUrl = url.toHttpUrl()
        val loader = imageView.context.imageLoader
        val builder = ImageRequest.Builder(imageView.context).data(httpUrl).target(imageView)
        builder.target(object : Target {
            override fun onError(error: Drawable?) {
                super.onError(error)
            }

            override fun onStart(placeholder: Drawable?) {
                super.onStart(placeholder)
            }

            override fun onSuccess(result: Drawable) {
                super.onSuccess(result)
                onCacheImgV2(url, result)
                imageView.setImageDrawable(result)
            }

        })
        builder.listener(
            onSuccess = { _, _ ->
                callback?.onSuccess()
            },
            onError = { _, throwable ->
                Log.d("netUrl", "netUrl: \n " + throwable.message)
                callback?.onError(Exception(throwable.message))
            },
        )
        loader.enqueue(builder.build())
    }
}

/**
 * Skips the cache read and the logging, so the view keeps its current drawable until the fetch
 * succeeds; the result is still written to ABuff.
 */
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    this?.let { imageView ->
        val httpUrl = url.toHttpUrl()
        val loader = imageView.context.imageLoader
        val builder = ImageRequest.Builder(imageView.context).data(httpUrl).target(imageView)
        builder.target(object : Target {
            override fun onError(error: Drawable?) {
                super.onError(error)
            }

            override fun onStart(placeholder: Drawable?) {
                super.onStart(placeholder)
            }

            override fun onSuccess(result: Drawable) {
                super.onSuccess(result)
                onCacheImgV2(url, result)
                imageView.setImageDrawable(result)
            }

        })
        builder.listener(
            onSuccess = { _, _ ->
                callback?.onSuccess()
            },
            onError = { _, throwable ->
                callback?.onError(Exception(throwable.message))
            },
        )
        loader.enqueue(builder.build())
    }
}

/**
 * Plain Coil load straight into the view, with no cache read or write, no placeholder and no
 * callback.
 */
fun ImageView?.netVideoUrl(url: String) {
    if (url.isEmpty()) {
        return
    }
    this?.let { imageView ->
        val httpUrl = url.toHttpUrl()
        val loader = imageView.context.imageLoader
        loader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(httpUrl)
                .target(imageView)
                .build()
        )
    }
}

fun onCacheImg(url: String) {
}

/**
 * Stores each successful result under the same url string that getImageFromCache reads.
 */
private fun onCacheImgV2(url: String, drawable: Drawable) {
    ABuff.get().put(url, drawable)
}
