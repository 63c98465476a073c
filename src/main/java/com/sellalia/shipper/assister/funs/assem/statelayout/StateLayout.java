/*
 * Adds a recorded state to LoadingLayout by setting mState in each show override before calling
 * super. The error text shown is the main error line plus an optional second line, joined in
 * errorText, which the parent uses whenever it fills the error view. Each state view gets the
 * window background colour from onStateViewCreated unless noBackground was set before that view
 * was made.
 */
package com.sellalia.shipper.assister.funs.assem.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout;

/**
 * A LoadingLayout that also keeps its state, a second error line (errorTextEx) and a retry
 * action. Its state views get the window colour as background unless noBackground is set.
 */
public class StateLayout extends LoadingLayout {
    /**
     * Stays None until the first show call.
     */
    private State mState = State.None;
    private String mErrorTextEx = "";
    private boolean mNoBackground = false;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public State getState() {
        return mState;
    }

    public String getErrorTextEx() {
        return mErrorTextEx;
    }

    public void setErrorTextEx(String text) {
        mErrorTextEx = text;
        // Setting the main text to itself refreshes an error view that is already showing, with
        // the new combined text.
        setMErrorText(getMErrorText());
    }

    public void setMRetryAction(Runnable action) {
        // Wraps the Runnable so it runs on each tap of the error view.
        setRetryListener(v -> action.run());
    }

    public boolean isNoBackground() {
        return mNoBackground;
    }

    /**
     * Same value as isNoBackground, under a second getter name.
     */
    public boolean getNoBackground() {
        return mNoBackground;
    }

    /** Takes effect for state views made after this call. */
    public void setNoBackground(boolean noBackground) {
        mNoBackground = noBackground;
    }

    @Override
    protected String errorText() {
        String text = getMErrorText() == null ? "" : getMErrorText();
        String ex = mErrorTextEx == null ? "" : mErrorTextEx;
        // Joins non-empty lines with a newline: "Timeout" and "Tap to retry" give "Timeout\nTap to
        // retry"; when one is empty only the other is shown, and nulls count as empty.
        return text.isEmpty() ? ex : ex.isEmpty() ? text : text + "\n" + ex;
    }

    @Override
    protected void onStateViewCreated(View view) {
        // The colour is set only when a view is made, so later changes to mNoBackground leave
        // existing views as they are.
        if (!mNoBackground) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.g_window_bg_2));
        }
    }

    @Override
    public void showLoading() {
        // The state is recorded before super runs, so getState already reports the new state while
        // the view is being made or shown.
        mState = State.Loading;
        super.showLoading();
    }

    @Override
    public void showEmpty() {
        mState = State.Empty;
        super.showEmpty();
    }

    @Override
    public void showError() {
        mState = State.Error;
        super.showError();
    }

    @Override
    public void showContent() {
        mState = State.Content;
        super.showContent();
    }
}
