// Stands in for DBFlow's IProperty: a column usable in queries.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty<P extends IProperty> {
    String getQuery();
}
