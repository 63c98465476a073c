/*
 * Lays out views from an XBaseAdapter in rows that wrap when the next view would pass the
 * available width, optionally centering each row. onMeasure rebuilds the children from the adapter
 * on every pass, leaves out items past the line limit or a fixed height, and stores each row's
 * width in lineWidthInfo. onLayout then repeats the same wrap decisions and reads those widths to
 * center rows, so measuring must run before layout. A data-set observer, registered while
 * attached, requests a new layout whenever the adapter reports a change.
 */
package com.sellalia.shipper.assister.funs.assem.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XBaseAdapter;

/**
 * Flow流式布局.
 */
public class XFlowLayout extends ViewGroup {

    private XBaseAdapter mAdapter;

    /**
     * Maximum number of rows; any value below 1, such as the default -1, means no limit, because
     * onMeasure only stops at the limit when maxLine is at least 1.
     */
    private int maxLine = -1;
    /**
     * Row width in pixels, margins included, keyed by 1-based row number; onMeasure fills it only
     * when centering, and onLayout reads it to find each row's left offset.
     */
    private final SparseIntArray lineWidthInfo = new SparseIntArray();
    private DataSetObserver mObserver;
    private boolean centerHorizontal = false;
    /**
     * Tracks whether mObserver is registered, so attach, detach and setAdapter never register it
     * twice or unregister it when it is absent.
     */
    private boolean isRegister = false;

    public XFlowLayout(Context context) {
        this(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XFlowLayout, defStyleAttr, 0);
        maxLine = typedArray.getInteger(R.styleable.XFlowLayout_july_max_line, -1);
        centerHorizontal = typedArray.getBoolean(R.styleable.XFlowLayout_july_center_horizontal, false);
        typedArray.recycle();
    }

    private void registerAdapter() {
        if (mAdapter != null && mObserver != null && !isRegister) {
            mAdapter.registerDataSetObserver(mObserver);
            isRegister = true;
        }
    }

