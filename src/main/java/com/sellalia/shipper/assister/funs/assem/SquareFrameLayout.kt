/*
 * Keeps the layout square by measuring with the width spec on both axes and then shrinking both
 * measured sides to the smaller one, so the height request is ignored.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import kotlin.math.min

class SquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    override fun onMeasure(width: Int, height: Int) {
        super.onMeasure(width, width)
        val w = measuredWidth
        val h = measuredHeight
        val min = min(w, h)
        setMeasuredDimension(min, min)
    }
}
