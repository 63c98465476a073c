// Stand-in for XPopup's PopupPosition (com.lxj:xpopup, not served here): the side a drawer opens on.
package com.lxj.xpopup.enums;

/**
 * The library's enum also has Top and Bottom.
 */
public enum PopupPosition {
    Left, Right
}
