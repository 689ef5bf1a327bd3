/*
 * Part of the stand-in for Couchbase Lite 1.x, which no registry serves (this helper class is the
 * stand-in's own, not a library type). It copies values into plain JSON form (null, Boolean,
 * Number, String, List, Map), converts them to and from org.json for the files on disk, and
 * compares view keys in Couchbase order: null < false < true < numbers < strings < arrays <
 * objects; arrays element by element (a shorter prefix first), objects entry by entry, strings
 * by their UTF-16 units, so a trailing {} or a high character such as "\uefff" closes a prefix
 * range.
 */
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JsonValues {

    private JsonValues() {
    }

    /** A deep, unmodifiable copy of the value in JSON form. */
    static Object copy(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (Collection<?>) value) {
                list.add(copy(item));
            }
            return Collections.unmodifiableList(list);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                list.add(copy(Array.get(value, i)));
            }
            return Collections.unmodifiableList(list);
        }
        return value.toString();
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return Collections.unmodifiableMap(result);
    }

    /** A value in JSON form (see copy) as an org.json value. */
    static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }

    /** An org.json value back in JSON form (see copy). */
    static Object fromJson(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return Collections.unmodifiableMap(map);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return Collections.unmodifiableList(list);
        }
        return value;
    }

    /** Compares two values in JSON form in Couchbase key order. */
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        switch (rankA) {
            case 3:
                return compareNumbers((Number) a, (Number) b);
            case 4:
                // Strings compare by UTF-16 units here, unlike Couchbase Lite's Unicode collation,
                // where "a" sorts before "B".
                return Integer.signum(((String) a).compareTo((String) b));
            case 5: {
                List<?> listA = (List<?>) a;
                List<?> listB = (List<?>) b;
                int size = Math.min(listA.size(), listB.size());
                for (int i = 0; i < size; i++) {
                    int result = compare(listA.get(i), listB.get(i));
                    if (result != 0) {
                        return result;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            }
            case 6: {
                Iterator<? extends Map.Entry<?, ?>> itA = ((Map<?, ?>) a).entrySet().iterator();
                Iterator<? extends Map.Entry<?, ?>> itB = ((Map<?, ?>) b).entrySet().iterator();
                while (itA.hasNext() && itB.hasNext()) {
                    Map.Entry<?, ?> entryA = itA.next();
                    Map.Entry<?, ?> entryB = itB.next();
                    int result = compare(String.valueOf(entryA.getKey()), String.valueOf(entryB.getKey()));
                    if (result == 0) {
                        result = compare(entryA.getValue(), entryB.getValue());
                    }
                    if (result != 0) {
                        return result;
                    }
                }
                return itA.hasNext() ? 1 : (itB.hasNext() ? -1 : 0);
            }
            default:
                return 0;
        }
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        if (value instanceof List) {
            return 5;
        }
        return 6;
    }

    private static int compareNumbers(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        return x < y ? -1 : (x > y ? 1 : 0);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
