// Stand-in for Cloud Firestore's DocumentReference: one document path in the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * No path is checked here, while Firestore throws IllegalArgumentException when a path has the
 * wrong number of segments for its kind.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.lastSegment(path);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(FirebaseFirestore.trimPath(path + "/" + collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (FirebaseFirestore.documents) {
            data = FirebaseFirestore.documents.get(path);
            data = data == null ? null : FirebaseFirestore.copyMap(data);
        }
        return Tasks.forResult(new DocumentSnapshot(getId(), data));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        return new WriteBatch().set(this, data).commit();
    }

    public Task<Void> delete() {
        return new WriteBatch().delete(this).commit();
    }
}
