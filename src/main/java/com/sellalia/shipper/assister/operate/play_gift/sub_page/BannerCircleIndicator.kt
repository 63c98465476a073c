/*
 * A banner page indicator that draws the current page as a filled circle and every other page as
 * an outlined ring, sized and spaced from dimension resources. Its setters return this so they can
 * be chained. Each setter updates the library's shared IndicatorConfig and, for colors, the
 * matching paint too. onMeasure derives the radii and the view size from that config and onDraw
 * reuses those radii, so a width set after the last measure only changes the circles after the
 * next layout pass.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.shipper.Shipper
import com.youth.banner.constant.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

class BannerCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CircleIndicator(context, attrs, defStyle) {

    /**
     * Outline paint for unselected dots. Its color is updated only by onNormalColor.
     */
    private val mStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Stroke style turns unselected dots into rings; half the stroke lies outside the radius,
        // so a ring is slightly wider than normalWidth.
        style = Paint.Style.STROKE
        // getDimension returns the shipper_dp_1 dimension already converted to pixels for the
        // screen density.
        strokeWidth = Shipper.context.resources.getDimension(R.dimen.shipper_dp_1)
    }

    init {
        //覆盖绘制
        overDraw = true
    }

    //<editor-fold desc="设置间隔">
    /**
     * 设置间隔
     *
     * @param indicatorSpace 间距
     */
    fun onIndicatorSpace(indicatorSpace: Int): BannerCircleIndicator {
        // The argument is a dimension resource id, not a pixel value; the same holds for the width
        // setters below.
        indicatorConfig.indicatorSpace = Shipper.context.resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BannerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }
    //</editor-fold>

    //<editor-fold desc="设置画笔">
    /**
     * 设置正常状态Indicator的颜色
     *
     * @param mNormalColor 颜色
     */
    fun onNormalColor(mNormalColor: Int): BannerCircleIndicator {
        // ContextCompat.getColor resolves a color resource id to an ARGB int, so the argument must
        // be a resource id, not a color value.
        indicatorConfig.normalColor = ContextCompat.getColor(Shipper.context, mNormalColor)
        // The outline paint starts out black, as any new Paint does, until this setter runs.
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    /**
     * 设置正常状态Indicator的宽度 == 高度
     *
     * @param normalWidth 宽度
     */
    fun onNormalWidth(normalWidth: Int): BannerCircleIndicator {
        indicatorConfig.normalWidth = Shipper.context.resources.getDimension(normalWidth).toInt()
        return this
    }

    /**
     * 设置选中状态Indicator的颜色
     *
     * @param selectedColor 颜色
     */
    fun onSelectedColor(selectedColor: Int): BannerCircleIndicator {
        indicatorConfig.selectedColor = ContextCompat.getColor(Shipper.context, selectedColor)
        // Selected dots are drawn with mPaint, and unselected ones with the outline paint.
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    /**
     * 设置选中状态Indicator的宽度 == 高度
     *
     * @param selectedWidth 宽度
     */
    fun onSelectedWidth(selectedWidth: Int): BannerCircleIndicator {
        indicatorConfig.selectedWidth = Shipper.context.resources.getDimension(selectedWidth).toInt()
        return this
    }
    //</editor-fold>

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = indicatorConfig.indicatorSize
        // With zero or one page, the size measured by super is kept and no dots are laid out here.
        if (size <= 1) return

        // Integer division, so an odd width loses half a pixel: a width of 9 gives a radius of 4.
        mNormalRadius = indicatorConfig.normalWidth / 2
        mSelectedRadius = indicatorConfig.selectedWidth / 2
        maxRadius = mSelectedRadius.coerceAtLeast(mNormalRadius)

        // Gaps sit before, between and after the dots. Example: 3 dots, normal 8, selected 12,
        // space 4 gives 8*2 + 12 + 4*4 = 44.
        val measureWidth =
            (indicatorConfig.normalWidth * (size - 1) + indicatorConfig.selectedWidth + indicatorConfig.indicatorSpace * (size + 1)) * 1
        val measureHeight = indicatorConfig.normalWidth.coerceAtLeast(indicatorConfig.selectedWidth)
        setMeasuredDimension(measureWidth, measureHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = indicatorConfig.indicatorSize
        // With one page or none, nothing more is drawn, matching onMeasure.
        if (size <= 1) return
        // Starts after one leading gap, matching the (size + 1) gaps counted in onMeasure.
        var tempX = indicatorConfig.indicatorSpace * 1f

        // Example with 3 dots, current page 1, normal 8, selected 12 and space 4: tempX goes 4,
        // 16, 32, 44, which puts the centers at 8, 22 and 36; the last dot plus one gap ends at
        // the measured width of 44.
        for (index in 0 until size) {
            val tempW =
                if (indicatorConfig.currentPosition == index) {
                    indicatorConfig.selectedWidth
                } else {
                    indicatorConfig.normalWidth
                }
            val tempR = if (indicatorConfig.currentPosition == index) mSelectedRadius else mNormalRadius
            if (indicatorConfig.currentPosition == index) {
                // The center y is maxRadius, so smaller dots stay vertically centered against the
                // largest one.
                canvas?.drawCircle(tempX + tempR, maxRadius.toFloat(), tempR.toFloat(), mPaint)
            } else {
                canvas?.drawCircle(tempX + tempR, maxRadius.toFloat(), tempR.toFloat(), mStrokePaint)
            }
            // Advances by the width of this dot, so the selected dot's extra width shifts every
            // dot after it.
            tempX += tempW + indicatorConfig.indicatorSpace
        }
    }
}
