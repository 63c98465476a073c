/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.draw.TextDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A column made from an annotated field of the row class: its values for the shown rows, its
 * title, how its cells are drawn and its width.
 */
public class Column<T> {
    private final int id;
    private String columnName;
    private final String fieldName;
    private final Field field;
    private final boolean fixed;
    private TextDrawFormat<T> drawFormat = new TextDrawFormat<>();
    private Paint.Align textAlign;
    private final List<T> datas = new ArrayList<>();
    private int computeWidth;

    public Column(int id, String columnName, Field field, boolean fixed) {
        this.id = id;
        this.columnName = columnName;
        this.field = field;
        this.fieldName = field.getName();
        this.fixed = fixed;
        field.setAccessible(true);
    }

    public int getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isFixed() {
        return fixed;
    }

    public TextDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(TextDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    /** Reads this column's value out of each row. */
    @SuppressWarnings("unchecked")
    public void fillData(List<?> rows) {
        datas.clear();
        try {
            for (Object row : rows) {
                datas.add(row == null ? null : (T) field.get(row));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<T> getDatas() {
        return datas;
    }

    /** The value in the row at position. */
    public T formatData(int position) {
        return datas.get(position);
    }

    /** The text of the value in the row at position. */
    public String format(int position) {
        T value = formatData(position);
        return value == null ? "" : value.toString();
    }

    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }
}
