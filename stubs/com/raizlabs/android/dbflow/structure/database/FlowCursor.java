// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a cursor with reads
// by column name that give a default when the column is missing or NULL.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    private FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public static FlowCursor from(Cursor cursor) {
        return cursor instanceof FlowCursor ? (FlowCursor) cursor : new FlowCursor(cursor);
    }

    /** The column's index, or -1 when it is missing or NULL in this row. */
    private int index(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? index : -1;
    }

    public String getStringOrDefault(String columnName) {
        int index = index(columnName);
        return index != -1 ? getString(index) : null;
    }

    public int getIntOrDefault(String columnName) {
        int index = index(columnName);
        return index != -1 ? getInt(index) : 0;
    }

    public Integer getIntOrDefault(String columnName, Integer defValue) {
        int index = index(columnName);
        return index != -1 ? Integer.valueOf(getInt(index)) : defValue;
    }

    public long getLongOrDefault(String columnName) {
        int index = index(columnName);
        return index != -1 ? getLong(index) : 0;
    }

    public Long getLongOrDefault(String columnName, Long defValue) {
        int index = index(columnName);
        return index != -1 ? Long.valueOf(getLong(index)) : defValue;
    }

    public double getDoubleOrDefault(String columnName) {
        int index = index(columnName);
        return index != -1 ? getDouble(index) : 0;
    }

    public Double getDoubleOrDefault(String columnName, Double defValue) {
        int index = index(columnName);
        return index != -1 ? Double.valueOf(getDouble(index)) : defValue;
    }

    public boolean getBoolean(int index) {
        return getInt(index) == 1;
    }
}
