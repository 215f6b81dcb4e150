// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the default
// OpenHelper, a plain Android SQLite file.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

public class FlowSQLiteOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    private final BaseDatabaseHelper delegate;

    public FlowSQLiteOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(FlowManager.getContext(), databaseDefinition.getDatabaseFileName(), null, databaseDefinition.getDatabaseVersion());
        delegate = new BaseDatabaseHelper(databaseDefinition);
    }

    @Override
    public DatabaseWrapper getDatabase() {
        return wrap(getWritableDatabase());
    }

    @Override
    public void closeDB() {
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        delegate.onCreate(wrap(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.onUpgrade(wrap(db), oldVersion, newVersion);
    }

    private static DatabaseWrapper wrap(final SQLiteDatabase db) {
        return new DatabaseWrapper() {
            @Override
            public void execSQL(String query, Object[] bindArgs) {
                db.execSQL(query, bindArgs);
            }

            @Override
            public FlowCursor rawQuery(String query, String[] selectionArgs) {
                return FlowCursor.from(db.rawQuery(query, selectionArgs));
            }

            @Override
            public void beginTransaction() {
                db.beginTransaction();
            }

            @Override
            public void setTransactionSuccessful() {
                db.setTransactionSuccessful();
            }

            @Override
            public void endTransaction() {
                db.endTransaction();
            }
        };
    }
}
