/*
 * Inflates a list row layout once, stores itself in the row view's tag, and caches child view
 * lookups so an adapter's getView can reuse rows. The adapter passes its recycled convertView to
 * get: a null view creates a new holder, and any other view has its holder read back from the tag.
 * Each setter finds its child through getView's cache and returns the holder, so calls can be
 * chained. A child id that the row does not contain makes that setter do nothing.
 */
package com.sellalia.shipper.assister.funs.particle.listview_adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes

import com.sellalia.shipper.assister.funs.particle.ImgLoaderCallback
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.sellalia.shipper.assister.funs.particle.netUrlNor

class ListviewViewHolder(context: Context?, parent: ViewGroup?, layoutId: Int) {
    private val mViews = SparseArray<View>()
    val convertView: View

    init {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it, because the adapter returns the row itself.
        convertView = LayoutInflater.from(context)
            .inflate(layoutId, parent, false)
        // get reads this tag back unchecked, so any convertView handed to get must have been built
        // by this class, or the cast throws.
        convertView.tag = this
    }

    companion object {
        @JvmStatic
        fun get(
            context: Context?,
            convertView: View?,
            parent: ViewGroup?,
            layoutId: Int
        ): ListviewViewHolder {
            // A null convertView means the list has no recycled row to offer, so a fresh layout is
            // inflated.
            return if (convertView == null) {
                ListviewViewHolder(context, parent, layoutId)
            } else {
                (convertView.tag as ListviewViewHolder)
            }
        }
    }

    /**
     * Looks up a child once per id and then serves it from mViews; the cast is unchecked, so a
     * wrong T only fails as a ClassCastException where the result is used.
     */
    fun <T : View?> getView(viewId: Int): T? {
        var view = mViews[viewId]
        // A failed lookup is stored as null, so a missing id is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return (view as T)
    }

    fun setBgResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        getView<View>(viewId)?.setBackgroundResource(drawableId)
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ListviewViewHolder {
        getView<ImageView>(viewId)?.setImageBitmap(bitmap)
        return this
    }

    fun setImageByNorUrl(viewId: Int, url: String): ListviewViewHolder {
        getView<ImageView>(viewId)?.let {
            it.netUrlNor(url)
        }
        return this
    }

    fun setImageByUrl(
        viewId: Int,
        url: String?,
        @DrawableRes errorPlace: Int = 0
    ): ListviewViewHolder {
        // A null url is passed on as an empty string; on a load error the errorPlace drawable is
        // shown through setImageResource, and the default 0 means no fallback.
        getView<ImageView>(viewId)?.netUrl(url ?: "", object : ImgLoaderCallback {
            override fun onError(e: Exception?) {
                if (errorPlace != 0) {
                    setImageResource(viewId, errorPlace)
                }
            }

            override fun onSuccess() {
            }
        })
        return this
    }


    fun setImageResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        getView<ImageView>(viewId)?.setImageResource(drawableId)
        return this
    }

    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        getView<TextView>(viewId)?.text = text
        return this
    }

    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        getView<TextView>(viewId)?.text = text
        return this
    }

    fun setTextColor(viewId: Int, mTextColor: Int): ListviewViewHolder {
        getView<TextView>(viewId)?.setTextColor(mTextColor)
        return this
    }

    fun setViewOnClick(viewId: Int, mOnClick: View.OnClickListener): ListviewViewHolder {
        getView<View>(viewId)?.setOnClickListener(mOnClick)
        return this
    }

    fun setViewSelected(viewId: Int, flag: Boolean): ListviewViewHolder {
        getView<View>(viewId)?.isSelected = flag
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        // False maps to GONE rather than INVISIBLE, so the hidden view also gives up its space in
        // the layout.
        getView<View>(viewId)?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return this
    }


}
