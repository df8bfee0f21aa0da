// Replacement for Firebase Storage: the bucket is the folder named by the system property
// "firebase.storage.dir" (default stubs/data/bucket); an object's path is its file's path in it.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
