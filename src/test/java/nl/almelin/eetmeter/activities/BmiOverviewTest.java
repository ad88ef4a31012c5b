/*
 * Runs the BMI overview screen end to end against the server state the tests share. Two
 * measurements are put straight into the account, the activity is opened from its menu item, and
 * the list's rows and web-view HTML are polled until the expected values appear. A long press goes
 * through the list's own long-click listener, and the confirmation's positive button removes the
 * measurement on the server, which is read under the lock on server.state(). The helpers html and
 * longPress are static and package-visible.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.listrows.WebViewTableRow;
import standin.Account;
import standin.NutrientRoutes;
import standin.State;

public class BmiOverviewTest extends NutrientTestCase {

    /**
     * Matches the day-month-year form in which the rows show each measurement's date.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void overviewShowsMeasurementsWithTheirBmiAndDeletesAllButTheLast() throws Exception {
        Account account = user("bmi@example.nl");
        LocalDate earlier = today().minusDays(30);
        LocalDate later = today().minusDays(7);
        // Both measurements share a length of 180 cm, so only the weight changes the BMI; the last
        // argument is the waist in cm.
        measure(account, earlier, 180, 85, 98.0);
        measure(account, later, 180, 80, 95.0);

        BMIActivity bmi = open(BMIActivity.class, R.string.menuitem_mybmimeter);
        ListView list = bmi.findViewById(R.id.bmi_listview);
        // Waits for the earlier day's row and for the latest BMI in the web-view HTML, which is
        // written with a decimal comma.
        waitUntil(() -> rows(list).contains(earlier.format(DAY)) && html(list).contains("BMI 24,7"));
        // 80 kg at 1.80 m gives 24.7, 85 kg gives 26.2.
        String shown = rows(list);
        // DecimalFormat uses the default locale's separator, so these two checks hold in any
        // locale; the HTML checks below expect a fixed comma.
        assertTrue(shown, shown.contains(new DecimalFormat("#.#").format(24.7)));
        assertTrue(shown, shown.contains(new DecimalFormat("#.#").format(26.2)));
        assertTrue(html(list), html(list).contains("BMI 24,7: gezond gewicht"));
        assertTrue(html(list), html(list).contains("Middelomtrek 95,0 cm: verhoogd risico"));

        // A long press on the earlier measurement deletes it after confirmation.
        assertTrue(longPress(list, earlier.format(DAY)));
        // The long press returned true, so the latest dialog is the confirmation it opened.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The size is read under the same lock that guards every access to the server state.
        waitUntil(() -> {
            synchronized (server.state()) {
                return account.measurements.size() == 1;
            }
        });
        // The earlier row leaves the list only after the server removed it, and the later row must
        // still be there.
        waitUntil(() -> !rows(list).contains(earlier.format(DAY)) && rows(list).contains(later.format(DAY)));

        // The last measurement cannot be deleted: no confirmation is offered.
        assertFalse(longPress(list, later.format(DAY)));
        // Only the first confirmation was ever shown, so the second long press opened no dialog.
        assertEquals(1, confirmations());
    }

    /** The alert dialogs shown so far, progress dialogs left out. */
    private static long confirmations() {
        // ProgressDialog extends AlertDialog, so it has to be excluded explicitly or loading
        // dialogs would count as confirmations.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count();
    }

    /**
     * Stores the measurement under its generated Id, inside the server lock, so the screen's next
     * fetch returns it.
     */
    private void measure(Account account, LocalDate day, int length, double weight, Double waist) throws Exception {
        synchronized (server.state()) {
            JSONObject o = NutrientRoutes.measurement(State.newId(), day, length, weight, waist);
            account.measurements.put(o.getString("Id"), o);
        }
    }

    /** The HTML of the web view rows (the last result and the graphs). */
    static String html(ListView list) {
        StringBuilder builder = new StringBuilder();
        // Only WebViewTableRow items contribute, and their values are joined in list order with no
        // separator.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof WebViewTableRow) {
                builder.append(((WebViewTableRow) row).value);
            }
        }
        return builder.toString();
    }

    /** Long-presses the first row that shows text, as the list does. */
    static boolean longPress(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view, so rows can be matched even
            // when they are off screen.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // Calls the listener directly, with position and id both set to i, and returns its
                // answer: true when it handled the press.
                return list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
            }
        }
        throw new AssertionError("no row with " + text);
    }
}
