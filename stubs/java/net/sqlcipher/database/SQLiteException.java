// Stand-in for SQLCipher's SQLiteException (the served SQLCipher AAR's native library cannot load
// on the JVM): what SQLiteDatabase.openOrCreateDatabase throws when the file cannot be opened.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
