/*
 * A ScrollView whose height is capped by the android:maxHeight attribute read from its XML
 * attributes. The constructors that take attributes read the cap once, outside edit mode, and
 * onMeasure applies it on every measure pass.
 */
package com.sellalia.shipper.assister.funs.assem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.sellalia.shipper.assister.R;

public class MaxHeightScrollView extends ScrollView {
    /**
     * Stays 0 for the one-argument constructor and in edit mode, because init is not run then.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // When the attribute is absent, the cap is 200 px.
            maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightScrollView_android_maxHeight, 200);
            ta.recycle();
        }
    }

    // Limits the measured height to at most maxHeight
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, not combined. With maxHeight 300 px, content 500
        // px tall measures 300 px and content 120 px tall measures 120 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
