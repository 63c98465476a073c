/*
 * Stand-in for Banner (com.youth.banner, 2.x as the SDK's callers use it): the dot indicator.
 */
package com.youth.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youth.banner.constant.IndicatorConfig;

/**
 * One dot per page, the current one larger and in the selected colour. With overDraw set, a
 * subclass draws the dots itself and this class only measures.
 */
public class CircleIndicator extends View {
    /**
     * onPageChanged changes the dot count and so asks for a new layout, while onPageSelected only
     * redraws. onMeasure sizes the row as count−1 normal dots and spaces plus one selected dot. At
     * density 2 with 3 pages that is 10·2 + 14 + 10·2 = 54 px wide and 14 px high. A count of 0 or
     * 1 measures 0 by 0.
     */
    protected final IndicatorConfig config = new IndicatorConfig();
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mNormalRadius;
    protected int mSelectedRadius;
    protected int maxRadius;
    protected boolean overDraw;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = context.getResources().getDisplayMetrics().density;
        config.setNormalWidth((int) (5 * dp));
        config.setSelectedWidth((int) (7 * dp));
        config.setIndicatorSpace((int) (5 * dp));
        config.setNormalColor(0x88FFFFFF);
        config.setSelectedColor(0x88000000);
        mPaint.setColor(config.getNormalColor());
    }

    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    /** The banner's page count changed. */
    public void onPageChanged(int count, int currentPosition) {
        config.setIndicatorSize(count);
        config.setCurrentPosition(currentPosition);
        requestLayout();
    }

    public void onPageSelected(int position) {
        config.setCurrentPosition(position);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mSelectedRadius, mNormalRadius);
        int width = config.getNormalWidth() * (count - 1) + config.getSelectedWidth()
                + config.getIndicatorSpace() * (count - 1);
        setMeasuredDimension(width, Math.max(config.getNormalWidth(), config.getSelectedWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (overDraw || count <= 1) {
            return;
        }
        float left = 0;
        for (int i = 0; i < count; i++) {
            boolean selected = i == config.getCurrentPosition();
            int radius = selected ? mSelectedRadius : mNormalRadius;
            mPaint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            canvas.drawCircle(left + radius, maxRadius, radius, mPaint);
            left += radius * 2 + config.getIndicatorSpace();
        }
    }
}
