// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: loads the app's
// generated database holder by name, as DBFlow does, and finds each table's adapter and database.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FlowManager {
    private static final String DATABASE_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static FlowConfig config;
    private static DatabaseHolder holder;

    /** Closes the databases of an earlier init, then builds each database anew from the holder. */
    public static synchronized void init(FlowConfig flowConfig) {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        config = flowConfig;
        try {
            holder = (DatabaseHolder) Class.forName(DATABASE_HOLDER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + DATABASE_HOLDER, e);
        }
        if (config.openDatabasesOnInit()) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.getWritableDatabase();
            }
        }
    }

    public static FlowConfig getConfig() {
        return config;
    }

    public static Context getContext() {
        return config.getContext();
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder == null ? null : holder.getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalStateException("Model object: " + table.getName() + " is not registered with a Database.");
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> table) {
        return getModelAdapter(table);
    }
}
