/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

/**
 * Draws the lines around cells, with the paint already set from the grid style; subclasses choose
 * which lines a cell gets or draw their own.
 */
public class BaseGridFormat {

    public void drawColumnTitleGrid(Canvas c, Rect rect, int col, Paint paint) {
        c.drawRect(rect, paint);
    }

    public void drawContentGrid(Canvas c, int col, int row, Rect rect, CellInfo<?> cellInfo, Paint paint) {
        if (isShowHorizontalLine(col, row, cellInfo)) {
            c.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            c.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        if (isShowVerticalLine(col, row, cellInfo)) {
            c.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
            c.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }
    }

    protected boolean isShowHorizontalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }

    protected boolean isShowVerticalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }
}
