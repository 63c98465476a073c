/*
 * Draws a speech-bubble background: a rounded rectangle joined to a triangular pointer with a
 * rounded tip on one side, filled with a solid colour or a vertical gradient and then outlined.
 * The chained setters only store values. initPaint copies the colours and stroke into the two
 * paints. bounds and arrowPosition supply the geometry, paintGradient sets the fill shader, and
 * refreshPath rebuilds the outline into mPath. draw paints nothing until enableDrawing has been
 * called, so the caller must run that sequence before the bubble appears.
 */
package com.sellalia.shipper.assister.funs.assem.bubble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

class Bubble extends Drawable {

    /**
     * mRect is the whole area, arrow included; mRectFrame is the body left after removing the
     * arrow strip and insetting by the stroke width.
     */
    private final RectF mRect = new RectF();
    private final RectF mRectFrame = new RectF();
    /**
     * mPath is the single outline that draw fills and strokes; mArrowPath is scratch space for the
     * pointer before it is merged in.
     */
    private final Path mPath = new Path();
    private final Path mArrowPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float mCornersRadius;
    private float mStrokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private int bubbleColor = Color.TRANSPARENT;
    private int mBubbleColorStart = Color.TRANSPARENT;
    private int mBubbleColorEnd = Color.TRANSPARENT;
    private float mArrowWidth;
    private float mArrowHeight;
    private float mArrowPosition;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private boolean enableDrawing = false;

    public Bubble() {

    }

    /**
     * The tip rounding is 30% of the corner radius, so a radius of 10 gives 3 and a 6-pixel-wide
     * rounded tip; a zero radius gives a sharp tip.
     */
    private float arrowRadius() {
        return mCornersRadius * 0.30f;
    }

    /**
     * A gradient is assumed whenever either end colour differs from the base colour.
     */
    private boolean isGradient() {
        return mBubbleColorStart != bubbleColor || mBubbleColorEnd != bubbleColor;
    }

