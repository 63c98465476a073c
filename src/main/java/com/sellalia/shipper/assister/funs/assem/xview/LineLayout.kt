/*
 * Vertical LinearLayout base class; the orientation is set at construction, so subclasses and XML
 * users need not set it.
 */
package com.sellalia.shipper.assister.funs.assem.xview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A vertical LinearLayout to extend.
 */
open class LineLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    init {
        orientation = VERTICAL
    }
}
