// Realtime Database replacement: a listener was cancelled (the tree could not be read).
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
