/*
 * Draws a ring of eight dots whose size and color fade around the circle. A self-reposting
 * runnable bumps the frame counter every 80 ms and invalidates. onDraw uses that counter to shift
 * which dot is brightest, so the highlight walks around the ring. start and stop are driven by
 * attach, detach and visibility changes, and the isStart flag keeps only one runnable queued.
 */
package com.sellalia.shipper.assister.funs.assem

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ColorUtils
import com.sellalia.shipper.assister.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class LoadingIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    //大圆半径
    private var mRadius = 0f

    //小圆半径
    private var mSmallRadius = 0f

    //动画帧计数
    private var time = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()

    private var startColor = ContextCompat.getColor(context, R.color.g_base_white_33)
    private var endColor = 0xFFFFFFFF.toInt()
    private var lineCount = 8
    /**
     * Both are computed once from the initial lineCount and hold 45 degrees for eight dots.
     */
    private var avgAngle = 360F / lineCount
    private var avgRadian = 2 * Math.PI / lineCount
    private var mCenterPoint = PointF()
    private var isStart = false

    init {
        val styleable = R.styleable.LoadingIcon
        val array = context.obtainStyledAttributes(attrs, styleable, 0, 0)
        endColor = array.getColor(R.styleable.LoadingIcon_mLoadingIcon, endColor)
        // Start color is the end color at 10% alpha; in the layout editor both ends are the same.
        startColor = if (!isInEditMode) ColorUtils.setAlphaComponent(endColor, 0.1F) else endColor
        array.recycle()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    private fun stop() {
        if (!isStart) return
        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(mCenterPoint.x, mCenterPoint.y)
        canvas.rotate(-90.0f, 0F, 0F)

        val fx = mRadius - mSmallRadius
        for (i in 0 until lineCount) {
            // The dot with t = 0 is largest and nearest endColor. With eight dots fl runs 0.875,
            // 0.75 and so on, and t = 7 gives 0, which is clamped to 0.05 so the faintest dot
            // stays visible.
            val t = abs(time + i) % lineCount
            val fl = max(0.05F, (1.0F - (t + 1) * 1.0F / lineCount))
            val result = argbEvaluator.evaluate(fl, startColor, endColor)
            paint.color = result as Int
            canvas.drawCircle(fx, 0F, mSmallRadius * fl, paint)
            canvas.rotate(-avgAngle, 0F, 0F)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = min(w, h) * 0.5f
        // Sized so neighbouring full dots just touch and the outer edge meets mRadius. sin(22.5°)
        // is about 0.383, so a 100x80 view gives mRadius 40, mSmallRadius about 11.1 and dot
        // centres about 28.9 from the middle.
        mSmallRadius = (mRadius * sin(avgRadian * 0.5F) / (1 + sin(avgRadian * 0.5F))).toFloat()
        mCenterPoint.set(w * 0.5f, h * 0.5f)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> start()
            else -> stop()
        }
    }

    fun start() {
        if (isStart) return
        isStart = true
        // 清除可能残留的任务后再重新开始
        removeCallbacks(increaseTask)
        this.postDelayed(increaseTask, 80)
    }

    private val increaseTask = object : Runnable {
        override fun run() {
            time += 1
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            postDelayed(this, 80)
        }
    }
}
