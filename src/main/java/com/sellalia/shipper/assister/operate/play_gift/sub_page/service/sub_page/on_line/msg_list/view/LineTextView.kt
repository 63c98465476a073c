/*
 * A chat text view that passes its line count to a listener after layout, but only when the count
 * differs from the one last seen.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that reports its line count after each layout in which the count changed. Without
 * ellipsize the count is that of the whole text, even past maxLines.
 */
class LineTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Set through setLineCountChange; while it is null, counts are still tracked but not reported.
     */
    private var mLineCountChange: ((Int) -> Unit)? = null
    /**
     * No real line count is -1, so the first layout always reports, even a count of 0.
     */
    private var mLastLineCount = -1

    fun setLineCountChange(lineCountChange: ((Int) -> Unit)?) {
        mLineCountChange = lineCountChange
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The count is read only after the superclass has laid the view out.
        super.onLayout(changed, left, top, right, bottom)
        if (lineCount != mLastLineCount) {
            mLastLineCount = lineCount
            // A listener set later does not get the last count replayed; it hears only the next
            // change.
            mLineCountChange?.invoke(lineCount)
        }
    }
}
