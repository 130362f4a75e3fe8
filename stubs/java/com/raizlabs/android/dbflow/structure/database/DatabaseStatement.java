// Stands in for DBFlow's DatabaseStatement: a compiled SQL statement with bound values.
package com.raizlabs.android.dbflow.structure.database;

/**
 * A subset of DBFlow's interface, which also binds doubles, blobs and nulls directly.
 */
public interface DatabaseStatement {
    void bindLong(int index, long value);

    void bindStringOrNull(int index, String value);

    long executeInsert();

    long executeUpdateDelete();

    void close();
}
