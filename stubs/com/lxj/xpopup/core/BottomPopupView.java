// Stand-in for XPopup's BottomPopupView (com.lxj:xpopup, not served here): the content sits at the
// bottom, across the width, and rises above the keyboard.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/**
 * Cannot be dragged down to dismiss here; the library's bottom popup can be, by default.
 */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected boolean fillsWidth() {
        return true;
    }

    @Override
    protected int keyboardShift(int keyboardHeight) {
        return keyboardHeight;
    }
}
