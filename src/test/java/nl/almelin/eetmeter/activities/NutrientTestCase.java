package nl.almelin.eetmeter.activities;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Date;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.FoodRoutes;
import standin.Portion;
import standin.State;

/**
 * Helpers of the nutrient, Schijf van 5 and BMI tests: diary data on the stand-in, the way from
 * the app's start through the menu, and tapping list rows by their text.
 */
public abstract class NutrientTestCase extends AppTestCase {

    /** A logged-in account with the registered profile (a man of 180 cm, 80 kg) who has read the news. */
    protected Account user(String email) {
        Account account = loggedInAccount(email);
        // Marks the news as read, so the app's start goes on to the diary.
        UserSettings.setLastNewsDate(new Date(4102444800000L));
        return account;
    }

    protected static LocalDate today() {
        return LocalDate.now();
    }

    /** A consumption on the stand-in, as the food diary stores it. */
    protected void consume(Account account, LocalDate day, String productUnitId, double amount) throws Exception {
        synchronized (server.state()) {
            State state = server.state();
            // Reads the product unit from the shared state, so it runs under the server lock like
            // the write below.
            Portion portion = Portion.of(state, account, productUnitId, null, null, null);
            String id = State.newId();
            account.consumptions.put(id, FoodRoutes.consumption(id, day, 0, false, amount, productUnitId, null, null, null, portion));
        }
    }

    /** Starts the app logged in, up to the food diary. */
    protected MyFoodDiaryActivity startApp() {
        MainActivity main = start(MainActivity.class, new Intent());
        // MainActivity leads a logged-in user to the diary, and next picks up the screen it
        // started.
        return next(main, MyFoodDiaryActivity.class);
    }

    /** Starts the app and opens a screen through the diary's menu (a section, then its item). */
    protected <T extends Activity> T open(Class<T> expected, int... menuTitles) {
        return openMenu(startApp(), expected, menuTitles);
    }

    /** Opens the menu of a screen, taps the items with the given titles in turn, and starts the screen the last one opens. */
    protected <T extends Activity> T openMenu(MenuActivity from, Class<T> expected, int... menuTitles) {
        ((TitleBarView) from.findViewById(R.id.title_bar)).getLeftButton().performClick();
        // The menu rows are read only once the sliding menu shows.
        waitUntil(() -> from.getSlidingMenu().isMenuShowing());
        ListView menu = from.findViewById(R.id.menu_listview);
        // Titles are tapped in order: first the section, which shows its items, then the item.
        for (int title : menuTitles) {
            tap(menu, from.getString(title));
        }
        // Only the last tap starts a screen. Earlier taps change the menu in place.
        return next(from, expected);
    }

    /**
     * Taps the first row of a list that shows text as one of its lines: the text's own view when
     * it has a click listener (label rows), the list item otherwise.
     */
    protected void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds every row, so rows scrolled out of sight are
            // searched too.
            View row = list.getAdapter().getView(i, null, list);
            TextView textView = textView(row, text);
            if (textView != null) {
                if (textView.hasOnClickListeners()) {
                    textView.performClick();
                } else {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                // Only the first matching row is tapped.
                return;
            }
        }
        fail("no row with " + text);
    }

    /** The lines shown by all rows of a list. */
    protected static String rows(ListView list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // No separator is added between the texts of two rows.
            builder.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return builder.toString();
    }

    private static TextView textView(View view, String text) {
        // The whole text must match, case included. The search is depth first and returns the
        // first hit.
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
