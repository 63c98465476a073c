/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

/** One cell being drawn: its value, its text, its place and its column. */
public class CellInfo<T> {
    public T data;
    public String value;
    public int row;
    public int col;
    public Column<T> column;

    public void set(Column<T> column, T data, String value, int row, int col) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.row = row;
        this.col = col;
    }
}
