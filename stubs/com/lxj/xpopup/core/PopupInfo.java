// Stand-in for XPopup's PopupInfo (com.lxj:xpopup, not served here): the options set on
// XPopup.Builder, read by BasePopupView.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean hasShadowBg = true;
    /** No blur is drawn: a blurred background shows as the plain dim. */
    public boolean hasBlurBg = false;
    public int shadowBgColor = 0x7F000000;
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    /** Accepted; no separate status bar shadow is drawn. */
    public boolean hasStatusBarShadow = false;
    public int maxWidth;
    public int maxHeight;
    public int popupHeight;
    public PopupPosition popupPosition = null;
    public boolean moveUpToKeyboard = true;
    /** Accepted; a dismissed popup is always taken off the screen and may be shown again. */
    public boolean isDestroyOnDismiss = false;
    public boolean autoOpenSoftInput = false;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public SimpleCallback xPopupCallback;
}
