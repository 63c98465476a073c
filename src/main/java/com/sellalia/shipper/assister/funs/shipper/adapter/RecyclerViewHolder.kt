/*
 * View holder on BaseViewHolder whose setters each fetch a child view by id through getView and
 * return this, so calls chain. The text overloads differ: String values request a layout,
 * SpannableString switches the TextView to a software layer first, and HTML is parsed according to
 * the API level. Image and video setters turn a null url into an empty string before handing it to
 * the particle loading extensions.
 */
package com.sellalia.shipper.assister.funs.shipper.adapter

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalia.shipper.assister.funs.particle.ImgLoaderSizeCallback
import com.sellalia.shipper.assister.funs.particle.JssSpannableString
import com.sellalia.shipper.assister.funs.particle.netSizeUrl
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.sellalia.shipper.assister.funs.particle.netUrlNor
import com.sellalia.shipper.assister.funs.particle.netVideoUrl
import com.sellalia.shipper.assister.funs.particle.safeRequestLayout

class RecyclerViewHolder(view: View) : BaseViewHolder(view) {
    override fun setText(viewId: Int, value: CharSequence?): RecyclerViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setCheckBoxChecked(viewId: Int,isChecked: Boolean): RecyclerViewHolder {
        getView<CheckBox>(viewId).isChecked = isChecked
        return this
    }

    /**
     * Kotlin picks this more specific overload for String arguments over the CharSequence
     * override, so plain strings always trigger requestLayout.
     */
    fun setText(viewId: Int, value: String?): RecyclerViewHolder {
        getView<TextView>(viewId).run {
            text = value
            requestLayout()
        }
        return this
    }

    fun setText(viewId: Int, value: JssSpannableString?): RecyclerViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setText(viewId: Int, value: SpannableString?): RecyclerViewHolder {
        getView<TextView>(viewId).run {
            // The software layer type stays on the TextView after this holder is rebound,
            // affecting later text set on the same recycled view.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            text = value
        }
        return this
    }

    override fun setText(viewId: Int, strId: Int): RecyclerViewHolder {
        getView<TextView>(viewId).setText(strId)
        return this
    }

    fun setHtmlText(viewId: Int, value: String?): RecyclerViewHolder {
        // API 24 and above use the flags overload with legacy mode; a null value renders as empty
        // text.
        getView<TextView>(viewId).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(value?: "", Html.FROM_HTML_MODE_LEGACY, null, null)
        else Html.fromHtml(value ?: "")
        return this
    }

    fun setTextGravity(viewId: Int,gravity: Int): RecyclerViewHolder {
        getView<TextView>(viewId).gravity = gravity
        return this
    }

    fun setViewVisible(viewId: Int, visible: Boolean): RecyclerViewHolder {
        // GONE removes the view from layout, while the variant below uses INVISIBLE so the space
        // it takes up is kept.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewVisibleKeepingSpace(viewId: Int, visible: Boolean): RecyclerViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setJsVisible(viewId: Int, visible: Boolean): RecyclerViewHolder {
        // Same VISIBLE or GONE mapping as setViewVisible.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewSelect(viewId: Int, isSelected: Boolean): RecyclerViewHolder {
        getView<View>(viewId).isSelected = isSelected
        return this
    }

    fun setImageNetUrlNor(viewId: Int, url: String?): RecyclerViewHolder {
        // A null url is passed on as an empty string, leaving the result of an empty url to
        // netUrlNor.
        getView<ImageView>(viewId).netUrlNor(url ?: "")
        return this
    }

    fun setImageNetUrl(viewId: Int, url: String?): RecyclerViewHolder {
        getView<ImageView>(viewId).netUrl(url ?: "")
        return this
    }

    fun setVideoNetUrl(viewId: Int, url: String?): RecyclerViewHolder {
        getView<ImageView>(viewId).netVideoUrl(url ?: "")
        return this
    }

    fun setImageSizeNetUrl(viewId: Int, url: String?,callback: ImgLoaderSizeCallback? = null): RecyclerViewHolder {
        // The optional callback, null by default, is passed straight to netSizeUrl together with
        // the url, null mapped to empty.
        getView<ImageView>(viewId).netSizeUrl(url ?: "",callback)
        return this
    }

    fun setViewRequestLayout(viewId: Int): RecyclerViewHolder {
        // Layout requests go through the safeRequestLayout extension rather than calling
        // requestLayout directly.
        getView<View>(viewId).safeRequestLayout()
        return this
    }
}
