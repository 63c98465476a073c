/*
 * Shows a translated waiting-for-request message in a text view.
 */
package com.sellalia.shipper.assister.extra.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.tr

class HttpRequestingTextTrans @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs on every attach, so it replaces any text that was set before the view was
        // attached.
        text = tr(R.string.shipper_on_request_waiting)
    }
}
