/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Query), which no registry serves.
 * A query over a View: rows between the start and end keys (inclusive, compared in Couchbase key
 * order; with descending the rows come from the highest key down and startKey is the high bound),
 * then skip, then limit. Views here have no reduce function, so every query is map-only.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public final class Query {

    private final View view;
    private Object startKey;
    private Object endKey;
    private boolean descending;
    private int limit = Integer.MAX_VALUE;
    private int skip;

    Query(View view) {
        this.view = view;
    }

    public void setMapOnly(boolean mapOnly) {
        // No view has a reduce function here: every query is map-only.
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        Mapper mapper = view.getMapper();
        if (mapper == null) {
            throw new CouchbaseLiteException("View " + view.getName() + " has no map function");
        }
        Database database = view.getDatabase();
        List<String> docIds = database.store().query(view.getName(), mapper, startKey, endKey, descending, skip, limit);
        List<QueryRow> rows = new ArrayList<QueryRow>(docIds.size());
        for (String docId : docIds) {
            rows.add(new QueryRow(database, docId));
        }
        return new QueryEnumerator(rows);
    }
}
