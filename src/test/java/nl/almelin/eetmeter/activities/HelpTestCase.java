package nl.almelin.eetmeter.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;

/**
 * What the help tests share: a registered account, the start flow, and taps on the menu and on
 * the rows of a list.
 */
public abstract class HelpTestCase extends AppTestCase {

    /**
     * A logged-in account on a fresh install: UserSettings keeps the preferences of the first
     * test's application in a static field, so what an earlier test stored there (such as the date
     * of the last news shown) is cleared first.
     */
    protected Account freshLoggedInAccount(String email) {
        UserSettings.initialize(context());
        UserSettings.clearSettings();
        return loggedInAccount(email);
    }

    /** Runs the start flow of a logged-in account up to the screen it opens. */
    protected <T extends Activity> T startFlow(Class<T> expected) {
        // A plain launch intent with no extras, as when the app is opened normally.
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, expected);
    }

    /**
     * Opens the menu with the title bar's button and taps the item with the given title, first
     * opening its section when the item is hidden.
     */
    public static void tapMenuItem(MenuActivity activity, int sectionTitle, int itemTitle) {
        ((TitleBarView) activity.findViewById(R.id.title_bar)).getLeftButton().performClick();
        // The menu list lives in the sliding menu, not in the activity's own content view.
        ListView menu = activity.getSlidingMenu().findViewById(R.id.menu_listview);
        // Items of a collapsed section are not rows yet. Tapping the section title expands it, and
        // then the item is tried once more.
        if (!tapRow(menu, activity.getString(itemTitle))) {
            tapRow(menu, activity.getString(sectionTitle));
            if (!tapRow(menu, activity.getString(itemTitle))) {
                fail("no menu item " + activity.getString(itemTitle));
            }
        }
    }

    /**
     * Builds each row fresh from the adapter, so rows scrolled out of view can be tapped too. The
     * first row whose trimmed text equals the title is clicked. Returns false, rather than
     * failing, when there is none.
     */
    protected static boolean tapRow(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).trim().equals(title)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return true;
            }
        }
        return false;
    }

    /** The texts of all rows of a list, also of those scrolled out of view. */
    protected static String listTexts(ListView list) {
        // Row texts are joined with no separator between rows.
        StringBuilder builder = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            builder.append(texts(adapter.getView(i, null, list)));
        }
        return builder.toString();
    }

    /** Taps the text in a row of the list's adapter, as a tap on a link row does. */
    protected static void tapText(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = findText(adapter.getView(i, null, list), text);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        fail("no row with " + text);
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given text,
     * or null if there is none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity starts a screen and gives its class name, without starting it. */
    protected String startedScreen(Activity from) {
        // Peeking leaves the intent in the queue; get then removes it. Each call therefore reports
        // a different started screen.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
