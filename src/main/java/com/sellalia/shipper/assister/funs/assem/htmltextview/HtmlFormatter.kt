/*
 * Turns a builder's HTML into styled text with legacy mode, which separates block elements with
 * blank lines, and fetches images through the builder's getter.
 */
package com.sellalia.shipper.assister.funs.assem.htmltextview

import android.text.Html
import android.text.Spanned

object HtmlFormatter {
    /** Null HTML gives empty text. */
    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned =
        Html.fromHtml(builder.html ?: "", Html.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
}
