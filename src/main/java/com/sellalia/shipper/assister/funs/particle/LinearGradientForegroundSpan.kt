/*
 * A text span that paints its characters through a vertical gradient shader rather than a flat
 * color.
 */
package com.sellalia.shipper.assister.funs.particle

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Paints the text with a vertical gradient from startColor to endColor over one line's height.
 */
class LinearGradientForegroundSpan(
    private val startColor: Int,
    private val endColor: Int,
    private val lineHeight: Int
) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
        // With a shader set, the paint still takes its alpha from this color.
        tp.color = startColor
        // REPEAT restarts the gradient every lineHeight pixels down, so with lineHeight equal to
        // the text's line spacing each line repeats the same fade.
        tp.shader = LinearGradient(
            0f, 0f, 0f, lineHeight.toFloat(), startColor, endColor, Shader.TileMode.REPEAT
        )
    }
}
