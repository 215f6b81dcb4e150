// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: creates a database's
// tables from its adapters and runs its migrations, for any OpenHelper.
package com.raizlabs.android.dbflow.structure.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;

public class BaseDatabaseHelper {
    private final DatabaseDefinition databaseDefinition;

    public BaseDatabaseHelper(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    /** A new file: every table, created with all its columns. */
    public void onCreate(DatabaseWrapper database) {
        for (ModelAdapter<?> adapter : databaseDefinition.getModelAdapters()) {
            database.execSQL(adapter.getCreationQuery(), new Object[0]);
        }
    }

    /** The tables it lacks, then the migrations of each version after oldVersion up to newVersion. */
    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
        onCreate(database);
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            List<AlterTableMigration<?>> migrations = databaseDefinition.getMigrations().get(version);
            for (int i = 0; migrations != null && i < migrations.size(); i++) {
                migrations.get(i).onPreMigrate();
                migrations.get(i).migrate(database);
            }
        }
    }
}
