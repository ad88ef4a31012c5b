package nl.almelin.eetmeter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nl.almelin.eetmeter.communication.ServiceClient;
import standin.Account;
import standin.StandInServer;

/**
 * Runs the app under Robolectric against the server stand-in, which each test starts on a free
 * port of this machine. The helpers do the host's part: they start the activities that the app
 * asks for and hand their results back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test is a new start of the app's process: no static state of an earlier test stays.
        ReflectionHelpers.setStaticField(UserSettings.class, "mContext", null);
        ReflectionHelpers.setStaticField(UserSettings.class, "mPreferences", null);
        ReflectionHelpers.setStaticField(ServiceClient.class, "mProgressDialog", null);
        server = StandInServer.start(0);
        System.setProperty("eetmeter.host", "127.0.0.1:" + server.getPort());
        System.setProperty("eetmeter.https", "false");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** An account on the stand-in with the profile that registration gives, password Geheim123!. */
    protected Account registeredAccount(String email) {
        synchronized (server.state()) {
            Account account = server.state().createAccount(email, "Geheim123!");
            account.firstName = "Jan";
            account.surname = "Jansen";
            account.dateOfBirth = LocalDate.of(1980, 5, 17);
            account.length = 180;
            account.weight = 80.0;
            return account;
        }
    }

    /** An account on the stand-in whose token the app has stored, as after an earlier login. */
    protected Account loggedInAccount(String email) {
        Account account = registeredAccount(email);
        String token;
        synchronized (server.state()) {
            token = server.state().newToken(account, "");
        }
        UserSettings.initialize(context());
        UserSettings.storeUserToken(token);
        return account;
    }

    /**
     * Runs the main looper, with the requests' background threads, until the condition holds. A
     * condition that throws (a view not filled yet) does not hold yet.
     */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        RuntimeException last = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                StringBuilder log = new StringBuilder("timed out waiting (last exception: " + last + "); last log lines:");
                List<ShadowLog.LogItem> items = ShadowLog.getLogs();
                for (ShadowLog.LogItem item : items.subList(Math.max(0, items.size() - 20), items.size())) {
                    log.append('\n').append(item.tag).append(": ").append(item.msg);
                }
                fail(log.toString());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final Map<Activity, ActivityController<?>> mControllers = new HashMap<>();

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits until the activity starts another one, and starts that one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        ShadowActivity shadow = shadowOf(from);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        ActivityController<?> controller = mControllers.get(from);
        if (controller != null && !from.isFinishing()) {
            controller.pause().stop();
        }
        return start(expected, intent);
    }

    /** Recreates the activity as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) mControllers.remove(activity);
        controller.recreate();
        mControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    protected void returnResult(Activity child, Activity parent) {
        ShadowActivity childShadow = shadowOf(child);
        ActivityController<?> controller = mControllers.get(parent);
        controller.restart();
        shadowOf(parent).receiveResult(child.getIntent(), childShadow.getResultCode(), childShadow.getResultIntent());
        controller.resume();
    }

    /** All texts shown in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), builder);
            }
        }
    }
}
