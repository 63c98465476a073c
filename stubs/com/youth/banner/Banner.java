/*
 * Stand-in for Banner (com.youth.banner, 2.x as the SDK's callers use it): a carousel over the
 * served androidx ViewPager2.
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.constant.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

/**
 * Shows the adapter's pages one at a time and moves to the next every few seconds (back to the
 * first after the last) while attached and not touched; the indicator follows the current page.
 */
public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>> extends FrameLayout {
    private static final long LOOP_TIME = 3000;
    private final ViewPager2 mViewPager;
    private BA mAdapter;
    private CircleIndicator mIndicator;
    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            int count = getItemCount();
            if (count > 1) {
                // After the last page this jumps back to the first without animation; the
                // library's default infinite loop keeps scrolling forward through extra pages
                // added at both ends.
                int next = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(next, next != 0);
                postDelayed(this, LOOP_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) mIndicator.onPageSelected(position);
            }
        });
    }

    public Banner<T, BA> setAdapter(BA adapter) {
        mAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                pagesChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                pagesChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                pagesChanged();
            }
        });
        mViewPager.setAdapter(adapter);
        pagesChanged();
        return this;
    }

    public BA getAdapter() {
        return mAdapter;
    }

    /** Puts the indicator at the bottom centre, inside the margins of its config. */
    public Banner<T, BA> setIndicator(CircleIndicator indicator) {
        if (mIndicator != null) removeView(mIndicator);
        mIndicator = indicator;
        IndicatorConfig.Margins m = indicator.getIndicatorConfig().getMargins();
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        addView(indicator, lp);
        pagesChanged();
        return this;
    }

    private int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    private void pagesChanged() {
        if (mIndicator != null) mIndicator.onPageChanged(getItemCount(), mViewPager.getCurrentItem());
        restartLoop();
    }

    private void restartLoop() {
        removeCallbacks(mLoop);
        if (isAttachedToWindow() && getItemCount() > 1) postDelayed(mLoop, LOOP_TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLoop);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mLoop);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restartLoop();
        }
        return super.dispatchTouchEvent(ev);
    }
}
