/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Database), which no registry serves.
 * A named local document store opened by a Manager (documents and view indexes are kept by
 * DocumentStore). Every save is written to disk at once, so a transaction here only brackets the
 * calls: the project always ends it with commit, and there is nothing left to commit or undo.
 */
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public final class Database {

    private final Manager manager;
    private final String name;
    private final boolean readOnly;
    private final Map<String, View> views = new HashMap<String, View>();
    private DocumentStore store;

    Database(Manager manager, String name, DocumentStore store, boolean readOnly) {
        this.manager = manager;
        this.name = name;
        this.store = store;
        this.readOnly = readOnly;
    }

    public boolean close() {
        DocumentStore closing;
        synchronized (this) {
            closing = store;
            store = null;
        }
        if (closing != null) {
            closing.release();
            manager.forget(this);
        }
        return true;
    }

    public void setMaxRevTreeDepth(int maxRevTreeDepth) {
        store().setMaxRevTreeDepth(maxRevTreeDepth);
    }

    public synchronized View getView(String viewName) {
        View view = views.get(viewName);
        if (view == null) {
            view = new View(this, viewName);
            views.put(viewName, view);
        }
        return view;
    }

    public boolean beginTransaction() {
        store();
        return true;
    }

    /**
     * A false commit undoes nothing here; the library rolls that transaction's writes back.
     */
    public boolean endTransaction(boolean commit) {
        store();
        return true;
    }

    /** The document with this id, saved or not yet (null for an empty id). */
    public Document getDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        store();
        return new Document(this, documentId);
    }

    String getName() {
        return name;
    }

    synchronized DocumentStore store() {
        if (store == null) {
            throw new IllegalStateException("Database " + name + " is closed");
        }
        return store;
    }

    DocumentStore writableStore() throws CouchbaseLiteException {
        if (readOnly) {
            throw new CouchbaseLiteException("Database " + name + " is read-only");
        }
        return store();
    }
}
