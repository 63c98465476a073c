/*
 * Keeps one process-wide floating layer and the last position its window was moved to.
 * createFloatView builds the layer lazily from the view's context, replaces any child with the
 * same simple class name, adds the view and asks the layer to show itself. closeFloatView closes
 * the layer and drops it, so the next create builds a fresh one.
 */
package com.sellalia.shipper.assister.flyer;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class WindowFlyerHelper {
    private WindowFlyerViewLayout mFloatView;
    /**
     * Written by the layer's notifyView on each reposition and read by show, which then places a
     * new layer at the saved point instead of its default spot.
     */
    public final Point mStartPoint = new Point(0, 0);
    public boolean isStartPointChanged = false;

    private WindowFlyerHelper() {
    }

    public static WindowFlyerHelper getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * 关闭指定的悬浮控件
     * 悬浮层也会同步关闭并释放
     *
     * @param floatView 想要移除的悬浮控件
     */
    public void closeFloatView(WindowFlyerView floatView) {
        if (floatView == null) {
            return;
        }

        if (mFloatView != null) {
            mFloatView.close();
            mFloatView.removeView(floatView);
        }
        mFloatView = null;
    }

    /**
     * 创建悬浮控件
     *
     * @param floatView 想要在悬浮层里显示的控件
     */
    public boolean createFloatView(WindowFlyerView floatView, FrameLayout.LayoutParams params) {
        if (mFloatView == null) {
            mFloatView = new WindowFlyerViewLayout(floatView.getContext());
        }

        String floatClassName = floatView.getClass().getSimpleName() + "";
        int len = mFloatView.getChildCount();
        // Walking backwards keeps removals from shifting the indices still to visit, so one view
        // per simple class name remains.
        for (int i = len - 1; i >= 0; i--) {
            View view = mFloatView.getChildAt(i);
            String viewClassName = view.getClass().getSimpleName() + "";
            if (viewClassName.equals(floatClassName)) {
                mFloatView.removeView(view);
            }
        }
        mFloatView.addView(floatView, params);
        // The view's context must be an Activity, because it is cast to one here.
        return mFloatView.show((Activity) floatView.getContext(), params);
    }

    private static final class ManagerHolder {
        private static final WindowFlyerHelper HOLDER = new WindowFlyerHelper();
    }
}
