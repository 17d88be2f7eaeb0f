// Stand-in for Cloud Firestore's Query: the documents directly in one collection, in id order or
// in the order of orderBy (documents without an ordered field are left out, as in Firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Supports only orderBy with a direction, and get: Direction lacks ASCENDING, and Firestore's
 * where, limit and one-argument orderBy are absent. Two lists, or two maps, compare as equal here,
 * while Firestore compares them element by element. Strings sort by Java's UTF-16 order rather
 * than Firestore's UTF-8 byte order.
 */
public class Query {
    public enum Direction {
        DESCENDING
    }

    final String collectionPath;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(String collectionPath, List<String> orderFields, List<Direction> orderDirections) {
        this.collectionPath = collectionPath;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(field);
        directions.add(direction);
        return new Query(collectionPath, fields, directions);
    }

    public Task<QuerySnapshot> get() {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (FirebaseFirestore.documents) {
            for (Map.Entry<String, Map<String, Object>> entry
                    : FirebaseFirestore.documents.subMap(prefix, true, prefix + '\uffff', false).entrySet()) {
                String id = entry.getKey().substring(prefix.length());
                if (id.contains("/") || !hasOrderedFields(entry.getValue())) {
                    continue;
                }
                found.add(new QueryDocumentSnapshot(id, FirebaseFirestore.copyMap(entry.getValue())));
            }
        }
        if (!orderFields.isEmpty()) {
            found.sort(this::compare);
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean hasOrderedFields(Map<String, Object> data) {
        for (String field : orderFields) {
            if (!FirebaseFirestore.hasField(data, field)) {
                return false;
            }
        }
        return true;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int result = compareValues(a.get(orderFields.get(i)), b.get(orderFields.get(i)));
            if (result != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
            }
        }
        // Ties go by document id, in the direction of the last orderBy.
        int result = a.getId().compareTo(b.getId());
        return orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING ? -result : result;
    }

    // Firestore's order of types: null, booleans, numbers, dates, strings, then lists and maps.
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        if (value instanceof Map) return 6;
        return 7;
    }

    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
