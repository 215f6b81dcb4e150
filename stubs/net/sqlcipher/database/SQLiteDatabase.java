// Stand-in for SQLCipher (its served native libraries are Android builds that do not load on this
// JVM): hands each call on to Android's plain SQLite. A key is accepted and not applied, so files
// stay unencrypted; statements plain SQLite refuses (sqlcipher_export, ...) throw SQLiteException.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.io.File;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Nothing to load: Android's SQLite does the work. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    /** Runs one statement as it is. */
    public void rawExecSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}
