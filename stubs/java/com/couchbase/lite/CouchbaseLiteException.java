/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.CouchbaseLiteException), which no registry
 * serves. The checked exception of the local document store: a write against a stale revision
 * (conflict), a missing document, a read-only manager, a query on a view without map function.
 */
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    /**
     * Carries only a message here; the library's exception also carries a Status code.
     */
    public CouchbaseLiteException(String message) {
        super(message);
    }
}