    private void unRegisterAdapter() {
        if (mAdapter != null && mObserver != null && isRegister) {
            isRegister = false;
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Measure and layout cast every child's params to MarginLayoutParams, so XML-inflated
        // children need margin-aware params from here.
        return new MarginLayoutParams(getContext(), attrs);
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerAdapter();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops adapter changes from requesting layout while off screen;
        // onAttachedToWindow registers again.
        unRegisterAdapter();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int tempWidth = getPaddingLeft();
        int tempHeight = getPaddingTop();
        int lastChildHeight = 0;
        int tempLine = 0;
        // The centering shift of the current row, left out when deciding wraps as onMeasure did.
        int centerOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            // Subtracting centerOffset gives the same running width onMeasure used, so rows break
            // at the same children. Example: width 300, no padding, a first row of 200 gives
            // offset 50; a 120-wide child after it gives 120+250-50=320, which is over 300 and
            // wraps, as in onMeasure.
            if (childWidth + tempWidth - centerOffset <= getWidth() - getPaddingLeft() - getPaddingRight()) {
                // 加上当前布局处于同一行
                if (tempLine == 0) {
                    // 第一行
                    if (centerHorizontal) {
                        // Only when centering does the first child move the row counter to 1, so
                        // row one's stored width can be looked up; the offset is half the unused
                        // width.
                        tempLine += 1;
                        int emptyWidth = getWidth() - getPaddingLeft() - getPaddingRight() - lineWidthInfo.get(tempLine);
                        centerOffset = emptyWidth / 2;
                        tempWidth = centerOffset + getPaddingLeft();
                    }
                }
                childView.layout(marginLayoutParams.leftMargin + tempWidth, marginLayoutParams.topMargin + tempHeight,
                        marginLayoutParams.leftMargin + tempWidth + childView.getMeasuredWidth(), marginLayoutParams.topMargin + tempHeight + childView.getMeasuredHeight());
                // The running x includes both margins, so the next child starts after this one's
                // right margin.
                tempWidth = tempWidth + childWidth;
                if (childHeight > lastChildHeight) {
                    lastChildHeight = childHeight;
                }
            } else {
                // 换行布局
                tempHeight = tempHeight + lastChildHeight;
                // The row number advances in step with onMeasure so lineWidthInfo.get returns this
                // row's width.
                tempLine += 1;
                // 一行的初始横坐标
                if (centerHorizontal) {
                    int emptyWidth = getWidth() - getPaddingLeft() - getPaddingRight() - lineWidthInfo.get(tempLine);
                    centerOffset = emptyWidth / 2;
                    tempWidth = centerOffset + getPaddingLeft();
                } else {
                    tempWidth = getPaddingLeft();
                }
                // A child wider than the whole content area is clamped between the paddings, less
                // its margins, instead of using its measured width.
                if (childWidth > getWidth() - getPaddingLeft() - getPaddingRight()) {
                    childView.layout(getPaddingLeft() + marginLayoutParams.leftMargin, marginLayoutParams.topMargin + tempHeight,
                            getWidth() - getPaddingRight() - marginLayoutParams.rightMargin, marginLayoutParams.topMargin + tempHeight + childView.getMeasuredHeight());
                } else {
                    childView.layout(marginLayoutParams.leftMargin + tempWidth, marginLayoutParams.topMargin + tempHeight,
                            childView.getMeasuredWidth() + tempWidth + marginLayoutParams.leftMargin, marginLayoutParams.topMargin + tempHeight + childView.getMeasuredHeight());
                }
                tempWidth = tempWidth + childWidth;
                // The new row's height starts from the child that opened it, not from the previous
                // row's tallest child.
                lastChildHeight = childHeight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdapter == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int tempWidth = getPaddingLeft();
        int tempHeight = getPaddingTop();
        // Children are rebuilt from the adapter on each measure pass, so getView runs for every
        // item each time and earlier views are dropped.
        removeAllViews();
        int tempLine = 0;
        int maxHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int index = i;
            final View childView = mAdapter.getView(index, this);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            // Rows are counted from 1: the first item opens row one.
            if (tempLine == 0) {
                tempLine = tempLine + 1;
            }

            if ((tempWidth + childWidth) <= widthSize - getPaddingLeft() - getPaddingRight()) {
                tempWidth = tempWidth + childWidth;
                //同行取大值
                if (childHeight > maxHeight) {
                    maxHeight = childHeight;
                }
                maxWidth = maxWidth + childWidth;
            } else {
                //换行加上上一行的高度，同时将宽度设为当前子View的宽度
                if (maxLine < 1 || tempLine < maxLine) {
                    // 当设置固定高度时会导致超出范围
                    if (heightMode == MeasureSpec.EXACTLY) {
                        // With a fixed height, the estimate multiplies the row count by the
                        // current child's height; if that plus padding exceeds the given height,
                        // this child and all later items are left out.
                        int linHeight = getPaddingTop() + getPaddingBottom() + (tempLine * childHeight);
                        if (linHeight > heightSize) {
                            break;
                        }
                    }
                    tempHeight = tempHeight + maxHeight;
                    tempWidth = getPaddingLeft() + childWidth;
                    if (centerHorizontal) {
                        // The finished row's width is stored before tempLine advances;
                        // SparseIntArray.append on an existing key replaces the value, so a repeat
                        // measure overwrites earlier widths.
                        lineWidthInfo.append(tempLine, maxWidth);
                    }
                    tempLine += 1;
                    maxWidth = childWidth;
                    maxHeight = childHeight;
                } else {
                    // Reaching maxLine ends the loop, so later items are never added as children.
                    break;
                }
            }
            addView(childView);
        }
        // The last row's height is added here because a row only adds its height when a later
        // child wraps.
        tempHeight = tempHeight + maxHeight;
        if (centerHorizontal) {
            lineWidthInfo.append(tempLine, maxWidth);
        }

        int measureWidth = widthSize;
        int measureHeight = tempHeight;
        // An exact height is used as given; otherwise the bottom padding is added to the content
        // height, which already began at the top padding. Width always takes the spec size.
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize;
        } else {
            measureHeight += getPaddingBottom();
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setAdapter(XBaseAdapter adapter) {
        unRegisterAdapter();
        if (adapter == null) {
            throw new NullPointerException("FlowBaseAdapter is null");
        }
        mAdapter = adapter;
        // The observer only requests a layout; since onMeasure rebuilds every child, that is
        // enough to show changed data.
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
            }
        };
        // registerAdapter does not check attachment, so the new observer is registered at once.
        registerAdapter();
        requestLayout();
    }
}
