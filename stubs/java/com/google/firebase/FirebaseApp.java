// Stand-in for FirebaseApp: the local Firebase replacements need no setup, so nothing is kept.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
