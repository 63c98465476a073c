/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.utils.DrawUtils;

/**
 * Draws a cell's text in the content style, one line per "\n", centred in the cell unless the
 * column says otherwise; measures the cell the same way.
 */
public class TextDrawFormat<T> {

    public int measureWidth(Column<T> column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextWidth(paint, getSplitString(column.format(position)));
    }

    public int measureHeight(Column<T> column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return getSplitString(column.format(position)).length * DrawUtils.getTextHeight(paint);
    }

    public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
        Paint paint = config.getPaint();
        setTextPaint(config, cellInfo, paint);
        drawText(c, cellInfo.value, rect, paint);
    }

    protected void setTextPaint(TableConfig config, CellInfo<T> cellInfo, Paint paint) {
        config.getContentStyle().fillPaint(paint);
        Paint.Align align = cellInfo != null && cellInfo.column != null ? cellInfo.column.getTextAlign() : null;
        paint.setTextAlign(align != null ? align : Paint.Align.CENTER);
    }

    protected void drawText(Canvas c, String value, Rect rect, Paint paint) {
        if (c == null || rect == null || paint == null || value == null) {
            return;
        }
        String[] lines = getSplitString(value);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = rect.centerY() - lineHeight * lines.length / 2f;
        float x = paint.getTextAlign() == Paint.Align.LEFT ? rect.left
                : paint.getTextAlign() == Paint.Align.RIGHT ? rect.right : rect.centerX();
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], x, top + lineHeight * i - fm.ascent, paint);
        }
    }

    protected String[] getSplitString(String value) {
        return (value == null ? "" : value).split("\n");
    }
}
