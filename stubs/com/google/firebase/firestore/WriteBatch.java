// Stand-in for Cloud Firestore's WriteBatch: writes collected and applied to the in-process store
// together on commit, or not at all when one of them fails.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private static final int SET = 0, UPDATE = 1, DELETE = 2;

    private final List<Integer> kinds = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();
    private boolean committed;

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data) {
        return add(SET, documentRef, FirebaseFirestore.copyMap(data));
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        return add(UPDATE, documentRef, FirebaseFirestore.copyMap(data));
    }

    public WriteBatch delete(DocumentReference documentRef) {
        return add(DELETE, documentRef, null);
    }

    private WriteBatch add(int kind, DocumentReference documentRef, Map<String, Object> data) {
        checkNotCommitted();
        kinds.add(kind);
        paths.add(documentRef.getPath());
        values.add(data);
        return this;
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        synchronized (FirebaseFirestore.documents) {
            // path -> document after this batch (null: deleted); applied only if every write works
            Map<String, Map<String, Object>> result = new HashMap<>();
            for (int i = 0; i < kinds.size(); i++) {
                String path = paths.get(i);
                if (kinds.get(i) == SET) {
                    result.put(path, FirebaseFirestore.copyMap(values.get(i)));
                } else if (kinds.get(i) == DELETE) {
                    result.put(path, null);
                } else {
                    Map<String, Object> current = result.containsKey(path) ? result.get(path) : FirebaseFirestore.documents.get(path);
                    if (current == null) {
                        return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                                FirebaseFirestoreException.Code.NOT_FOUND));
                    }
                    current = FirebaseFirestore.copyMap(current);
                    for (Map.Entry<String, Object> field : values.get(i).entrySet()) {
                        FirebaseFirestore.setField(current, field.getKey(), field.getValue());
                    }
                    result.put(path, current);
                }
            }
            for (Map.Entry<String, Map<String, Object>> entry : result.entrySet()) {
                if (entry.getValue() == null) {
                    FirebaseFirestore.documents.remove(entry.getKey());
                } else {
                    FirebaseFirestore.documents.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return Tasks.forResult(null);
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
