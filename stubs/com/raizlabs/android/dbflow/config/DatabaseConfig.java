// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the settings of one
// database: which OpenHelper opens it.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * Keeps only the database class and its OpenHelper creator, whereas DBFlow's DatabaseConfig also
 * carries settings such as a transaction manager creator and a helper listener.
 */
public final class DatabaseConfig {
    public interface OpenHelperCreator {
        OpenHelper createHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener);
    }

    private final Class<?> databaseClass;
    private final OpenHelperCreator openHelperCreator;

    private DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        openHelperCreator = builder.openHelperCreator;
    }

    public Class<?> getDatabaseClass() {
        return databaseClass;
    }

    public OpenHelperCreator getHelperCreator() {
        return openHelperCreator;
    }

    public static final class Builder {
        final Class<?> databaseClass;
        OpenHelperCreator openHelperCreator;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder openHelper(OpenHelperCreator openHelperCreator) {
            this.openHelperCreator = openHelperCreator;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
