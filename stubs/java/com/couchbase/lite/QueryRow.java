/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.QueryRow), which no registry serves.
 * One row of a query result; it gives the document that emitted it.
 */
package com.couchbase.lite;

public final class QueryRow {

    private final Database database;
    private final String documentId;

    QueryRow(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public Document getDocument() {
        return database.getDocument(documentId);
    }
}
