/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.utils;

import android.graphics.Paint;

public class DrawUtils {

    /** The width of the widest of the lines. */
    public static int getMultiTextWidth(Paint paint, String[] values) {
        int width = 0;
        for (String value : values) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(value)));
        }
        return width;
    }

    /** The height of one line of text. */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
