/*
 * Stacks up to three state views (loading, empty, error) on top of its own children. Each one is
 * made the first time its show method runs, from the layout id given to setLoading or setEmpty, or
 * else from a default ProgressBar or centred grey TextView. It passes through onStateViewCreated
 * and is added last, so it draws above the content. Every show call goes through show(View), which
 * makes exactly one state view, or all non-state children, visible. Text is put in again on every
 * showEmpty and showError, so text set while hidden takes effect the next time.
 */
package com.sellalia.shipper.assister.funs.assem.loading_layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows its own children (the content) or, in front of them, a loading, empty or error view.
 * The state views are made on first use: a ProgressBar and centred texts, or the layouts given to
 * setLoading/setEmpty. Tapping the error view calls the retry listener.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * A layout id of 0 means no custom layout, so the default view is made instead.
     */
    private int mLoadingLayoutId;
    private int mEmptyLayoutId;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private String mEmptyText = "";
    private String mErrorText = "";
    private View.OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoading(int layoutId) {
        // Dropping the current view makes the next showLoading inflate the new layout rather than
        // reuse the old view.
        removeStateView(mLoadingView);
        mLoadingView = null;
        mLoadingLayoutId = layoutId;
    }

    public void setEmpty(int layoutId) {
        removeStateView(mEmptyView);
        mEmptyView = null;
        mEmptyLayoutId = layoutId;
    }

    /**
     * The M-prefixed accessors and the plain setters are the same operations under two names.
     */
    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String text) {
        mEmptyText = text;
        // An empty view that already exists is updated at once; otherwise the text waits for
        // showEmpty.
        if (mEmptyView != null) setText(mEmptyView, text);
    }

    public void setEmptyText(String text) {
        setMEmptyText(text);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        mErrorText = text;
        // Goes through errorText() so a subclass that combines several lines updates the visible
        // error view too.
        if (mErrorView != null) setText(mErrorView, errorText());
    }

    public void setErrorText(String text) {
        setMErrorText(text);
    }

    public void setRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setMRetryListener(View.OnClickListener listener) {
        setRetryListener(listener);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = mLoadingLayoutId != 0 ? inflateState(mLoadingLayoutId) : new ProgressBar(getContext());
            addStateView(mLoadingView);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = mEmptyLayoutId != 0 ? inflateState(mEmptyLayoutId) : newText();
            addStateView(mEmptyView);
        }
        setText(mEmptyView, mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = newText();
            // The listener reads mRetryListener at click time, so a retry listener set after the
            // error view was made still receives the taps.
            mErrorView.setOnClickListener(v -> {
                if (mRetryListener != null) mRetryListener.onClick(v);
            });
            addStateView(mErrorView);
        }
        setText(mErrorView, errorText());
        show(mErrorView);
    }

    public void showContent() {
        // Passing null selects the content branch in show.
        show(null);
    }

    /** The text the error view shows. */
    protected String errorText() {
        return mErrorText;
    }

    /** Called for each state view when it is made, before it is added. */
    protected void onStateViewCreated(View view) {
    }

    private boolean isStateView(View view) {
        return view != null && (view == mLoadingView || view == mEmptyView || view == mErrorView);
    }

    /** Shows the given state view, or the content when it is null, and hides the rest. */
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With a state view given, only it is visible. With null, every child that is not one
            // of the three state views is visible, so content added after the state views is shown
            // too.
            boolean visible = stateView == null ? !isStateView(child) : child == stateView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private View inflateState(int layoutId) {
        // Inflating against this parent without attaching gives the root FrameLayout params from
        // the XML, which addStateView keeps.
        return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    private TextView newText() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void addStateView(View view) {
        // The hook runs before addView, so a subclass can style the view before it first draws.
        onStateViewCreated(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views made in code have no params and get centred, wrap-content params.
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        addView(view, params);
    }

    private void removeStateView(View view) {
        if (view != null) removeView(view);
    }

    /** Puts the text into the view if it is a TextView, else into its first TextView. */
    private static boolean setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (setText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
