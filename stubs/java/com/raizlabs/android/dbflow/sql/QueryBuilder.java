// Stands in for DBFlow's QueryBuilder: only its column-name quoting.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    public static String quoteIfNeeded(String name) {
        // A null name throws here, where DBFlow returns null.
        if (name.startsWith("`") && name.endsWith("`") && name.length() > 1) {
            return name;
        }
        return "`" + name.replace(".", "`.`") + "`";
    }
}
