// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the settings
// FlowManager.init starts from.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads every setting through the Builder it keeps, so changing that builder after build() changes
 * this config; DBFlow's Builder also offers addDatabaseHolder, which this stub lacks.
 */
public final class FlowConfig {
    private final Builder builder;

    private FlowConfig(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    /** The config given for a database class, or null. */
    public DatabaseConfig getDatabaseConfig(Class<?> databaseClass) {
        return builder.databaseConfigs.get(databaseClass);
    }

    public boolean openDatabasesOnInit() {
        return builder.openDatabasesOnInit;
    }

    public static class Builder {
        final Context context;
        final Map<Class<?>, DatabaseConfig> databaseConfigs = new HashMap<>();
        boolean openDatabasesOnInit;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addDatabaseConfig(DatabaseConfig databaseConfig) {
            databaseConfigs.put(databaseConfig.getDatabaseClass(), databaseConfig);
            return this;
        }

        public Builder openDatabasesOnInit(boolean openDatabasesOnInit) {
            this.openDatabasesOnInit = openDatabasesOnInit;
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
