/*
 * Gives Html.fromHtml an empty placeholder drawable for each image at once and loads the real
 * image with Coil in the background. When Coil delivers, the image is sized, stored inside the
 * placeholder, and the TextView's text is set again so the spans are measured with the new bounds.
 * The placeholder therefore takes no room until its image arrives.
 */
package com.sellalia.shipper.assister.funs.assem.htmltextview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest

/**
 * Loads the images of HTML text with Coil into the given TextView. Each image is an empty
 * placeholder until it arrives, then the text is laid out again. With matchParentWidth the image
 * is scaled to the view's width, keeping its aspect ratio.
 */
class HtmlHttpImageGetter(private val mTextView: TextView?, private val matchParentWidth: Boolean) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = UrlDrawable()
        // Without a TextView there is nowhere to show the image, so the placeholder stays empty
        // and nothing is loaded.
        val view = mTextView ?: return holder
        val request = ImageRequest.Builder(view.context)
            .data(source)
            .target { drawable ->
                var width = drawable.intrinsicWidth
                var height = drawable.intrinsicHeight
                // The room for the image is the view's width minus its horizontal padding; it is
                // zero or less before the view has been laid out.
                val maxWidth = view.width - view.paddingLeft - view.paddingRight
                // Scaling keeps the aspect ratio: a 400x300 image with 800px of room becomes
                // 800x600. It is skipped when the room is unknown or the image reports no width,
                // which avoids dividing by zero.
                if (matchParentWidth && maxWidth > 0 && width > 0) {
                    height = height * maxWidth / width
                    width = maxWidth
                }
                drawable.setBounds(0, 0, width, height)
                // The placeholder's bounds are what the span measures, so they must match the
                // image's bounds or the text would leave the wrong gap.
                holder.setBounds(0, 0, width, height)
                holder.drawable = drawable
                // Setting the same text again makes the TextView rebuild its layout and measure
                // the placeholder again, now with its real size.
                view.text = view.text
            }
            .build()
        Coil.imageLoader(view.context).enqueue(request)
        return holder
    }

    /**
     * Draws whatever drawable it holds and nothing before then; alpha and colour filters are
     * ignored.
     */
    private class UrlDrawable : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
