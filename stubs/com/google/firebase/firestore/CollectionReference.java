// Stand-in for Cloud Firestore's CollectionReference: one collection path in the in-process store.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, new ArrayList<>(), new ArrayList<>());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(FirebaseFirestore.trimPath(collectionPath + "/" + documentPath));
    }
}
