// Stands in for DBFlow's AndroidDatabase: DatabaseWrapper and DatabaseStatement on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Offers only compiled statements and raw queries; DBFlow's AndroidDatabase also wraps
 * transactions, execSQL and the version.
 */
public class AndroidDatabase implements DatabaseWrapper {
    private final SQLiteDatabase database;

    public AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        final SQLiteStatement statement = database.compileStatement(sql);
        return new DatabaseStatement() {
            @Override
            public void bindLong(int index, long value) {
                statement.bindLong(index, value);
            }

            @Override
            public void bindStringOrNull(int index, String value) {
                if (value == null) {
                    statement.bindNull(index);
                } else {
                    statement.bindString(index, value);
                }
            }

            @Override
            public long executeInsert() {
                return statement.executeInsert();
            }

            @Override
            public long executeUpdateDelete() {
                return statement.executeUpdateDelete();
            }

            @Override
            public void close() {
                statement.close();
            }
        };
    }

    @Override
    public FlowCursor rawQuery(String sql, String[] selectionArgs) {
        return new FlowCursor(database.rawQuery(sql, selectionArgs));
    }
}
