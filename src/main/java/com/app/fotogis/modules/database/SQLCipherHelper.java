package com.app.fotogis.modules.database;

import android.content.Context;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.BaseDatabaseHelper;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The OpenHelper App hands DBFlow. It opens the database file (the database name with ".db", the
 * file App.encryptDB converts) through SQLCipher with the key, creates the tables on a new file
 * and runs the registered migrations on a file of an older version.
 */
public class SQLCipherHelper implements OpenHelper {
    private final DatabaseDefinition databaseDefinition;
    private final BaseDatabaseHelper delegate;
    private final String key;
    private final Context context;
    private SQLiteDatabase database;

    private final DatabaseWrapper wrapper = new DatabaseWrapper() {
        @Override
        public void execSQL(String query, Object[] bindArgs) {
            database.execSQL(query, bindArgs);
        }

        @Override
        public FlowCursor rawQuery(String query, String[] selectionArgs) {
            return FlowCursor.from(database.rawQuery(query, selectionArgs));
        }

        @Override
        public void beginTransaction() {
            database.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            database.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            database.endTransaction();
        }
    };

    public SQLCipherHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener, String key, Context context) {
        this.databaseDefinition = databaseDefinition;
        this.delegate = new BaseDatabaseHelper(databaseDefinition);
        this.key = key;
        this.context = context;
    }

    /**
     * Opens the file on the first call. Version 0 is a new file; a lower version than the
     * definition's is upgraded. Either way the file then carries the definition's version.
     */
    @Override
    public synchronized DatabaseWrapper getDatabase() {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(databaseDefinition.getDatabaseFileName()), key, null);
            int version = database.getVersion();
            int newVersion = databaseDefinition.getDatabaseVersion();
            if (version < newVersion) {
                database.beginTransaction();
                try {
                    if (version == 0) {
                        delegate.onCreate(wrapper);
                    } else {
                        delegate.onUpgrade(wrapper, version, newVersion);
                    }
                    database.setVersion(newVersion);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
        return wrapper;
    }

    @Override
    public synchronized void closeDB() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
