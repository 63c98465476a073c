// Stand-in for XPopup's BasePopupView (com.lxj:xpopup, not served here). A popup is a full-screen
// FrameLayout added over the activity's content (android.R.id.content): dimmed when hasShadowBg,
// holding a content frame into which getImplLayoutId() is inflated once, before onCreate. A tap
// outside the content frame or the back key dismisses it when the options allow; dismissing takes
// it off the screen and calls onDismiss and the callback. Subclasses place the content frame.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();
    private final ContentFrame contentFrame;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        contentFrame = new ContentFrame(context);
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            int keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            if (popupInfo.moveUpToKeyboard) {
                contentFrame.setTranslationY(-keyboardShift(keyboard));
            }
            onKeyboardHeightChange(keyboard);
            return insets;
        });
    }

    /** Where the content frame sits inside the full-screen popup. */
    protected abstract int getContentGravity();

    /** How far the content moves up for a keyboard of the given height. */
    protected int keyboardShift(int keyboardHeight) {
        return keyboardHeight / 2;
    }

    /** Whether the content frame takes the whole width, or the whole height, when no size is set. */
    protected boolean fillsWidth() {
        return false;
    }

    protected boolean fillsHeight() {
        return false;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    /** Runs once, after the layout is inflated and before the popup is first shown. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onKeyboardHeightChange(int height) {
    }

    /** The frame holding the inflated layout. */
    public ViewGroup getPopupContentView() {
        return contentFrame;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Window getHostWindow() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow();
    }

    public boolean isShow() {
        return showing;
    }

    /**
     * The popup appears at once, and dismiss takes it off at once and calls onDismiss and the
     * callback in the same call; the library animates showing and dismissing by default and calls
     * onDismiss only after the dismiss animation ends.
     */
    public BasePopupView show() {
        Activity activity = getActivity();
        if (showing || activity == null) return this;
        ViewGroup decor = activity.findViewById(android.R.id.content);
        if (decor == null) return this;
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) LayoutInflater.from(getContext()).inflate(layoutId, contentFrame, true);
            onCreate();
        }
        ((LayoutParams) contentFrame.getLayoutParams()).gravity = getContentGravity();
        setBackgroundColor(popupInfo.hasShadowBg || popupInfo.hasBlurBg ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        int ui = 0;
        if (!popupInfo.hasStatusBar) ui |= SYSTEM_UI_FLAG_FULLSCREEN;
        if (!popupInfo.hasNavigationBar) ui |= SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (ui != 0) ui |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        setSystemUiVisibility(ui);
        showing = true;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        ViewCompat.requestApplyInsets(this);
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
        if (popupInfo.autoOpenSoftInput) {
            EditText editText = findEditText(contentFrame);
            if (editText != null) {
                editText.requestFocus();
                editText.post(() -> inputMethod().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
            }
        }
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        inputMethod().hideSoftInputFromWindow(getWindowToken(), 0);
        clearFocus();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && showing) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Touches never pass through to the screen below; a tap outside the content may dismiss. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) {
            float x = event.getX(), y = event.getY() - contentFrame.getTranslationY();
            boolean inside = x >= contentFrame.getLeft() && x < contentFrame.getRight()
                    && y >= contentFrame.getTop() && y < contentFrame.getBottom();
            if (!inside) dismiss();
        }
        return true;
    }

    private InputMethodManager inputMethod() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int spec(int parentSpec, int size, int max, boolean fill) {
        int available = MeasureSpec.getSize(parentSpec);
        if (max > 0) available = Math.min(available, max);
        if (size > 0) return MeasureSpec.makeMeasureSpec(Math.min(size, available), MeasureSpec.EXACTLY);
        return MeasureSpec.makeMeasureSpec(available, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    /** Sizes the content by the popup's width/height, bounded by its max width/height. */
    private class ContentFrame extends FrameLayout {
        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(spec(widthMeasureSpec, getPopupWidth(), getMaxWidth(), fillsWidth()),
                    spec(heightMeasureSpec, getPopupHeight(), getMaxHeight(), fillsHeight()));
        }
    }
}
