/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Mapper), which no registry serves.
 * The map function of a View: called with each live document's properties (including "_id" and
 * "_rev"); it emits the index rows.
 */
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {

    void map(Map<String, Object> document, Emitter emitter);
}
