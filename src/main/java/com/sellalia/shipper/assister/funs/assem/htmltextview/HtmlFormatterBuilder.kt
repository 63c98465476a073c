/*
 * Collects the two inputs for HtmlFormatter; both fields are readable but change only through the
 * chainable setters, and both start null.
 */
package com.sellalia.shipper.assister.funs.assem.htmltextview

import android.text.Html

/**
 * What HtmlFormatter.formatHtml turns into text: the HTML and the getter for its images.
 */
class HtmlFormatterBuilder {
    var html: String? = null
        private set
    var imageGetter: Html.ImageGetter? = null
        private set

    fun setHtml(html: String?): HtmlFormatterBuilder {
        this.html = html
        return this
    }

    fun setImageGetter(imageGetter: Html.ImageGetter?): HtmlFormatterBuilder {
        this.imageGetter = imageGetter
        return this
    }
}
