package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, which is not served: an instance per context, nothing sent.
 */
public class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // A new instance on every call, where Firebase returns one shared instance.
        return new FirebaseAnalytics();
    }
}
