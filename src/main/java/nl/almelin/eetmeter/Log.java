package nl.almelin.eetmeter;

/**
 * Logging shortcut used by the app's classes; passes the messages on to android.util.Log.
 */
public class Log {

    /**
     * Tag and message go to the platform log unchanged; nothing here filters by level.
     */
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
