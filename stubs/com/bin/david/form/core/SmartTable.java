/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.PageTableData;
import com.bin.david.form.utils.DrawUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows of T: the fields of T marked @SmartColumn are its columns, in id order. It draws
 * the table title (the class's @SmartTable name), a column title row and one row per item of the
 * current page, sized to their text; it scrolls by dragging when larger than the view, fixed
 * columns staying in view.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final CellInfo cellInfo = new CellInfo();
    private final Rect rect = new Rect();
    private PageTableData<T> tableData;
    private ColumnsHandler columnsHandler;
    private ViewSizeChange viewSizeChange;
    private int[] rowHeights = new int[0];
    private int titleHeight;
    private int columnTitleHeight;
    private int tableWidth;
    private int tableHeight;
    private int reportedWidth = -1;
    private int reportedHeight = -1;
    private int offsetX;
    private int offsetY;
    private float lastX;
    private float lastY;

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableConfig getConfig() {
        return config;
    }

    /** Called for each column when the columns are made from the row class, before any drawing. */
    public void setColumnsHandler(ColumnsHandler columnsHandler) {
        this.columnsHandler = columnsHandler;
    }

    /** Told the table's full width and height whenever they change. */
    public void setViewSizeChange(ViewSizeChange viewSizeChange) {
        this.viewSizeChange = viewSizeChange;
    }

    /** Replaces the rows; the columns come from the class of the first row. */
    public PageTableData<T> setData(List<T> data) {
        List<T> rows = new ArrayList<>(data);
        List<Column> columns = new ArrayList<>();
        String name = "";
        Class<?> rowClass = null;
        for (T row : rows) {
            if (row != null) {
                rowClass = row.getClass();
                break;
            }
        }
        if (rowClass != null) {
            com.bin.david.form.annotation.SmartTable table =
                    rowClass.getAnnotation(com.bin.david.form.annotation.SmartTable.class);
            name = table != null ? table.name() : "";
            for (Class<?> k = rowClass; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    SmartColumn sc = f.getAnnotation(SmartColumn.class);
                    if (sc != null) {
                        columns.add(new Column(sc.id(), sc.name(), f, sc.fixed()));
                    }
                }
            }
            columns.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
            if (columnsHandler != null) {
                for (Column column : columns) {
                    columnsHandler.onIntercept(column, column.getFieldName());
                }
            }
        }
        tableData = new PageTableData<>(name, rows, columns);
        offsetX = 0;
        offsetY = 0;
        notifyDataChanged();
        return tableData;
    }

    /** Adds rows after the last (isFoot) or before the first. */
    public void addData(List<T> data, boolean isFoot) {
        if (tableData == null || tableData.getColumns().isEmpty()) {
            List<T> rows = tableData == null ? new ArrayList<>() : new ArrayList<>(tableData.getT());
            rows.addAll(isFoot ? rows.size() : 0, data);
            setData(rows);
            return;
        }
        tableData.getT().addAll(isFoot ? tableData.getT().size() : 0, data);
        notifyDataChanged();
    }

    /** Measures the table again from its rows and config, and redraws it. */
    public void notifyDataChanged() {
        tableWidth = 0;
        tableHeight = 0;
        titleHeight = 0;
        columnTitleHeight = 0;
        if (tableData != null) {
            measureTable();
        }
        if (viewSizeChange != null && (tableWidth != reportedWidth || tableHeight != reportedHeight)) {
            reportedWidth = tableWidth;
            reportedHeight = tableHeight;
            viewSizeChange.onSizeChange(tableWidth, tableHeight);
        }
        requestLayout();
        invalidate();
    }

    private void measureTable() {
        Paint paint = config.getPaint();
        List<T> rows = tableData.getPageRows();
        List<Column> columns = tableData.getColumns();
        config.getColumnTitleStyle().fillPaint(paint);
        int titleTextHeight = DrawUtils.getTextHeight(paint);
        if (config.isShowTableTitle() && !tableData.getTableName().isEmpty()) {
            titleHeight = titleTextHeight + 2 * config.getColumnTitleVerticalPadding();
        }
        if (!columns.isEmpty()) {
            columnTitleHeight = titleTextHeight + 2 * config.getColumnTitleVerticalPadding();
        }
        rowHeights = new int[rows.size()];
        for (Column column : columns) {
            column.fillData(rows);
            config.getColumnTitleStyle().fillPaint(paint);
            int width = (int) Math.ceil(paint.measureText(String.valueOf(column.getColumnName())))
                    + 2 * config.getColumnTitleHorizontalPadding();
            for (int i = 0; i < rows.size(); i++) {
                width = Math.max(width, column.getDrawFormat().measureWidth(column, i, config)
                        + 2 * config.getHorizontalPadding());
                rowHeights[i] = Math.max(rowHeights[i], column.getDrawFormat().measureHeight(column, i, config)
                        + 2 * config.getVerticalPadding());
            }
            column.setComputeWidth(width);
            tableWidth += width;
        }
        int extra = config.getMinTableWidth() - tableWidth;
        if (extra > 0 && !columns.isEmpty()) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.get(i);
                column.setComputeWidth(column.getComputeWidth() + extra / columns.size() + (i < extra % columns.size() ? 1 : 0));
            }
            tableWidth += extra;
        }
        tableHeight = titleHeight + columnTitleHeight;
        for (int h : rowHeights) {
            tableHeight += h;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(tableWidth, widthMeasureSpec), resolveSize(tableHeight, heightMeasureSpec));
    }

    private void clampOffsets() {
        offsetX = Math.max(0, Math.min(offsetX, tableWidth - getWidth()));
        offsetY = Math.max(0, Math.min(offsetY, tableHeight - getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        clampOffsets();
        Paint paint = config.getPaint();
        int top = -offsetY;
        if (titleHeight > 0) {
            config.getColumnTitleStyle().fillPaint(paint);
            rect.set(-offsetX, top, tableWidth - offsetX, top + titleHeight);
            drawCentered(canvas, tableData.getTableName(), paint);
            top += titleHeight;
        }
        List<Column> columns = tableData.getColumns();
        int n = columns.size();
        int[] lefts = new int[n];
        boolean[] pinned = new boolean[n];
        int x = -offsetX;
        int pinnedEnd = 0;
        for (int i = 0; i < n; i++) {
            Column column = columns.get(i);
            lefts[i] = x;
            x += column.getComputeWidth();
            // a fixed column scrolled past the left edge (or the fixed ones before it) stays there
            if (column.isFixed() && lefts[i] < pinnedEnd) {
                lefts[i] = pinnedEnd;
                pinned[i] = true;
                pinnedEnd += column.getComputeWidth();
            }
        }
        canvas.save();
        canvas.clipRect(pinnedEnd, 0, getWidth(), getHeight());
        for (int i = 0; i < n; i++) {
            if (!pinned[i]) drawColumn(canvas, i, columns.get(i), lefts[i], top, paint);
        }
        canvas.restore();
        for (int i = 0; i < n; i++) {
            if (pinned[i]) drawColumn(canvas, i, columns.get(i), lefts[i], top, paint);
        }
    }

    private void drawColumn(Canvas canvas, int col, Column column, int left, int top, Paint paint) {
        int right = left + column.getComputeWidth();
        if (right < 0 || left > getWidth()) {
            return;
        }
        rect.set(left, top, right, top + columnTitleHeight);
        if (config.getColumnTitleBackground() != null) {
            config.getColumnTitleBackground().drawBackground(canvas, rect, paint);
        }
        config.getColumnTitleStyle().fillPaint(paint);
        drawCentered(canvas, column.getColumnName(), paint);
        config.getColumnTitleGridStyle().fillPaint(paint);
        config.getTableGridFormat().drawColumnTitleGrid(canvas, rect, col, paint);
        int y = top + columnTitleHeight;
        for (int row = 0; row < rowHeights.length; row++) {
            int h = rowHeights[row];
            if (y + h >= 0 && y <= getHeight()) {
                rect.set(left, y, right, y + h);
                cellInfo.set(column, column.formatData(row), column.format(row), row, col);
                column.getDrawFormat().draw(canvas, rect, cellInfo, config);
                config.getContentGridStyle().fillPaint(paint);
                config.getTableGridFormat().drawContentGrid(canvas, col, row, rect, cellInfo, paint);
            }
            y += h;
        }
    }

    /** One line of text in the middle of rect. */
    private void drawCentered(Canvas canvas, String text, Paint paint) {
        if (text == null) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }

    // Only a one-finger drag moves the table in this stub, and it has no setZoom, unlike
    // SmartTable, which also zooms with a pinch once setZoom turns zoom on.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tableWidth <= getWidth() && tableHeight <= getHeight()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int oldX = offsetX, oldY = offsetY;
                offsetX += (int) (lastX - event.getX());
                offsetY += (int) (lastY - event.getY());
                clampOffsets();
                // as a scrolling view: the parent keeps the drag (a pull down at the top) until the table moves
                if (offsetX != oldX || offsetY != oldY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public interface ColumnsHandler {
        /** column: a column just made; fieldName: the row field it shows. */
        void onIntercept(Column column, String fieldName);
    }

    public interface ViewSizeChange {
        void onSizeChange(int width, int height);
    }
}
