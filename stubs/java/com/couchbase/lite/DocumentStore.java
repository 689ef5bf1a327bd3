/*
 * Part of the stand-in for Couchbase Lite 1.x, which no registry serves (this class is the
 * stand-in's own, not a library type). It is the local document store behind Database:
 * - one file per database, "<name>.cblite" (as in Couchbase Lite 1.x), holding one JSON document
 *   {"docs": [records in sequence order]}; a record is {"id", "rev", "seq", "deleted", "revs"
 *   (revision ids, newest first, at most the max rev tree depth), "body" (the properties without
 *   "_id"/"_rev")}; the file is created (with no records) when the store opens a missing one;
 * - every save gets the next sequence number and a new revision id "<generation>-<md5>", and the
 *   whole file is written again at once (temporary "<name>.cblite.tmp", then rename); only the
 *   saved record is encoded, the others' JSON text is kept from the load or their last save;
 *   a save must name the current revision ("_rev"), otherwise it is a conflict; a deletion leaves
 *   a tombstone;
 * - the view indexes are kept in memory per view name and map version: a new version empties the
 *   index, and each query first maps the documents saved since the last one.
 * All the Database objects (of any Manager in the process) that open the same file share one
 * store, so they see each other's writes; it is read from disk again once all of them are closed.
 */
package com.couchbase.lite;

