// Stand-in for Firebase Auth: any non-empty email and password sign that user in. State listeners
// are called on the main looper once when added and again on each sign-in or sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null email or password throws NullPointerException here, while Firebase Auth throws
        // IllegalArgumentException. The returned task is already complete.
        if (email.isEmpty() || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        setUser(new FirebaseUser(email));
        return Tasks.forResult(new AuthResult() { });
    }

    public void signOut() {
        setUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setUser(FirebaseUser newUser) {
        user = newUser;
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
