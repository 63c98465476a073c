/*
 * A container that starts hidden and holds one slice's layout, plus links to the previous piece
 * and to the proxies that removal and re-showing go through.
 */
package com.sellalia.shipper.assister.funs.assem.possess

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NeoPossessPiece @JvmOverloads constructor(
        context: Context, attrs: AttributeSet ? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    var mCurrentProxy : NeoPossessHooker? = null
    var mPreView:NeoPossessPiece? = null
    var mProxy : NeoPossessHooker? = null

    init {
        visibility = View.GONE
    }
}
