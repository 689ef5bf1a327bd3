// Stand-in for SQLCipher's SQLiteDatabaseHook (the served SQLCipher AAR's native library cannot
// load on the JVM): called by SQLiteDatabase.openOrCreateDatabase around the (ignored) key.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
