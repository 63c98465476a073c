/*
 * Chainable RecyclerViewHolder helpers. Each looks up an ImageView by id, passes a local path to
 * the ImageViewEx loaders and returns the same holder.
 */
package com.sellalia.shipper.assister.album.utils

import android.widget.ImageView
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder

fun RecyclerViewHolder?.setImageLocalUrl(viewId: Int, path: String?): RecyclerViewHolder? {
    // A null path becomes an empty string, which the loader ignores, so the view is left as it
    // was.
    val imageView = this?.getView(viewId) as ImageView?
    imageView?.localUrl(path ?:"")
    return this
}

fun RecyclerViewHolder?.setVideoLocalUrl(viewId: Int, path: String?): RecyclerViewHolder? {
    val imageView = this?.getView(viewId) as ImageView?
    imageView?.videoLocalUrl(path ?:"")
    return this
}
