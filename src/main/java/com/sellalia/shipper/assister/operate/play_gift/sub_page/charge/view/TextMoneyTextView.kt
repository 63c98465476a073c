/*
 * A text view that paints its text twice at the same spot. The first pass uses the plain paint
 * with the view's shadow; the second drops the shadow and fills the glyphs through a linear
 * gradient, leaving the shadow beneath a gradient copy. Both gradient stops use the same color
 * resource.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.sellalia.shipper.assister.R

class TextMoneyTextView : AppCompatTextView {

    @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(ctx, attrs, defStyle)


    private fun colorList(): Array<Int> {
        return arrayOf(
            ContextCompat.getColor(context, R.color.shipper_cs_D6F8F8),
            ContextCompat.getColor(context, R.color.shipper_cs_D6F8F8)
        )
    }

    private var mViewWidth = 0F
    private var mViewHeight = 0F
    private var mGradient: LinearGradient? = null
    private val mTextBound = Rect()

    override fun onDraw(canvas: Canvas) {
        // mViewWidth stays 0, so the gradient runs straight down from 0 to the text size.
        mViewHeight = (textSize * 1f)
        paint.setFakeBoldText(true)
        val text = text.toString()
        paint.getTextBounds(text, 0, text.length, mTextBound)
        // Centers the glyph bounds: a 200px-wide view with 80px-wide text gives x = 60.
        val x: Float = (measuredWidth - mTextBound.width()) * 0.5F
        // Baseline at 0.3 of view plus text height: a 100px view with 20px-high bounds gives (100
        // + 20) * 0.3 = 36.
        val y: Float = (measuredHeight + mTextBound.height()) * 0.3F
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        // Clears the gradient cached from the previous frame so the shadow pass draws in the plain
        // text color.
        paint.setShader(null)
        canvas.drawText(text, x, y, paint)
        var mColors = colorList()
        // The gradient is built on the first draw and then reused, so later text-size changes do
        // not rebuild it.
        if (mGradient == null) {
            mGradient = LinearGradient(
                0F,
                0F,
                mViewWidth,
                mViewHeight,
                mColors[0],
                mColors[1],
                Shader.TileMode.CLAMP
            )
        }
        paint.clearShadowLayer()
        paint.setShader(mGradient)
        canvas.drawText(text, x, y, paint)
    }
}
