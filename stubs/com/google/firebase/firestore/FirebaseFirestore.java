// Stand-in for Cloud Firestore's FirebaseFirestore: an in-process document store (documents held in
// memory by path for the process); every call answers at once with a completed real Task.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // document path ("users/u1/reviews/r1") -> its fields; sorted, so a collection lists in id order.
    // Every access holds the lock of this map.
    static final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Drops every document. */
    public static void resetForTests() {
        synchronized (documents) {
            documents.clear();
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(trimPath(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(trimPath(documentPath));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Slash path without leading or trailing slashes. */
    static String trimPath(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copy of a document's fields as the store keeps them: whole numbers as Long, Float as Double. */
    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
        }
        return copy;
    }

    static Object copyValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        return value;
    }

    /** Whether a dotted field path ("a.b") names a field of the data. */
    static boolean hasField(Map<String, Object> data, String field) {
        String[] parts = field.split("\\.");
        Object current = data;
        for (String part : parts) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return true;
    }

    static Object getField(Map<String, Object> data, String field) {
        Object current = data;
        for (String part : field.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }
}
