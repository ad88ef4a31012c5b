package com.google.firebase.analytics;

// Small stand-in for Firebase Analytics' FirebaseAnalytics, written from this app's calls
// (MyApplication, GoogleTracker). It has the called members only.

import android.content.Context;
import android.os.Bundle;

/**
 * Analytics entry point. This build has no analytics service, so logged events are dropped.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance = null;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /** Does nothing: there is no analytics service to send the event to */
    public void logEvent(String name, Bundle params) {
    }
}
