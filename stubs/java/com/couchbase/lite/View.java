/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.View), which no registry serves.
 * A named view of a Database: a map function and its version. A new version empties the index
 * (kept by DocumentStore); documents saved since the last query are mapped before the next one.
 */
package com.couchbase.lite;

public final class View {

    private final Database database;
    private final String name;
    private Mapper mapper;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    /** Sets the map function; true when the version differs from the indexed one. */
    public boolean setMap(Mapper mapBlock, String version) {
        this.mapper = mapBlock;
        return database.store().setMapVersion(name, version);
    }

    public Query createQuery() {
        return new Query(this);
    }

    Database getDatabase() {
        return database;
    }

    String getName() {
        return name;
    }

    Mapper getMapper() {
        return mapper;
    }
}
