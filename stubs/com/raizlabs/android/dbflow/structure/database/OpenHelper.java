// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: what opens a
// database file for DBFlow.
package com.raizlabs.android.dbflow.structure.database;

public interface OpenHelper {
    /** The open database, created or upgraded on the first call. */
    DatabaseWrapper getDatabase();

    void closeDB();
}
