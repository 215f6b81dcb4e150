// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: an open database,
// whichever library opened it.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseWrapper {
    void execSQL(String query, Object[] bindArgs);

    FlowCursor rawQuery(String query, String[] selectionArgs);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    /** The first column of the query's first row as a number, 0 when there is no row. */
    default long longForQuery(String query, String[] selectionArgs) {
        try (FlowCursor cursor = rawQuery(query, selectionArgs)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
