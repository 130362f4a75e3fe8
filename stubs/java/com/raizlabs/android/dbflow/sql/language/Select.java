// Stands in for DBFlow's Select: the column part of a query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    final boolean count;
    final String columns;

    Select(boolean count, IProperty... properties) {
        StringBuilder names = new StringBuilder();
        for (IProperty property : properties) {
            names.append(names.length() > 0 ? "," : "").append(property.getQuery());
        }
        String list = names.length() > 0 ? names.toString() : "*";
        this.count = count;
        this.columns = count ? "COUNT(" + list + ")" : list;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(this, table);
    }
}
