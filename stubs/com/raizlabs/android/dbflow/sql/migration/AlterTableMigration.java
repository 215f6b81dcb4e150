// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a migration that
// adds columns to a table. Columns the table already has are skipped, as DBFlow does, so it can run
// on any older schema.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();
    private final List<SQLiteType> types = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    /** Clears the columns queued by an earlier run; subclasses queue theirs after calling this. */
    public void onPreMigrate() {
        columns.clear();
        types.clear();
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String columnName) {
        types.add(type);
        columns.add(columnName);
        return this;
    }

    public void migrate(DatabaseWrapper database) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        try (FlowCursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
            for (int i = 0; i < columns.size(); i++) {
                if (cursor.getColumnIndex(columns.get(i)) == -1) {
                    database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + QueryBuilder.quoteIfNeeded(columns.get(i)) + " " + types.get(i), new Object[0]);
                }
            }
        }
    }
}
