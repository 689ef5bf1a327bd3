/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Document), which no registry serves.
 * A document of a Database, read live from its store: properties of the current revision (with
 * "_id" and "_rev"), putProperties (must carry the current "_rev" when the document exists),
 * update through a DocumentUpdater, delete (a tombstone revision).
 * Unlike the real library, update returns the UnsavedRevision it saved, as the project expects.
 */
package com.couchbase.lite;

import java.util.Map;

public final class Document {

    private final Database database;
    private final String documentId;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public String getId() {
        return documentId;
    }

    /** The properties of the current revision, or null when it has none or is deleted. */
    public Map<String, Object> getProperties() {
        DocumentStore.Record record = database.store().get(documentId);
        if (record == null || record.deleted) {
            return null;
        }
        return record.properties();
    }

    /**
     * Returns nothing here, where the library returns the SavedRevision it made.
     */
    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Object prevRevId = properties.get("_rev");
        database.writableStore().save(documentId, prevRevId != null ? prevRevId.toString() : null, properties, false);
    }

    /**
     * Hands the updater a new revision on top of the current one; when it returns true the
     * revision is saved and returned, otherwise nothing is saved and null is returned.
     */
    public UnsavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        DocumentStore store = database.writableStore();
        synchronized (store) {
            DocumentStore.Record record = store.get(documentId);
            UnsavedRevision newRevision = record == null ? new UnsavedRevision(null, null)
                    : new UnsavedRevision(record.revId, record.deleted ? null : record.properties());
            if (!updater.update(newRevision)) {
                return null;
            }
            store.save(documentId, newRevision.getParentRevisionId(), newRevision.getProperties(), newRevision.isDeletion());
            return newRevision;
        }
    }

    public boolean delete() throws CouchbaseLiteException {
        DocumentStore store = database.writableStore();
        synchronized (store) {
            DocumentStore.Record record = store.get(documentId);
            store.save(documentId, record != null ? record.revId : null, null, true);
            return true;
        }
    }

    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }
}
