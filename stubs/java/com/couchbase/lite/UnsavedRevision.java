/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.UnsavedRevision), which no registry serves.
 * The new revision that Document.update hands to its DocumentUpdater: it starts with the current
 * properties and can be marked as a deletion (a tombstone).
 */
package com.couchbase.lite;

import java.util.Map;

public class UnsavedRevision {

    private final String parentRevisionId;
    private final Map<String, Object> properties;
    private boolean deletion;

    UnsavedRevision(String parentRevisionId, Map<String, Object> properties) {
        this.parentRevisionId = parentRevisionId;
        this.properties = properties;
    }

    public void setIsDeletion(boolean deletion) {
        this.deletion = deletion;
    }

    public boolean isDeletion() {
        return deletion;
    }

    String getParentRevisionId() {
        return parentRevisionId;
    }

    Map<String, Object> getProperties() {
        return properties;
    }
}
