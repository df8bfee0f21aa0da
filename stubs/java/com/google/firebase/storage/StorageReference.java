// Firebase Storage replacement: a reference to an object in the bucket folder.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public FileDownloadTask getFile(File destination) {
        String bucket = System.getProperty("firebase.storage.dir", "stubs/data/bucket");
        return new FileDownloadTask(new File(bucket, path), destination);
    }
}
