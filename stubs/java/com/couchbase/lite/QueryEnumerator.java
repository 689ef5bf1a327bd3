/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.QueryEnumerator), which no registry serves.
 * The rows a Query returned, in order.
 */
package com.couchbase.lite;

import java.util.List;

public final class QueryEnumerator {

    private final List<QueryRow> rows;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    public QueryRow getRow(int index) {
        return rows.get(index);
    }
}
