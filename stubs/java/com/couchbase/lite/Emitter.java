/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Emitter), which no registry serves.
 * Receives the rows a Mapper emits; the key is copied at once, so the caller may reuse its list.
 */
package com.couchbase.lite;

public interface Emitter {

    void emit(Object key, Object value);
}
