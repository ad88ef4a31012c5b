package nl.almelin.eetmeter;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks the user for a store review. The server decides whether a review is wanted; this class
 * only limits how often the server is asked and shows the store's own review dialog.
 */
public class AppReviewRequester {

    /**
     * Holds the time of the last passed check in epoch milliseconds. Under a new key name the
     * stored value reads as 0, so every user would pass the next check.
     */
    private static final String LAST_CHECK_KEY = "AppReviewRequesterLastCheck";

    /**
     * At most one check per day.
     */
    private static final long MINIMUM_INTERVAL = 24L * 60 * 60 * 1000;

    /**
     * True when the last check is at least MINIMUM_INTERVAL ago. A true answer stores the current
     * time, so the next check waits a full interval again.
     */
    public static boolean shouldRequestReview(Activity activity) {
        SharedPreferences preferences = UserSettings.getPreferences();
        long now = System.currentTimeMillis();
        // With no stored value lastCheck is 0, so the first call passes. A clock set back gives a
        // negative difference, and checks stay blocked until now again reaches lastCheck plus the
        // interval.
        long lastCheck = preferences.getLong(LAST_CHECK_KEY, 0);

        if (now - lastCheck < MINIMUM_INTERVAL) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_CHECK_KEY, now);
        editor.apply();
        return true;
    }

    /**
     * Starts the in-app review flow. The store decides whether the dialog is actually shown; a
     * failed request is ignored.
     */
    public static void requestReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo);
            }
        });
    }
}
