// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: an INSERT, UPDATE or
// DELETE with its values bound by position (1-based) and run on a database.
package com.raizlabs.android.dbflow.structure.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseStatement {
    private final DatabaseWrapper database;
    private final String query;
    private final List<Object> args = new ArrayList<>();

    public DatabaseStatement(DatabaseWrapper database, String query) {
        this.database = database;
        this.query = query;
    }

    private void bind(int index, Object value) {
        while (args.size() < index) {
            args.add(null);
        }
        args.set(index - 1, value);
    }

    public void bindLong(int index, long value) {
        bind(index, value);
    }

    public void bindDouble(int index, double value) {
        bind(index, value);
    }

    public void bindStringOrNull(int index, String value) {
        bind(index, value);
    }

    public void bindDoubleOrNull(int index, Double value) {
        bind(index, value);
    }

    public void bindNumberOrNull(int index, Number value) {
        bind(index, value == null ? null : value.longValue());
    }

    /** The new row id. */
    public long executeInsert() {
        return execute("SELECT last_insert_rowid()");
    }

    /** The number of rows changed. */
    public long executeUpdateDelete() {
        return execute("SELECT changes()");
    }

    private long execute(String result) {
        // One transaction keeps the statement and the read of its result on the same connection.
        database.beginTransaction();
        try {
            database.execSQL(query, args.toArray());
            long value = database.longForQuery(result, null);
            database.setTransactionSuccessful();
            return value;
        } finally {
            database.endTransaction();
        }
    }
}
