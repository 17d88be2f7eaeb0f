// Stand-in for Cloud Firestore's WriteBatch: writes collected and applied to the in-process store
// together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only set and delete exist, with no update or SetOptions merge. Nothing stops reuse after commit,
 * which Firestore refuses with IllegalStateException.
 */
public class WriteBatch {
    private static final int SET = 0, DELETE = 1;

    private final List<Integer> kinds = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data) {
        return add(SET, documentRef, FirebaseFirestore.copyMap(data));
    }

    public WriteBatch delete(DocumentReference documentRef) {
        return add(DELETE, documentRef, null);
    }

    private WriteBatch add(int kind, DocumentReference documentRef, Map<String, Object> data) {
        kinds.add(kind);
        paths.add(documentRef.getPath());
        values.add(data);
        return this;
    }

    public Task<Void> commit() {
        synchronized (FirebaseFirestore.documents) {
            for (int i = 0; i < kinds.size(); i++) {
                if (kinds.get(i) == SET) {
                    FirebaseFirestore.documents.put(paths.get(i), FirebaseFirestore.copyMap(values.get(i)));
                } else {
                    FirebaseFirestore.documents.remove(paths.get(i));
                }
            }
        }
        return Tasks.forResult(null);
    }
}
