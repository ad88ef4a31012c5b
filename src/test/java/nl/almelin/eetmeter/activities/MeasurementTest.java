/*
 * Tests entering and editing body measurements and the BMI overview that lists them. Past
 * measurements are put straight into the account's server-side map under the server lock. The test
 * then drives the overview list and the measurement screen's number fields and buttons. The
 * outcome is checked in the list's row texts and in the stored JSON weight and BMI values.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.Json;
import standin.NutrientRoutes;
import standin.State;

public class MeasurementTest extends NutrientTestCase {

    /**
     * Day, month and four-digit year separated by dashes, the form in which the overview rows show
     * dates.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void newAndEditedMeasurementsShowInTheOverviewWithTheirBmi() throws Exception {
        Account account = user("meting@example.nl");
        LocalDate earlier = today().minusDays(7);
        // Seeds one measurement a week back: length 180, weight 80 and no waist.
        measure(account, earlier, 180, 80, null);
        BMIActivity bmi = open(BMIActivity.class, R.string.menuitem_mybmimeter);
        ListView list = bmi.findViewById(R.id.bmi_listview);
        waitUntil(() -> rows(list).contains(earlier.format(DAY)));

        // New: the right title bar button; the length comes from the last measurement.
        ((TitleBarView) bmi.findViewById(R.id.title_bar)).getRightButton().performClick();
        MeasurementActivity measurement = next(bmi, MeasurementActivity.class);
        // The length field shows "180.0", taken over from the seeded measurement.
        waitUntil(() -> "180.0".equals(field(measurement, R.id.measurement_length).getText().toString()));
        field(measurement, R.id.measurement_weight).setText("78");
        field(measurement, R.id.measurement_waistCircumference).setText("90");
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        waitUntil(measurement::isFinishing);
        // Passing the finished screen's result to the overview makes it reload its list.
        returnResult(measurement, bmi);
        // 78 kg at 1.80 m: BMI 24.1 (row: date, weight, BMI, waist).
        waitUntil(() -> rows(list).contains(today().format(DAY)) && BmiOverviewTest.html(list).contains("BMI 24,1"));
        // A row's texts are joined with newlines; formatting 24.1 with a DecimalFormat in the same
        // locale makes the decimal separator match the row.
        String row = today().format(DAY) + "\n78\n" + new DecimalFormat("#.#").format(24.1) + "\n90\n";
        // The row texts are the failure message, so a mismatch shows the whole list.
        assertTrue(rows(list), rows(list).contains(row));

        // Edit: tapping the earlier row, its date fixed.
        tap(list, earlier.format(DAY));
        MeasurementActivity edit = next(bmi, MeasurementActivity.class);
        // When editing, the date field is disabled, so an existing measurement cannot move to
        // another day.
        assertFalse(edit.findViewById(R.id.measurement_date).isEnabled());
        assertEquals("80.0", field(edit, R.id.measurement_weight).getText().toString());
        field(edit, R.id.measurement_weight).setText("81");
        edit.findViewById(R.id.measurement_donebutton).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, bmi);
        // 81 kg at 1.80 m: BMI 25.0, the same measurement changed.
        waitUntil(() -> rows(list).contains(earlier.format(DAY) + "\n81\n25\n"));
        synchronized (server.state()) {
            // Still two measurements, so the edit changed the seeded one in place instead of
            // adding one.
            assertEquals(2, account.measurements.size());
            assertEquals(81.0, Json.dbl(Account.between(account.measurements, "CreatedDate", earlier, earlier).get(0), "Weight"), 0.0);
        }
    }

    @Test
    public void weightIsRequiredCappedAt500AndA5KiloChangeAsksForConfirmation() throws Exception {
        Account account = user("controle@example.nl");
        measure(account, today().minusDays(7), 180, 80, null);
        startApp();
        // The measurement screen is opened directly with its own intent after the app has started,
        // not through the overview.
        MeasurementActivity measurement = start(MeasurementActivity.class, MeasurementActivity.getIntent(context()));
        waitUntil(() -> "180.0".equals(field(measurement, R.id.measurement_length).getText().toString()));

        // No weight: a toast, nothing saved.
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        assertEquals("Voer je gewicht in.", ShadowToast.getTextOfLatestToast());

        // 86 kg is more than 5 kg off 80: a warning; cancelling saves nothing.
        field(measurement, R.id.measurement_weight).setText("86");
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(measurement.getString(R.string.weightDifferenceCheck), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Choosing the negative button leaves the screen open and saves nothing.
        assertFalse(measurement.isFinishing());

        // 600 kg is taken as 500, and saved after the warning.
        field(measurement, R.id.measurement_weight).setText("600");
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        // The field is capped to 500 right after the click, before the warning is answered.
        assertEquals("500.0", field(measurement, R.id.measurement_weight).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(measurement::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(measurement).getResultCode());
        synchronized (server.state()) {
            // Two entries: the seeded one and the newly saved one for today.
            assertEquals(2, account.measurements.size());
            JSONObject saved = Account.between(account.measurements, "CreatedDate", today(), today()).get(0);
            assertEquals(500.0, Json.dbl(saved, "Weight"), 0.0);
            // 500 / 3.24 ≈ 154.32, stored rounded to one decimal.
            assertEquals(154.3, Json.dbl(saved, "Bmi"), 0.0);
        }
    }

    /** The first measurement: the length comes from the profile, and a weight typed with a comma keeps its decimals. */
    @Test
    public void firstMeasurementTakesTheProfileLengthAndACommaDecimal() throws Exception {
        Account account = user("eerste@example.nl");
        startApp();
        MeasurementActivity measurement = start(MeasurementActivity.class, MeasurementActivity.getIntent(context()));
        // With no earlier measurement the length still appears as 180.0, taken from the profile.
        waitUntil(() -> "180.0".equals(field(measurement, R.id.measurement_length).getText().toString()));
        field(measurement, R.id.measurement_weight).setText("80,5");
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        waitUntil(measurement::isFinishing);
        synchronized (server.state()) {
            // The account holds only this measurement, so the first value is the one saved.
            assertEquals(80.5, Json.dbl(account.measurements.values().iterator().next(), "Weight"), 0.0);
        }
    }

    private static EditText field(Activity activity, int id) {
        // Each number input wraps its edit text; the test types into that inner view by its own
        // id.
        return activity.findViewById(id).findViewById(R.id.numberinputview_editview);
    }

    /**
     * Creates the measurement JSON with a new id and stores it under its "Id" key inside the
     * server lock; a null waist means no waist was measured.
     */
    private void measure(Account account, LocalDate day, int length, double weight, Double waist) throws Exception {
        synchronized (server.state()) {
            JSONObject o = NutrientRoutes.measurement(State.newId(), day, length, weight, waist);
            account.measurements.put(o.getString("Id"), o);
        }
    }
}
