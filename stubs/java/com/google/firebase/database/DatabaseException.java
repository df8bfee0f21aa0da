// Realtime Database replacement: a call the client refuses, as setPersistenceEnabled once the
// database is in use.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
