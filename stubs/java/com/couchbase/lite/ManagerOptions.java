/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.ManagerOptions), which no registry serves.
 * Here it only carries the read-only flag: a read-only Manager creates no database and its
 * databases refuse writes.
 */
package com.couchbase.lite;

public class ManagerOptions {

    private boolean readOnly;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    boolean isReadOnly() {
        return readOnly;
    }
}
