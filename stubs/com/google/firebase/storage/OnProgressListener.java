// Stand-in for Firebase Storage's OnProgressListener (upload progress).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
