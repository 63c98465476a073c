/*
 * A radio button that draws its own centred label with a vertical two-color gradient, choosing the
 * checked or unchecked pair and fake bold from isChecked. Colors come from KRadioButton attributes
 * and default to white. Each gradient is built once on the first draw and then reused.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.sellalia.shipper.assister.R

class RadioButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyle) {
    private var mViewHeight = 0F
    private var mViewWidth = 0F
    private var mTextBound = Rect()
    private var mChecked: IntArray = IntArray(2, { 0 })
    private var mUnChecked: IntArray = IntArray(2, { 0 })

    private var mUnCheckedGradient: LinearGradient? = null
    private var mCheckedGradient: LinearGradient? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.KRadioButton).apply {
            mChecked[0] =
                getColor(R.styleable.KRadioButton_checked_start_text_color, Color.WHITE)
            mChecked[1] = getColor(R.styleable.KRadioButton_checked_end_text_color, Color.WHITE)
            mUnChecked[0] =
                getColor(R.styleable.KRadioButton_unchecked_start_text_color, Color.WHITE)
            mUnChecked[1] =
                getColor(R.styleable.KRadioButton_unchecked_end_text_color, Color.WHITE)

        }.recycle()
    }

    /**
     * super.onDraw is not called, so the button drawable and the standard text drawing are skipped
     * and only this label is painted.
     */
    override fun onDraw(canvas: Canvas) {
        mViewHeight = textSize * 1.0f
        val text: String = text.toString()
        paint.getTextBounds(text, 0, text.length, mTextBound)
        val x = (measuredWidth - mTextBound.width()) * 0.5f
        // y is the baseline; a 200x60 view with 80x30 text bounds gives x = 60 and y = 45.
        val y = (measuredHeight + mTextBound.height()) * 0.5f
        // The first pass draws the shadow with no shader; the second pass below paints the
        // gradient over it with no shadow.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        paint.setShader(null)
        canvas.drawText(text, x, y, paint)
        paint.clearShadowLayer()
        if (mUnCheckedGradient == null) {
            // The gradient runs from the text top to the baseline. Stops at 0.5 and 1 keep the
            // upper half the start color and blend to the end color at the baseline.
            mUnCheckedGradient = LinearGradient(
                x * 1F, y - mTextBound.height(),
                x * 1F, y * 1f, mUnChecked, floatArrayOf(0.5f, 1F), Shader.TileMode.CLAMP
            )
        }
        if (mCheckedGradient == null) {
            mCheckedGradient = LinearGradient(
                x * 1F, y - mTextBound.height(),
                x * 1F, y * 1f, mChecked, floatArrayOf(0.5f, 1F), Shader.TileMode.CLAMP
            )
        }
        paint.isFakeBoldText = isChecked
        paint.setShader(if (isChecked) mCheckedGradient else mUnCheckedGradient)
        canvas.drawText(text, x, y, paint)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun toggle() {
        super.toggle()
    }
}
