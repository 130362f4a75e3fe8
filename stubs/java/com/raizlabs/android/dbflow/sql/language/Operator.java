// Stands in for DBFlow's Operator: column = value, the value passed as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String column;
    private final T value;

    public Operator(String column, T value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        if (value == null) {
            query.append(column).append(" IS NULL");
        } else {
            // The value is bound as a ? argument, where DBFlow writes it escaped into the SQL
            // text.
            query.append(column).append("=?");
            args.add(String.valueOf(value));
        }
    }
}