    /**
     * Each path builder resets the shared path and frame, so a rebuild never keeps shapes from an
     * earlier direction.
     */
    private void onBottomPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();
        mRectFrame.set(mRect);
        mRectFrame.bottom = mRect.bottom - mArrowHeight;
        // Insetting by the full stroke width keeps the centred stroke inside mRect.
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);

        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        // The corner radius is added so that position 0 puts the arrow just past the rounded
        // corner; with frame left 2, position 12 and radius 8, the base starts at 22, and a width
        // of 16 puts the tip centre at 30.
        float left = mRectFrame.left + mArrowPosition + mCornersRadius;
        float bottom = mRectFrame.bottom;
        float arrowRadius = arrowRadius();
        // The tip curve starts arrowRadius before the centre and arrowRadius short of full arrow
        // height; with radius 8 it runs from x 27.6 to 32.4 and bends toward the point at full
        // height.
        float arrowPointX = left + (mArrowWidth * 0.5f) - arrowRadius;
        float arrowPointY = bottom + mArrowHeight - arrowRadius;
        mArrowPath.moveTo(arrowPointX, arrowPointY);
        mArrowPath.cubicTo(
                arrowPointX,
                arrowPointY,
                arrowPointX + arrowRadius,
                arrowPointY + arrowRadius,
                arrowPointX + arrowRadius * 2.0f,
                arrowPointY
        );
        // The two lines return along the arrow's base, which lies on the body edge, so the closed
        // triangle overlaps the rectangle.
        mArrowPath.lineTo(left + mArrowWidth, bottom);
        mArrowPath.lineTo(left, bottom);
        mArrowPath.close();
        // Union merges both shapes into one outline, so the stroke does not draw a line across the
        // arrow's base.
        mPath.op(mArrowPath, Path.Op.UNION);
    }

    private void onLeftPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();
        mRectFrame.set(mRect);
        mRectFrame.left = mRect.left + mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);

        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        float left = mRectFrame.left;
        float top = mRectFrame.top + mArrowPosition + mCornersRadius;
        float arrowCenterRadius = arrowRadius();
        // Mirrors the bottom case onto the left edge: the tip sits arrowHeight to the left of the
        // body and its curve runs vertically.
        float arrowPointX = left - mArrowHeight + arrowCenterRadius;
        float arrowPointY = top + (mArrowWidth * 0.5f) - arrowCenterRadius;

        mArrowPath.moveTo(arrowPointX, arrowPointY);
        mArrowPath.cubicTo(
                arrowPointX,
                arrowPointY,
                arrowPointX - arrowCenterRadius,
                arrowPointY + arrowCenterRadius,
                arrowPointX,
                arrowPointY + arrowCenterRadius * 2.0f
        );
        mArrowPath.lineTo(left, top + mArrowWidth);
        mArrowPath.lineTo(left, top);
        mArrowPath.close();

        mPath.op(mArrowPath, Path.Op.UNION);
    }

    private void onRightPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();
        mRectFrame.set(mRect);
        mRectFrame.right = mRect.right - mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);

        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        float right = mRectFrame.right;
        float top = mRectFrame.top + mCornersRadius + mArrowPosition;
        float arrowCenterRadius = arrowRadius();
        // Same as the left case, but the tip lies arrowHeight to the right of the body and the
        // curve bulges outward to the right.
        float arrowPointX = right + mArrowHeight - arrowCenterRadius;
        float arrowPointY = top + (mArrowWidth * 0.5f) - arrowCenterRadius;

        mArrowPath.moveTo(arrowPointX, arrowPointY);
        mArrowPath.cubicTo(
                arrowPointX,
                arrowPointY,
                arrowPointX + arrowCenterRadius,
                arrowPointY + arrowCenterRadius,
                arrowPointX,
                arrowPointY + arrowCenterRadius * 2.0f
        );
        mArrowPath.lineTo(right, top + mArrowWidth);
        mArrowPath.lineTo(right, top);
        mArrowPath.close();

        mPath.op(mArrowPath, Path.Op.UNION);
    }

    private void onTopPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();
        mRectFrame.set(mRect);
        mRectFrame.top = mRect.top + mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);

        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        float left = mRectFrame.left + mCornersRadius + mArrowPosition;
        float top = mRectFrame.top;
        float arrowCenterRadius = arrowRadius();
        float arrowPointX = left + (mArrowWidth * 0.5f) - arrowCenterRadius;
        // The tip lies arrowHeight above the body, and its curve bends upward.
        float arrowPointY = top - mArrowHeight + arrowCenterRadius;
        mArrowPath.moveTo(arrowPointX, arrowPointY);
        mArrowPath.cubicTo(
                arrowPointX,
                arrowPointY,
                arrowPointX + arrowCenterRadius,
                arrowPointY - arrowCenterRadius,
                arrowPointX + arrowCenterRadius * 2.0f,
                arrowPointY
        );
        mArrowPath.lineTo(left + mArrowWidth, top);
        mArrowPath.lineTo(left, top);
        mArrowPath.close();

        mPath.op(mArrowPath, Path.Op.UNION);
    }

    /**
     * Every corner gets the same radius on both axes.
     */
    private float[] rectRadius() {
        return new float[]{
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
                mCornersRadius,
        };
    }

    public Bubble arrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        return this;
    }

    public Bubble arrowHeight(float arrowHeight) {
        this.mArrowHeight = arrowHeight;
        return this;
    }

    public Bubble arrowPosition(float arrowPosition) {
        this.mArrowPosition = arrowPosition;
        return this;
    }

    public Bubble arrowWidth(float arrowWidth) {
        this.mArrowWidth = arrowWidth;
        return this;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * mRect must be set before paintGradient and refreshPath, because both read it.
     */
    public Bubble bounds(RectF rect) {
        mRect.set(rect);
        return this;
    }

    /**
     * Start and end colours follow the new base colour only while they still equal the old one.
     * For example, with everything transparent, bubbleColor(RED) makes all three RED and the fill
     * solid, and a later bubbleColorStart(BLUE) turns it into a gradient.
     */
    public Bubble bubbleColor(int color) {
        if (mBubbleColorStart == bubbleColor) mBubbleColorStart = color;
        if (mBubbleColorEnd == bubbleColor) mBubbleColorEnd = color;
        this.bubbleColor = color;
        return this;
    }

    public Bubble bubbleColorEnd(int color) {
        this.mBubbleColorEnd = color;
        return this;
    }

    public Bubble bubbleColorStart(int color) {
        this.mBubbleColorStart = color;
        return this;
    }

    public Bubble cornersRadius(float cornersRadius) {
        this.mCornersRadius = cornersRadius;
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (enableDrawing) {
            // The fill is drawn first so the stroke lies on top of its edge.
            canvas.drawPath(mPath, mPaint);
            canvas.drawPath(mPath, mStrokePaint);
        }
    }

    public void enableDrawing() {
        enableDrawing = true;
    }

    /**
     * The bounds size is truncated to int, and it is 0 until bounds has been called.
     */
    @Override
    public int getIntrinsicHeight() {
        return (int) mRect.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) mRect.width();
    }

    /**
     * Both paints are reset, which clears any shader from paintGradient, so initPaint must run
     * before paintGradient. Values set later reach the paints only on the next call. The solid
     * fill colour is set only when no gradient will supply it.
     */
    public void initPaint() {
        mPaint.reset();
        mStrokePaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);
        if (!isGradient()) {
            mPaint.setColor(this.bubbleColor);
        }
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStyle(Paint.Style.FILL);

        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setColor(strokeColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
    }

    public Bubble paintGradient() {
        if (isGradient()) {
            // Both x coordinates are 0, so the colour changes only with y, from the top of mRect
            // to its bottom, and is clamped beyond those edges.
            LinearGradient linearGradient = new
                    LinearGradient(0, this.mRect.top, 0, this.mRect.bottom
                    , this.mBubbleColorStart, this.mBubbleColorEnd, Shader.TileMode.CLAMP);
            mPaint.setShader(linearGradient);
        }
        return this;
    }

    /**
     * Direction variants share one builder per side; the centred and right-aligned variants differ
     * only in the arrow position the caller passes in.
     */
    public Bubble refreshPath() {
        switch (this.arrowDirection) {
            case LEFT:
            case LEFT_CENTER:
                onLeftPath();
                break;
            case RIGHT:
            case RIGHT_CENTER:
                onRightPath();
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                onBottomPath();
                break;
            case TOP:
            case TOP_CENTER:
            case TOP_RIGHT:
                onTopPath();
                break;
        }
        return this;
    }

    @Override
    public void setAlpha(int i) {
        // Only the fill paint takes the alpha; the stroke keeps its own.
        mPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    public Bubble strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public Bubble strokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
        return this;
    }
}