import com.couchbase.lite.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class DocumentStore {

    private static final String TAG = "CouchbaseLite";
    private static final String TEMP_SUFFIX = ".tmp";

    private static final Map<String, DocumentStore> OPEN_STORES = new HashMap<String, DocumentStore>();

    private static final Comparator<Row> ROW_ORDER = new Comparator<Row>() {

        @Override
        public int compare(Row a, Row b) {
            int result = JsonValues.compare(a.key, b.key);
            if (result == 0) {
                // Equal keys come in the order their documents were saved
                result = Long.compare(a.sequence, b.sequence);
            }
            if (result == 0) {
                result = Integer.compare(a.order, b.order);
            }
            return result;
        }
    };

    /** One saved revision of a document: the current one is the only one kept. */
    static final class Record {
        final String docId;
        final String revId;
        final long sequence;
        final boolean deleted;
        final List<String> history;
        final Map<String, Object> body;

        Record(String docId, String revId, long sequence, boolean deleted, List<String> history, Map<String, Object> body) {
            this.docId = docId;
            this.revId = revId;
            this.sequence = sequence;
            this.deleted = deleted;
            this.history = history;
            this.body = body;
        }

        /** The properties as the map function and Document.getProperties give them. */
        Map<String, Object> properties() {
            Map<String, Object> properties = new LinkedHashMap<String, Object>();
            properties.put("_id", docId);
            properties.put("_rev", revId);
            properties.putAll(body);
            return Collections.unmodifiableMap(properties);
        }
    }

    /** One emitted row of a view; the emitted value is not kept, since rows only give documents. */
    private static final class Row {
        final Object key;
        final String docId;
        final long sequence;
        final int order;

        Row(Object key, String docId, long sequence, int order) {
            this.key = key;
            this.docId = docId;
            this.sequence = sequence;
            this.order = order;
        }
    }

    private static final class ViewIndex {
        String version;
        long lastSequence;
        final ArrayList<Row> rows = new ArrayList<Row>();
    }

    private final File file;
    private final String key;
    private int users;
    private long lastSequence;
    private int maxRevTreeDepth = 20;
    private final Map<String, Record> records = new HashMap<String, Record>();
    /** The JSON text of each record, as it is written to the file. */
    private final Map<String, String> encoded = new HashMap<String, String>();
    private final TreeMap<Long, String> docIdsBySequence = new TreeMap<Long, String>();
    /**
     * View indexes live only in memory here, so a reopened store maps every document again;
     * Couchbase Lite 1.x keeps them in its database file.
     */
    private final Map<String, ViewIndex> indexes = new HashMap<String, ViewIndex>();

    private DocumentStore(File file, String key) {
        this.file = file;
        this.key = key;
    }

    /** Opens (or joins) the store of the database file; a missing file is created empty. */
    static DocumentStore open(File file) throws CouchbaseLiteException {
        String key;
        try {
            key = file.getCanonicalPath();
        } catch (IOException ex) {
            key = file.getAbsolutePath();
        }
        synchronized (OPEN_STORES) {
            DocumentStore store = OPEN_STORES.get(key);
            if (store == null) {
                store = new DocumentStore(file, key);
                store.load();
                OPEN_STORES.put(key, store);
            }
            store.users++;
            return store;
        }
    }

    void release() {
        synchronized (OPEN_STORES) {
            users--;
            if (users <= 0) {
                OPEN_STORES.remove(key);
            }
        }
    }

    synchronized void setMaxRevTreeDepth(int maxRevTreeDepth) {
        this.maxRevTreeDepth = maxRevTreeDepth;
    }

    synchronized Record get(String docId) {
        return records.get(docId);
    }

    /**
     * Saves a new revision of the document on top of prevRevId (null for a new document, or on top
     * of a tombstone). Keys starting with "_" are not stored in the body.
     */
    synchronized Record save(String docId, String prevRevId, Map<String, Object> properties, boolean deletion)
            throws CouchbaseLiteException {
        Record current = records.get(docId);
        if (current == null || current.deleted) {
            if (deletion) {
                throw new CouchbaseLiteException("Document " + docId + " not found");
            }
            if (prevRevId != null && (current == null || !prevRevId.equals(current.revId))) {
                throw new CouchbaseLiteException("Conflict: document " + docId + " has no live revision " + prevRevId);
            }
        } else if (!current.revId.equals(prevRevId)) {
            throw new CouchbaseLiteException("Conflict: document " + docId + " is at revision " + current.revId
                    + ", not " + prevRevId);
        }

        Map<String, Object> body = new LinkedHashMap<String, Object>();
        if (!deletion && properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        }
        body = JsonValues.copyMap(body);

        int generation = current == null ? 1 : generationOf(current.revId) + 1;
        Object bodyJson;
        try {
            bodyJson = JsonValues.toJson(body);
        } catch (JSONException ex) {
            throw new CouchbaseLiteException("Cannot encode document " + docId + ": " + ex);
        }
        String revId = generation + "-" + md5((current == null ? "" : current.revId) + (deletion ? "D" : "")
                + bodyJson);
        List<String> history = new ArrayList<String>();
        history.add(revId);
        if (current != null) {
            history.addAll(current.history);
        }
        // Only the ids of older revisions are kept, at most maxRevTreeDepth of them and never
        // fewer than one; the library also keeps their bodies until compaction.
        while (history.size() > Math.max(1, maxRevTreeDepth)) {
            history.remove(history.size() - 1);
        }

        Record record = new Record(docId, revId, lastSequence + 1, deletion, Collections.unmodifiableList(history), body);
        String text;
        try {
            text = encode(record, bodyJson);
        } catch (JSONException ex) {
            throw new CouchbaseLiteException("Cannot encode document " + docId + ": " + ex);
        }
        String currentText = encoded.get(docId);
        if (current != null) {
            docIdsBySequence.remove(current.sequence);
        }
        records.put(docId, record);
        encoded.put(docId, text);
        docIdsBySequence.put(record.sequence, docId);
        try {
            writeFile();
        } catch (IOException ex) {
            // Back to the state the file still holds
            docIdsBySequence.remove(record.sequence);
            if (current != null) {
                records.put(docId, current);
                encoded.put(docId, currentText);
                docIdsBySequence.put(current.sequence, docId);
            } else {
                records.remove(docId);
                encoded.remove(docId);
            }
            throw new CouchbaseLiteException("Cannot save document " + docId + ": " + ex);
        }
        lastSequence = record.sequence;
        return record;
    }

    /** Registers the map version of a view; true when it changed (the index is then emptied). */
    synchronized boolean setMapVersion(String viewName, String version) {
        ViewIndex index = index(viewName);
        if (version == null ? index.version == null : version.equals(index.version)) {
            return false;
        }
        index.version = version;
        index.lastSequence = 0;
        index.rows.clear();
        return true;
    }

    /**
     * Brings the view index up to date, then returns the ids of the documents of the rows between
     * the keys (inclusive; a null key is no bound), after skip, at most limit. Rows are in key
     * order, or reversed when descending, where startKey is then the high bound.
     */
    synchronized List<String> query(String viewName, Mapper mapper, Object startKey, Object endKey, boolean descending,
            int skip, int limit) {
        ViewIndex index = index(viewName);
        updateIndex(viewName, index, mapper);

        ArrayList<Row> rows = index.rows;
        Object low = JsonValues.copy(descending ? endKey : startKey);
        Object high = JsonValues.copy(descending ? startKey : endKey);
        int from = low == null ? 0 : firstIndexAbove(rows, low, false);
        int to = high == null ? rows.size() : firstIndexAbove(rows, high, true);

        List<String> docIds = new ArrayList<String>();
        int count = to - from;
        for (int i = Math.max(0, skip); i < count && docIds.size() < limit; i++) {
            docIds.add(rows.get(descending ? to - 1 - i : from + i).docId);
        }
        return docIds;
    }

    private ViewIndex index(String viewName) {
        ViewIndex index = indexes.get(viewName);
        if (index == null) {
            index = new ViewIndex();
            indexes.put(viewName, index);
        }
        return index;
    }

    private void updateIndex(String viewName, ViewIndex index, Mapper mapper) {
        if (index.lastSequence >= lastSequence) {
            return;
        }
        Set<String> changed = new HashSet<String>(docIdsBySequence.tailMap(index.lastSequence, false).values());
        if (!index.rows.isEmpty()) {
            ArrayList<Row> kept = new ArrayList<Row>(index.rows.size());
            for (Row row : index.rows) {
                if (!changed.contains(row.docId)) {
                    kept.add(row);
                }
            }
            index.rows.clear();
            index.rows.addAll(kept);
        }
        for (String docId : changed) {
            final Record record = records.get(docId);
            if (record == null || record.deleted) {
                continue;
            }
            final ArrayList<Row> rows = index.rows;
            Emitter emitter = new Emitter() {
                private int order;

                @Override
                public void emit(Object key, Object value) {
                    rows.add(new Row(JsonValues.copy(key), record.docId, record.sequence, order++));
                }
            };
            try {
                mapper.map(record.properties(), emitter);
            } catch (RuntimeException ex) {
                // As in a real view: a failing map call is logged and the rows emitted so far stay
                Log.e(TAG, "Map function of view " + viewName + " failed on document " + docId + ": " + ex);
            }
        }
        Collections.sort(index.rows, ROW_ORDER);
        index.lastSequence = lastSequence;
    }

    /** The first row whose key is >= key (or > key when strictly). */
    private static int firstIndexAbove(List<Row> rows, Object key, boolean strictly) {
        int low = 0;
        int high = rows.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            int result = JsonValues.compare(rows.get(mid).key, key);
            if (result < 0 || (strictly && result == 0)) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private void load() throws CouchbaseLiteException {
        if (!file.exists()) {
            try {
                writeFile();
            } catch (IOException ex) {
                throw new CouchbaseLiteException("Cannot create database file " + file + ": " + ex);
            }
            return;
        }
        JSONArray docs;
        try {
            docs = new JSONObject(new String(readFile(file), StandardCharsets.UTF_8)).getJSONArray("docs");
        } catch (IOException | JSONException ex) {
            throw new CouchbaseLiteException("Cannot read database file " + file + ": " + ex);
        }
        for (int n = 0; n < docs.length(); n++) {
            try {
                JSONObject json = docs.getJSONObject(n);
                List<String> history = new ArrayList<String>();
                JSONArray revs = json.getJSONArray("revs");
                for (int i = 0; i < revs.length(); i++) {
                    history.add(revs.getString(i));
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> body = (Map<String, Object>) JsonValues.fromJson(json.getJSONObject("body"));
                Record record = new Record(json.getString("id"), json.getString("rev"), json.getLong("seq"),
                        json.optBoolean("deleted"), Collections.unmodifiableList(history), body);
                records.put(record.docId, record);
                encoded.put(record.docId, json.toString());
                docIdsBySequence.put(record.sequence, record.docId);
                lastSequence = Math.max(lastSequence, record.sequence);
            } catch (JSONException | RuntimeException ex) {
                Log.e(TAG, "Skipping unreadable document " + n + " of " + file + ": " + ex);
            }
        }
    }

    private static String encode(Record record, Object bodyJson) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", record.docId);
        json.put("rev", record.revId);
        json.put("seq", record.sequence);
        json.put("deleted", record.deleted);
        json.put("revs", new JSONArray(record.history));
        json.put("body", bodyJson);
        return json.toString();
    }

    /** Writes all the records, in sequence order, to a temporary file that then replaces the file. */
    private void writeFile() throws IOException {
        // Every save rewrites the whole file as JSON text, where Couchbase Lite 1.x writes only
        // the change into its SQLite file.
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        try {
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8),
                    65536);
            try {
                out.write("{\"docs\":[");
                boolean first = true;
                for (String docId : docIdsBySequence.values()) {
                    if (!first) {
                        out.write(',');
                    }
                    out.write(encoded.get(docId));
                    first = false;
                }
                out.write("]}");
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                file.delete();
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot rename " + temp + " to " + file);
                }
            }
        } catch (IOException ex) {
            temp.delete();
            throw ex;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int generationOf(String revId) {
        int dash = revId.indexOf('-');
        try {
            return Integer.parseInt(dash > 0 ? revId.substring(0, dash) : revId);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
