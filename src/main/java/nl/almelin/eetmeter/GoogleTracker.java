/*
 * Builds Firebase Analytics event bundles for screen views and barcode scans and hands them to one
 * private sender, which fetches the shared analytics instance from MyApplication and drops the
 * event without error when that instance is null.
 */
package nl.almelin.eetmeter;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleTracker {


    public static void trackScreen(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("custom_screen_name", screenName);
        logEvent("custom_screen_view", bundle);
    }

    public static void trackBarcodeScan(String barcode, boolean exists) {
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        // Known is sent as the string yes or no, not as a boolean.
        bundle.putString("known", exists ? "yes" : "no");
        logEvent("barcode_scan", bundle);
    }

    private static void logEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = MyApplication.getFirebaseAnalytics();
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

}
