// Stands in for DBFlow's FlowCursor: column reads by name that fall back to 0 or null.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private int present(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? index : -1;
    }

    public long getLongOrDefault(String columnName) {
        int index = present(columnName);
        return index == -1 ? 0 : getLong(index);
    }

    public int getIntOrDefault(String columnName) {
        int index = present(columnName);
        return index == -1 ? 0 : getInt(index);
    }

    public String getStringOrDefault(String columnName) {
        int index = present(columnName);
        return index == -1 ? null : getString(index);
    }
}
