/*
 * Draws the image so its vertical middle sits at the middle of the font's ascent-to-descent box
 * instead of resting on the baseline; only drawing is overridden, the span's measured size stays
 * as ImageSpan computes it.
 */
package com.sellalia.shipper.assister.funs.particle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan drawn centred on the line's text, not on its baseline.
 */
class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val d = drawable
        val fm = paint.fontMetricsInt
        // ascent is negative, so with ascent -20 and descent 6 the text middle is y - 7; a 16px
        // tall drawable is then moved to y - 15 so its middle lands there.
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2
        // Saving and restoring keeps the translation from moving anything drawn after this span.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
