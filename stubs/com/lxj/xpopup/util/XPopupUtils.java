// Stand-in for XPopup's XPopupUtils (com.lxj:xpopup, not served here): only getStatusBarHeight.
package com.lxj.xpopup.util;

import android.content.res.Resources;
import android.view.Window;

public final class XPopupUtils {
    private XPopupUtils() {
    }

    /** The status bar height of the window's device, in px (the framework's status_bar_height). */
    public static int getStatusBarHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
