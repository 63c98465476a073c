/*
 * Lets a ListView grow to fit its rows up to an optional xMaxHeight attribute, by replacing the
 * height spec with an AT_MOST limit before the base ListView measures.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

import com.sellalia.shipper.assister.R

class WrapperListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ListView(context, attributeSet, defStyle) {
    private var mMaxHeight = 0f

    init {
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.WrapperListView)
        // Read in pixels; a missing attribute gives 0, which means no cap.
        mMaxHeight =
            typeArray.getDimensionPixelSize(R.styleable.WrapperListView_xMaxHeight, 0) * 1f
        typeArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            if (mMaxHeight > 0) MeasureSpec.makeMeasureSpec(
                mMaxHeight.toInt(),
                MeasureSpec.AT_MOST
            ) else MeasureSpec.makeMeasureSpec(
                Int.MAX_VALUE shr 2,
                MeasureSpec.AT_MOST
            )
        )
    }
}
