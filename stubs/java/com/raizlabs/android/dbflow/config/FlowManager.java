// Stands in for DBFlow's FlowManager: loads the generated holder by name and opens its databases.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {
    private static Context context;
    private static DatabaseHolder holder;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        try {
            holder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            FlowLog.log(FlowLog.Level.E, "no GeneratedDatabaseHolder");
            return;
        }
        // Opens every database at init, which DBFlow does only when its config asks for it.
        for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
            definition.getWritableDatabase();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder == null ? null : holder.getDatabaseForTable(table);
        if (definition == null) {
            // DBFlow throws InvalidDBConfiguration here instead.
            throw new IllegalStateException(table.getName() + " belongs to no database");
        }
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) getDatabaseForTable(table).getModelAdapter(table);
    }
}
