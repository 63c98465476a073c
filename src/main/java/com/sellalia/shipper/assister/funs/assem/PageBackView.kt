/*
 * A back button that inflates an icon layout into itself, tints the icon when the color attribute
 * is set, and finishes the host screen on click.
 */
package com.sellalia.shipper.assister.funs.assem

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.sellalia.shipper.assister.R

class PageBackView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    init {
        val mAttrs = context.obtainStyledAttributes(attrs, R.styleable.PageBackView)
        val iconColor = mAttrs.getColor(R.styleable.PageBackView_pb_icon_color, 0) //自定义属性的序号
        mAttrs.recycle()
        val view = inflate(context, R.layout.shipper_close_view, this)
        view.findViewById<ImageView>(R.id.mIcon).let {
            if (iconColor != 0) it.setColorFilter(iconColor)
        }
        isClickable = true
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException on the first click.
        setOnClickListener {
            (context as Activity).finish()
        }
    }
}
