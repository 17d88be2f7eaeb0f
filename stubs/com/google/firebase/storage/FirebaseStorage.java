// Stand-in for Firebase Storage's FirebaseStorage: objects are files under a local folder
// (java.io.tmpdir/firebase-storage unless setRootForTests names another).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Folder that holds the stored objects. */
    public static synchronized void setRootForTests(File folder) {
        root = folder;
    }

    static synchronized File getRoot() {
        return root;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
