/*
 * Turns on the paint's fake-bold flag once at construction, so text is drawn thickened without a
 * bold typeface.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.util.AttributeSet

class FakeBoldText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyle) {

    init {
        paint?.isFakeBoldText = true
    }
}
