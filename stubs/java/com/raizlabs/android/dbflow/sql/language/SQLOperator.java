// Stands in for DBFlow's SQLOperator: a condition that writes itself into a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /**
     * DBFlow's version takes only a QueryBuilder and no argument list.
     */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
