package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import standin.Account;
import standin.FoodRoutes;
import standin.Portion;
import standin.State;

/**
 * Helpers of the nutrient, Schijf van 5 and BMI tests: diary data on the stand-in, the way from
 * the app's start through the menu, and tapping list rows by their text.
 */
public abstract class NutrientTestCase extends AppTestCase {

    /**
     * A logged-in account with the profile of a registered adult man (180 cm, 80 kg) who has read
     * the news message.
     */
    protected Account user(String email) {
        Account account = loggedInAccount(email);
        UserSettings.setLastNewsDate(new Date(4102444800000L));
        synchronized (server.state()) {
            account.firstName = "Jan";
            account.surname = "Jansen";
            account.dateOfBirth = LocalDate.of(1980, 5, 1);
            account.gender = 0;
            account.length = 180;
            account.weight = 80;
        }
        return account;
    }

    protected static LocalDate today() {
        return LocalDate.now();
    }

    /** A consumption on the stand-in, as the food diary stores it. */
    protected void consume(Account account, LocalDate day, String productUnitId, double amount) throws Exception {
        synchronized (server.state()) {
            State state = server.state();
            Portion portion = Portion.of(state, account, productUnitId, null, null, null);
            String id = State.newId();
            account.consumptions.put(id, FoodRoutes.consumption(id, day, 0, false, amount, productUnitId, null, null, null, portion));
        }
    }

    private boolean mAppStarted;

    /**
     * Starts a screen as its menu item does, after the app's start (MainActivity, which stores the
     * user's data and then opens the food diary; the diary itself is not started).
     */
    protected <T extends Activity> T open(Class<T> activityClass) {
        if (!mAppStarted) {
            MainActivity main = start(MainActivity.class, new Intent());
            ShadowActivity shadow = shadowOf(main);
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(MyFoodDiaryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            mAppStarted = true;
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, new Intent(context(), activityClass)).setup();
        mControllers.put(controller.get(), controller);
        return controller.get();
    }

    private final Map<Activity, ActivityController<?>> mControllers = new HashMap<>();

    /**
     * Hands a finished child's result to the screen opened with open() that started it, and
     * brings that screen back to the front (pause and resume, as when the child's window goes).
     */
    protected void back(Activity child, Activity parent, Intent startIntent) {
        returnResult(child, parent, startIntent);
        mControllers.get(parent).pause().resume();
    }

    /** Taps the menu items with the given titles in turn, and starts the screen the last one opens. */
    protected <T extends Activity> T openMenu(Activity from, Class<T> expected, int... menuTitles) {
        ListView menu = from.findViewById(R.id.menu_listview);
        for (int title : menuTitles) {
            tap(menu, from.getString(title));
        }
        return next(from, expected);
    }

    /**
     * Taps the first row of a list that shows text as one of its lines: the text's own view when
     * it has a click listener (label rows), the list item otherwise.
     */
    protected void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView textView = textView(row, text);
            if (textView != null) {
                if (textView.hasOnClickListeners()) {
                    textView.performClick();
                } else {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                return;
            }
        }
        fail("no row with " + text);
    }

    /** The lines shown by all rows of a list. */
    protected static String rows(ListView list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            builder.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return builder.toString();
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
