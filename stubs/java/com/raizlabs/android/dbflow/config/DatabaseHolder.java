// Stands in for DBFlow's DatabaseHolder: maps each model class to its database definition.
package com.raizlabs.android.dbflow.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public abstract class DatabaseHolder {
    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        databaseForTable.put(table, definition);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    public Collection<DatabaseDefinition> getDatabaseDefinitions() {
        return new LinkedHashSet<>(databaseForTable.values());
    }
}
