/*
 * Lays out children vertically inside a Bubble background whose style comes from XML attributes.
 * Padding widens on the arrow's side and by the stroke width so that children clear the pointer
 * and the outline. After each layout, the bubble is rebuilt at the view's size, with the arrow
 * position worked out from the direction. onMeasure sizes to the children plus padding, and
 * withRequestLayout can widen the layout params to fit the widest child.
 */
package com.sellalia.shipper.assister.funs.assem.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.sellalia.shipper.assister.R;

/**
 * description 多方向的气泡Layout
 */

public class BubbleLayout extends LinearLayout {

    private static final String TAG = "BubbleLayout";
    /**
     * Used when no stroke width is given; initPadding adds stroke padding only for positive
     * widths.
     */
    public static float DEFAULT_STROKE_WIDTH = -1;
    private final float mArrowWidth;
    private final float mArrowHeight;
    private final float mArrowPosition;
    private final float mStrokeWidth;
    private final Bubble mBubble = new Bubble();
    private final ArrowDirection mArrowDirection;
    private float mPadding = 0;
    private final RectF mRectF = new RectF();
    /**
     * -1 means no constraint view id was supplied.
     */
    private int constraintId = -1;

    private View mWidthConstraintView;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
        mArrowWidth = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowWidth, SizeUtils.dp2px(8));
        constraintId = typedArray.getResourceId(R.styleable.BubbleLayout_bl_bubble_width_constraint_id, constraintId);
        mArrowHeight = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowHeight, SizeUtils.dp2px(8));
        float mCornersRadius = typedArray.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 0);
        mArrowPosition = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowPosition, SizeUtils.dp2px(12));
        mPadding = typedArray.getDimension(R.styleable.BubbleLayout_bl_padding, mPadding);
        int bubbleColor = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColor, Color.TRANSPARENT);
        // Gradient ends default to the base colour, so the bubble stays solid unless they are set.
        int bubbleColorStart = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColorStart, bubbleColor);
        int bubbleColorEnd = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColorEnd, bubbleColor);
        mStrokeWidth = typedArray.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, DEFAULT_STROKE_WIDTH);
        int strokeColor = typedArray.getColor(R.styleable.BubbleLayout_bl_strokeColor, Color.GRAY);
        mArrowDirection = ArrowDirection.fromInt(typedArray.getInt(R.styleable.BubbleLayout_bl_arrowDirection, ArrowDirection.LEFT.getValue()));
        typedArray.recycle();
        // This must follow the attribute reads, because the padding depends on the direction,
        // arrow height and stroke width.
        initPadding();
        // bubbleColor is set before start and end so that explicit gradient colours survive it,
        // and initPaint comes last so the paints see every value.
        mBubble.arrowWidth(mArrowWidth)
                .cornersRadius(mCornersRadius)
                .arrowHeight(mArrowHeight)
                .strokeWidth(mStrokeWidth)
                .strokeColor(strokeColor)
                .bubbleColor(bubbleColor)
                .bubbleColorStart(bubbleColorStart)
                .bubbleColorEnd(bubbleColorEnd)
                .arrowDirection(mArrowDirection)
                .initPaint();
        // The background stays invisible until the first layout enables drawing.
        setBackground(mBubble);
    }

    private void initPadding() {
        int pl = (int) mPadding, pr = (int) mPadding, pt = (int) mPadding;
        int pb = (int) mPadding;
        switch (mArrowDirection) {
            case LEFT:
            case LEFT_CENTER:
                // Compound assignment truncates to int: a padding of 10.7 with arrow height 8.5
                // gives 10, then 18.
                pl += mArrowHeight;
                break;
            case RIGHT:
            case RIGHT_CENTER:
                pr += mArrowHeight;
                break;
            case TOP:
            case TOP_CENTER:
            case TOP_RIGHT:
                pt += mArrowHeight;
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                pb += mArrowHeight;
                break;
        }
        if (mStrokeWidth > 0) {
            pl += mStrokeWidth;
            pr += mStrokeWidth;
            pt += mStrokeWidth;
            pb += mStrokeWidth;
        }
        setPadding(pl, pt, pr, pb);
    }

    private void invalidateBackground(int left, int right, int top, int bottom) {
        // Inverted rectangles are ignored, leaving the previous shape in place.
        if (right < left || bottom < top) {
            return;
        }
        mRectF.set(1.0f * left, 1.0f * top, 1.0f * right, 1.0f * bottom);
        float mArrowPosition = this.mArrowPosition;
        switch (mArrowDirection) {
            case LEFT_CENTER:
            case RIGHT_CENTER:
                // Centres the arrow along the side: a height of 100 with arrow width 16 gives 42.
                // Bubble still adds the corner radius to this offset.
                mArrowPosition = (mRectF.height() - this.mArrowWidth) * 0.5f;
                break;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                mArrowPosition = (mRectF.width() - this.mArrowWidth) * 0.5f;
                break;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                // Measures back from the right edge: right 200, position 12 and width 16 give 180.
                mArrowPosition = mRectF.right - this.mArrowPosition - this.mArrowWidth * 0.5f;
            default:
                break;
        }
        // bounds must precede paintGradient and refreshPath, which read it, and enableDrawing
        // comes last.
        this.mBubble
                .bounds(mRectF)
                .arrowPosition(mArrowPosition)
                .paintGradient()
                .refreshPath()
                .enableDrawing();
        // Requests a redraw from the host view with the new path.
        this.mBubble.invalidateSelf();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (constraintId != -1) {
            // Searches this view and its descendants for the constraint view.
            mWidthConstraintView = findViewById(constraintId);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout: Tag= " + getTag());
        Log.d(TAG, "onLayout: width= " + Math.abs(l - r));
        Log.d(TAG, "onLayout: height= " + Math.abs(t - b));
        // The bubble uses the view's own coordinates, starting at 0, with the absolute width and
        // height.
        invalidateBackground(0, Math.abs(l - r), 0, Math.abs(t - b));
    }

    @Override
    protected void onMeasure(int w, int h) {
        // Children are measured, their heights summed and their widths maxed. This layout's own
        // padding is then added on top, unless the parent gave an exact size, which is kept.
        super.onMeasure(w, h);
        // 获取父容器的宽和高
        int widthP = MeasureSpec.getSize(w);
        int heightP = MeasureSpec.getSize(h);
        int modeW = MeasureSpec.getMode(w);
        int modeH = MeasureSpec.getMode(h);
        int childW = 0;
        int childH = 0;
        // 遍历子View
        for (int i = 0, l = getChildCount(); i < l; i++) {
            View child = getChildAt(i);
            // 子View完成测量
            measureChild(child, w, h);
            // Each child's own padding is added on top of its measured size.
            int height = child.getMeasuredHeight()
                    + child.getPaddingTop()
                    + child.getPaddingBottom();
            int width = child.getMeasuredWidth()
                    + child.getPaddingLeft()
                    + child.getPaddingRight();
            childH += height;
            childW = Math.max(childW, width);
        }
        setMeasuredDimension(
                modeW != MeasureSpec.EXACTLY ? childW + getPaddingLeft() + getPaddingRight() : widthP,
                modeH != MeasureSpec.EXACTLY ? childH + getPaddingTop() + getPaddingBottom() : heightP
        );
    }

    /**
     * Widens this layout to the widest child plus horizontal padding. It reads the children's
     * laid-out widths, so it does nothing before layout or when every child has zero width.
     */
    public void withRequestLayout() {
        // 考虑 padding
        int maxViewW = 0;
        for (int i = 0, l = getChildCount(); i < l; i++) {
            maxViewW = Math.max(maxViewW, getChildAt(i).getWidth());
        }
        if (maxViewW == 0) {
            return;
        }
        ViewGroup.LayoutParams originLP = getLayoutParams();
        int pl = getPaddingLeft(), pr = getPaddingRight();
        // 拉伸 Width
        if (originLP != null && originLP.width - pl - pr != maxViewW) {
            originLP.width = maxViewW + pl + pr;
            setLayoutParams(originLP);
        }
    }
}
