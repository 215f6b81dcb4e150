// Stand-in for SQLCipher (its served native libraries are Android builds that do not load on this
// JVM): the error its database calls throw.
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String error) {
        super(error);
    }
}
