// Stand-in for SQLCipher's SQLiteDatabase (the served SQLCipher AAR's native library cannot load
// on the JVM). Each call is handed on to android.database.sqlite.SQLiteDatabase: there is no
// encryption and the password is ignored, so only plain SQLite files can be read.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;

import java.io.File;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /** There is no native library to load. */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens (or creates) the file with the hook's preKey and postKey around the key, which is not
     * applied. A file that cannot be opened (such as one really encrypted) is left as it is and a
     * SQLiteException is thrown.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        android.database.sqlite.SQLiteDatabase opened = null;
        try {
            opened = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), factory,
                    android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(android.database.sqlite.SQLiteDatabase dbObj) {
                            // Android's default handler would delete the file.
                        }
                    });
            SQLiteDatabase database = new SQLiteDatabase(opened);
            // A null hook throws here; SQLCipher skips a null hook.
            hook.preKey(database);
            hook.postKey(database);
            return database;
        } catch (android.database.sqlite.SQLiteException e) {
            if (opened != null) {
                opened.close();
            }
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void rawExecSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public void close() {
        mDatabase.close();
    }
}
