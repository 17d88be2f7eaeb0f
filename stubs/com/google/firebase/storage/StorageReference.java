// Stand-in for Firebase Storage's StorageReference: one object path, kept as a file under the
// FirebaseStorage stand-in's local folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Path below this one; empty segments are dropped, ".." is refused. */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals("..") || segment.equals(".")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            if (childPath.length() > 0) {
                childPath.append('/');
            }
            childPath.append(segment);
        }
        return new StorageReference(childPath.toString());
    }

    /**
     * The bytes are written on the calling thread and the returned task is already complete,
     * unlike Firebase Storage, which uploads in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        try {
            write(bytes, bytes.length);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes.length)));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Copies a file:// Uri's file. */
    public UploadTask putFile(Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return new UploadTask(Tasks.forException(new FileNotFoundException("Only file:// Uris can be read here: " + uri)));
        }
        File source = new File(uri.getPath());
        try (InputStream in = new FileInputStream(source)) {
            byte[] bytes = new byte[(int) source.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            write(bytes, read);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(read)));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    private File file() {
        return new File(FirebaseStorage.getRoot(), path);
    }

    private void write(byte[] bytes, int length) throws IOException {
        if (path.isEmpty()) {
            throw new IOException("Cannot upload to the root reference");
        }
        File file = file();
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, length);
        }
    }
}
