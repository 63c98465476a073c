/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.data.style;

import android.graphics.Color;
import android.graphics.Paint;

/** Text size (px), colour and weight of a part of the table. */
public class FontStyle {
    private int textSize = 28;
    private int textColor = Color.BLACK;
    private boolean isBold;

    public FontStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontStyle setIsBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public void fillPaint(Paint paint) {
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(isBold);
        paint.setStyle(Paint.Style.FILL);
    }
}
