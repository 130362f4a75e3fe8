// Stands in for DBFlow's DatabaseWrapper: the open database the adapters and queries run on.
package com.raizlabs.android.dbflow.structure.database;

/**
 * A subset: DBFlow's wrapper also runs execSQL and transactions.
 */
public interface DatabaseWrapper {
    DatabaseStatement compileStatement(String sql);

    FlowCursor rawQuery(String sql, String[] selectionArgs);
}
