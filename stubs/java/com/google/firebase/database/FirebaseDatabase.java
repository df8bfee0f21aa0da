// Replacement for the Firebase Realtime Database client: the tree is the JSON file named by the
// system property "firebase.database.file" (default stubs/data/database.json), read by Query.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    private boolean inUse;

    // Nothing to cache: the tree is a local file. As with the real client, the setting is refused
    // once a reference has been taken.
    public void setPersistenceEnabled(boolean enabled) {
        if (inUse) {
            throw new DatabaseException("setPersistenceEnabled must come before the database is used");
        }
    }

    public DatabaseReference getReference() {
        inUse = true;
        return new DatabaseReference("");
    }
}
