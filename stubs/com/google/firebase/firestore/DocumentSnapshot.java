// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document as read from the store.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }

    /** A field by name or dotted path; null when absent. */
    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.copyValue(FirebaseFirestore.getField(data, field));
    }

    public String getString(String field) {
        return (String) typed(field, String.class);
    }

    private Object typed(String field, Class<?> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return value;
    }
}
