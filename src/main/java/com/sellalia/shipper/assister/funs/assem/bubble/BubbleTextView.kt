/*
 * Draws a text view on a Bubble drawable with an arrow, set as its background. The constructor
 * reads the BubbleLayout attributes, sets padding so the text clears the arrow and stroke, and
 * configures the Bubble's paint. Bounds and arrow position are recomputed in initDrawable after
 * each measure, size change or text change, so the bubble follows the view's current size.
 */
package com.sellalia.shipper.assister.funs.assem.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.sellalia.shipper.assister.R

/**
 * Custom view for render text in Bubble View.
 *
 * @see Bubble
 */
class BubbleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    /**
     * Built at field initialisation and installed as the background at the end of init.
     */
    private val mBubble = Bubble()
    private val mRectF: RectF = RectF()

    // essential dimension for Bubble
    private var mArrowWidth: Float = 0.toFloat()
    private var mArrowHeight: Float = 0.toFloat()
    private var mPadding: Float = 0.toFloat()
    private var mArrowPosition: Float = 0.toFloat()
    private var mArrowDirection: ArrowDirection? = null
    private var mStrokeWidth: Float = 0.toFloat()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        mArrowWidth = a.getDimension(
            R.styleable.BubbleLayout_bl_arrowWidth,
            convertDpToPixel(8f, context)
        )
        mArrowHeight = a.getDimension(
            R.styleable.BubbleLayout_bl_arrowHeight,
            convertDpToPixel(8f, context)
        )
        // With no bl_padding the field's initial 0 is used.
        mPadding = a.getDimension(R.styleable.BubbleLayout_bl_padding, mPadding)
        val cornersRadius = a.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 0f)
        mArrowPosition = a.getDimension(
            R.styleable.BubbleLayout_bl_arrowPosition,
            convertDpToPixel(12f, context)
        )

        val bubbleColor = a.getColor(
            R.styleable.BubbleLayout_bl_bubbleColor,
            0
        )
        // Start and end colours fall back to bl_bubbleColor, so setting only that attribute gives
        // a single flat colour.
        val bubbleColorStart = a.getColor(R.styleable.BubbleLayout_bl_bubbleColorStart, bubbleColor)
        val bubbleColorEnd = a.getColor(R.styleable.BubbleLayout_bl_bubbleColorEnd, bubbleColor)
        // The default of -1 is not greater than 0, so initPadding adds no stroke space unless a
        // width is given.
        mStrokeWidth =
            a.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, DEFAULT_STROKE_WIDTH)
        val strokeColor = a.getColor(
            R.styleable.BubbleLayout_bl_strokeColor,
            Color.GRAY
        )
        mArrowDirection = ArrowDirection.fromInt(
            a.getInt(
                R.styleable.BubbleLayout_bl_arrowDirection,
                ArrowDirection.LEFT.value
            )
        )
        a.recycle()

        // Must follow attribute reading, since the padding depends on mPadding, mArrowHeight,
        // mArrowDirection and mStrokeWidth.
        initPadding()

        mBubble.arrowWidth(mArrowWidth).cornersRadius(cornersRadius).arrowHeight(mArrowHeight)
            .strokeWidth(mStrokeWidth).strokeColor(strokeColor).bubbleColor(bubbleColor)
            .bubbleColorStart(bubbleColorStart).bubbleColorEnd(bubbleColorEnd)
            .arrowDirection(mArrowDirection).initPaint()
        this.background = mBubble
    }

    /**
     * Pixels are dp times densityDpi / 160: 8 dp at 480 dpi gives 24 px.
     */
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi / 160f)
    }

    private fun initDrawable(
        left: Int,
        right: Int,
        top: Int,
        bottom: Int
    ) {
        if (right < left) return
        if (bottom < top) return

        // RectF's indexed set operator: this assigns left, top, right and bottom in one call.
        mRectF[1f * left, 1f * top, 1f * right] = 1f * bottom

        var arrowPosition = mArrowPosition
        // Centred directions put the arrow in the middle of the leftover side: height 100 and
        // arrow width 8 give 46. Right-hand directions count back from the right edge: right 200,
        // mArrowPosition 12 and arrow width 8 give 184. All other directions use the attribute
        // value unchanged.
        when (mArrowDirection) {
            ArrowDirection.LEFT_CENTER, ArrowDirection.RIGHT_CENTER ->
                arrowPosition = 0.5f * (mRectF.height() - mArrowWidth)
            ArrowDirection.TOP_CENTER, ArrowDirection.BOTTOM_CENTER ->
                arrowPosition = 0.5f * (mRectF.width() - mArrowWidth)
            ArrowDirection.TOP_RIGHT, ArrowDirection.BOTTOM_RIGHT ->
                arrowPosition = mRectF.right - mArrowPosition - mArrowWidth * 0.5f
            else -> {}
        }

        // Bounds and arrow position are set before the gradient and path are rebuilt, and drawing
        // is enabled last; invalidateSelf then asks for a redraw.
        mBubble.bounds(mRectF)
            .arrowPosition(arrowPosition)
            .paintGradient()
            .refreshPath()
            .enableDrawing()
        mBubble.invalidateSelf()
    }

    private fun initPadding() {
        var left = 0f
        var top = 0f
        var right = 0f
        var bottom = 0f
        val padding = mPadding
        // Only the side carrying the arrow gets the arrow height added, truncated to an int:
        // padding 10 and arrow height 8.5 with LEFT give left 18 and 10 on every other side.
        when (mArrowDirection) {
            ArrowDirection.LEFT, ArrowDirection.LEFT_CENTER -> {
                left = padding + mArrowHeight.toInt()
                top = padding
                right = top
                bottom = right
            }
            ArrowDirection.TOP, ArrowDirection.TOP_RIGHT, ArrowDirection.TOP_CENTER -> {
                top = padding + mArrowHeight.toInt()
                right = padding
                bottom = right
                left = bottom
            }
            ArrowDirection.RIGHT, ArrowDirection.RIGHT_CENTER -> {
                right = padding + mArrowHeight.toInt()
                top = padding
                bottom = top
                left = bottom
            }
            ArrowDirection.BOTTOM, ArrowDirection.BOTTOM_RIGHT, ArrowDirection.BOTTOM_CENTER -> {
                bottom = padding + mArrowHeight.toInt()
                top = padding
                right = top
                left = right
            }
            null -> TODO()
        }
        // A positive stroke adds its truncated width to all four sides so the text does not
        // overlap the outline.
        if (mStrokeWidth > 0) {
            left += mStrokeWidth.toInt()
            top += mStrokeWidth.toInt()
            right += mStrokeWidth.toInt()
            bottom += mStrokeWidth.toInt()
        }
        setPadding(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the width and height from the last layout. Before the first layout both are 0,
        // which passes the checks in initDrawable and gives an empty rectangle.
        initDrawable(0, width, 0, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initDrawable(0, w, 0, h)
    }

    /**
     * mBubble has a non-null type, so the compiler treats the null check below as always true and
     * it is suppressed here.
     */
    @Suppress("SENSELESS_COMPARISON")
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // The base constructor sets the text before this class's fields exist; onSizeChanged
        // builds the bubble then.
        if (mBubble != null) initDrawable(0, width, 0, height)
    }

    companion object {
        const val DEFAULT_STROKE_WIDTH = -1f
    }
}
