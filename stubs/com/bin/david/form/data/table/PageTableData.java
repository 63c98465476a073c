/*
 * Stand-in for SmartTable (com.bin.david.form), as the SDK's callers use it.
 */
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.List;

/**
 * All rows of a table and its columns; the table shows one page of pageSize rows (all rows
 * unless a page size is set).
 */
public class PageTableData<T> {
    private final String tableName;
    private final List<T> t;
    private final List<Column> columns;
    private int pageSize = Integer.MAX_VALUE;
    private int currentPage;

    public PageTableData(String tableName, List<T> t, List<Column> columns) {
        this.tableName = tableName;
        this.t = t;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getT() {
        return t;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
        setCurrentPage(currentPage);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPage() {
        return t.isEmpty() ? 1 : (int) ((t.size() + (long) pageSize - 1) / pageSize);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = Math.max(0, Math.min(currentPage, getTotalPage() - 1));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The rows of the current page. */
    public List<T> getPageRows() {
        int from = (int) Math.min(t.size(), (long) currentPage * pageSize);
        return t.subList(from, (int) Math.min(t.size(), (long) from + pageSize));
    }
}
