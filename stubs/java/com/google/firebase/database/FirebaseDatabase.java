// Replacement for the Firebase Realtime Database client: the tree is the JSON file named by the
// system property "firebase.database.file" (default stubs/data/database.json), read by Query.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    // Nothing to cache: the tree is a local file.
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
