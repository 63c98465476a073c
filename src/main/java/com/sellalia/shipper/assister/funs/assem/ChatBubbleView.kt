/*
 * Draws a speech-bubble outline and fill behind a frame layout's children, with a triangular tail
 * at the top-left or top-right corner. Colors and tail side are read from XML attributes once, and
 * the tail side also sets uneven padding. onSizeChanged fits the body rectangle to the view, and
 * each draw rebuilds the bubble path from it before the children are drawn.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.R

class ChatBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mPaintFill: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    private val mRect = RectF()
    private val mPath: Path = Path()
    private val mBodyPath: Path = Path()
    private val mTailPath: Path = Path()

    /**
     * The tail side gets twice the padding of the other side. At density 2 that is 40px on the
     * tail side, 20px opposite, and 16px top and bottom.
     */
    private val hPadding = SizeUtils.dp2px(20f) * 1.0f
    private val vPadding = SizeUtils.dp2px(8f) * 1.0f

    /**
     * Only 0 (left) and 1 (right) are handled. Any other attribute value sets no padding, moves no
     * edge and draws no bubble.
     */
    private var mDirection: Int = Direction_Left

    init {
        val c: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)
        val strokeColor = c.getColor(R.styleable.ChatBubbleView_mBubbleStrokeColor, Color.WHITE)
        val fillColor = c.getColor(R.styleable.ChatBubbleView_mBubbleFillColor, Color.WHITE)
        mDirection = c.getInt(R.styleable.ChatBubbleView_BubbleDirection, Direction_Left)
        c.recycle()


        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = strokeWidth()
        mPaint.color = strokeColor
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPath.fillType = Path.FillType.EVEN_ODD
        mPaint.isAntiAlias = true
        mPaint.isDither = true

        mPaintFill.style = Paint.Style.FILL
        mPaintFill.color = fillColor
        mPaintFill.isAntiAlias = true
        mPaintFill.isDither = true

        when (mDirection) {
            Direction_Left -> {
                setPadding(hPadding.toInt(), vPadding.toInt(), (hPadding * 0.5).toInt(), vPadding.toInt())
            }
            Direction_Right -> {
                setPadding((hPadding * 0.5).toInt(), vPadding.toInt(), hPadding.toInt(), vPadding.toInt())
            }
        }
    }

    private fun strokeWidth() : Float {
        return SizeUtils.dp2px(1f) * 1.0f;
    }

    private fun radius() : Float {
        return SizeUtils.dp2px(10f) * 1.0f;
    }

    private  fun arrowHeight(): Float {
        return SizeUtils.dp2px(10f) * 1.0f;
    }

    override fun dispatchDraw(canvas: Canvas) {
        when (mDirection) {
            Direction_Left -> onDrawLeft(canvas)
            Direction_Right -> onDrawRight(canvas)
        }
        // The bubble is drawn before the children so they paint on top of it.
        super.dispatchDraw(canvas)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRect.set(0f, 0f, w * 1.0f, h * 1.0f)
        // The inset keeps the outline inside the view, and the tail edge is then pulled in to
        // leave room for the tail. For example, a 200x100 view at density 2 gives (2,2,198,98),
        // and a left tail moves left to 22.
        mRect.inset(strokeWidth(), strokeWidth())
        when (mDirection) {
            Direction_Left -> {
                mRect.left += arrowHeight()
            }
            Direction_Right -> {
                mRect.right -= arrowHeight()
            }
        }
    }

    private fun onDrawLeft(canvas: Canvas?) {
        val ah = arrowHeight()
        val radius = radius()
        mBodyPath.reset()
        mTailPath.reset()
        // The tail is a right triangle (left,top), (left-ah,top), (left,top+ah). With left 22, top
        // 2 and ah 20 that is (22,2), (2,2), (22,22).
        mTailPath.moveTo(mRect.left, mRect.top)
        mTailPath.lineTo(mRect.left - ah, mRect.top)
        mTailPath.lineTo(mRect.left, mRect.top + ah)
        mTailPath.close()
        mBodyPath.moveTo(mRect.left, mRect.top)
        // The top-left radius is 0, so the square corner meets the tail while the other three
        // corners stay rounded.
        mBodyPath.addRoundRect(mRect, floatArrayOf(0f, 0f, radius, radius, radius, radius, radius, radius), Path.Direction.CW)
        // op overwrites mPath with the union, so mPath needs no reset and the merged outline has
        // no seam.
        mPath.op(mBodyPath, mTailPath, Path.Op.UNION);
        canvas?.drawPath(mPath, mPaint)
        // The fill is drawn after the stroke, so it covers the stroke's inner half.
        canvas?.drawPath(mPath, mPaintFill)
    }

    private fun onDrawRight(canvas: Canvas?) {

        val ah = arrowHeight()
        val radius = radius()
        mBodyPath.reset()
        mTailPath.reset()
        // This mirrors onDrawLeft: the tail hangs off the top-right corner, and that corner's
        // radius is 0.
        mTailPath.moveTo(mRect.right, mRect.top)
        mTailPath.lineTo(mRect.right + ah, mRect.top)
        mTailPath.lineTo(mRect.right, mRect.top + ah)
        mTailPath.close()
        mBodyPath.moveTo(mRect.left, mRect.top)
        mBodyPath.addRoundRect(mRect, floatArrayOf(radius, radius, 0f, 0f, radius, radius, radius, radius), Path.Direction.CW)
        mPath.op(mBodyPath, mTailPath, Path.Op.UNION);
        canvas?.drawPath(mPath, mPaint)
        canvas?.drawPath(mPath, mPaintFill)
    }

    companion object {
        private const val Direction_Left: Int = 0
        private const val Direction_Right: Int = 1
    }

}
