// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the column types a
// migration adds.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, REAL, TEXT
}
