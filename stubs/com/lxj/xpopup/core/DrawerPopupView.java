// Stand-in for XPopup's DrawerPopupView (com.lxj:xpopup, not served here): the content takes the
// full height on the left, or on the right with PopupPosition.Right.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.enums.PopupPosition;

/**
 * Cannot be swiped closed here, unlike the library's drawer.
 */
public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return popupInfo != null && popupInfo.popupPosition == PopupPosition.Right
                ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;
    }

    @Override
    protected boolean fillsHeight() {
        return true;
    }

    @Override
    protected int keyboardShift(int keyboardHeight) {
        return 0;
    }
}
