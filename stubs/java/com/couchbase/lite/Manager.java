/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Manager), which no registry serves.
 * It opens named databases in the folder its Context gives (SyrevioContext: the HDD's "datas"
 * folder): a database is the file "<name>.cblite" there, see DocumentStore for what it holds.
 */
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File directory;
    private final ManagerOptions options;
    private final Map<String, Database> databases = new HashMap<String, Database>();

    public Manager(Context context, ManagerOptions options) throws IOException {
        this.directory = context.getFilesDir();
        this.options = options != null ? options : DEFAULT_OPTIONS;
        if (!directory.isDirectory() && (this.options.isReadOnly() || !directory.mkdirs())) {
            throw new IOException("Cannot use the database directory " + directory);
        }
    }

    /** The database if its file exists, else null. */
    public synchronized Database getExistingDatabase(String name) throws CouchbaseLiteException {
        return open(name, false);
    }

    /** The database, created when missing (not by a read-only manager). */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database database = open(name, !options.isReadOnly());
        if (database == null) {
            throw new CouchbaseLiteException("Database " + name + " does not exist and the manager is read-only");
        }
        return database;
    }

    public void close() {
        ArrayList<Database> open;
        synchronized (this) {
            open = new ArrayList<Database>(databases.values());
        }
        for (Database database : open) {
            database.close();
        }
    }

    private Database open(String name, boolean create) throws CouchbaseLiteException {
        Database database = databases.get(name);
        if (database != null) {
            return database;
        }
        // The name is not checked here, unlike Couchbase Lite, which rejects names that do not
        // match its lowercase naming pattern.
        File file = new File(directory, name + ".cblite");
        if (!file.isFile() && !create) {
            return null;
        }
        database = new Database(this, name, DocumentStore.open(file), options.isReadOnly());
        databases.put(name, database);
        return database;
    }

    synchronized void forget(Database database) {
        if (databases.get(database.getName()) == database) {
            databases.remove(database.getName());
        }
    }
}
