/*
 * Draws its text itself and never calls super.onDraw. The first pass uses the plain text color and
 * the view's shadow, and a second pass draws the same text with a vertical two-color gradient from
 * XML attributes. The text is placed as one horizontally centered line.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import com.sellalia.shipper.assister.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyle) {

    private var mGradient: LinearGradient? = null
    private var mViewWidth = 0.0f;
    private var mViewHeight = 0.0f;
    private var mColors =  IntArray(2);
    private var mTextBound = Rect()

    init {
        val c: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.KGradientTextView);
        mColors[0] = c.getColor(R.styleable.KGradientTextView_txt_start_color,Color.WHITE)
        mColors[1] = c.getColor(R.styleable.KGradientTextView_txt_end_color,Color.WHITE)
        c.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        mViewHeight = textSize * 1.0f
        val text = text.toString()
        val textPaint = getPaint()

        textPaint.getTextBounds(text, 0, text.length, mTextBound);
        // For example, a 200x100 view with 120x30 text bounds gives left 40 and baseline
        // (100+30)*0.4 = 52.
        var mLeft = (measuredWidth - mTextBound.width()) * 0.5f
        var mTop = (measuredHeight + mTextBound.height()) * 0.4f

        // The shadow pass has no shader, so it uses the solid text color. The shadow is cleared
        // afterwards so the gradient pass has none.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        paint.setShader(null)
        canvas.drawText(text, mLeft, mTop, paint);
        paint.clearShadowLayer()

        // The gradient is built only on the first draw and then reused, so later changes to text
        // or size don't move it.
        if (mGradient == null) {
            // It spans from the top of the text bounds to the baseline. The stops at 0.5 and 1.0
            // hold the start color over the upper half and blend to the end color at the baseline.
            mGradient = LinearGradient(
                mLeft * 1.0f,
                mTop - mTextBound.height(),
                mLeft * 1.0f,
                mTop * 1.0f,
                mColors,
                floatArrayOf(0.5f, 1.0f),
                Shader.TileMode.CLAMP
            )
        }
        paint.isFakeBoldText = true
        paint.setShader(mGradient)
        canvas.drawText(text, mLeft, mTop, paint);
    }
}
