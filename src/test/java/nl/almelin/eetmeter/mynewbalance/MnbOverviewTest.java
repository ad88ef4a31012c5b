package nl.almelin.eetmeter.mynewbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.ListSelectorActivity;
import nl.almelin.eetmeter.activities.MainActivity;
import nl.almelin.eetmeter.activities.MeasurementActivity;
import nl.almelin.eetmeter.activities.MyNutritionalValuesAdviceActivity;
import nl.almelin.eetmeter.activities.MySv5AdviceActivity;
import standin.Account;
import standin.AccountRoutes;
import standin.Dates;

/**
 * The weekly overview and the screens its links open: week note, goal and small steps.
 */
public class MnbOverviewTest extends MnbTestCase {

    /**
     * The overview opens on the current week with what was measured and kept that week; the week
     * picker and previous/next move between weeks; the links start their screens, mail the week
     * and hide the info, tip and steps parts.
     */
    @Test
    public void weeksAndLinksOfTheOverview() throws Exception {
        Account account = mnbAccount("overview@example.nl", 15);
        LocalDate today = Dates.today();
        synchronized (server.state()) {
            // The weigh-in day two days back, so today and yesterday share the current week on any weekday.
            AccountRoutes.configuration(account).put("MeasurementDay", today.minusDays(2).getDayOfWeek().getValue() % 7);
            addMeasurement(account, today, 80);
            // Eight days back falls one day before the current week's start two days back, so it
            // lands in the previous week; the loss asserted below comes from 80 - 81.5 = -1.5.
            addMeasurement(account, today.minusDays(8), 81.5);
            // Consumptions for today and yesterday, both inside the current week, give the "2 van
            // de 7 dagen" count checked below.
            for (int i = 0; i < 2; i++) {
                account.consumptions.put("c" + i, new JSONObject().put("Id", "c" + i).put("ConsumptionDate", Dates.json(today.minusDays(i))));
            }
        }
        // Previous and next do nothing before the weeks have arrived (the stand-in waits on its lock).
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(context(), true));
        // MainActivity is asked to go straight on to the overview, so the test waits until
        // Robolectric has recorded that start.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        MyNewBalanceOverviewActivity overview;
        // The lock is held across both clicks so they happen before any week data can be served;
        // the overview must still land on the current week checked next.
        synchronized (server.state()) {
            overview = next(main, MyNewBalanceOverviewActivity.class);
            overview.findViewById(R.id.next_day_button).performClick();
            overview.findViewById(R.id.previous_day_button).performClick();
        }
        waitForPage(overview, "Week 3");
        assertTrue(html(overview).contains("Gewicht 80,0 kg"));
        assertTrue(html(overview).contains("-1,5 kg"));
        assertTrue(html(overview).contains("op 2 van de 7 dagen bijgehouden"));

        // Previous and next each reload the page, so every click is followed by a wait for the
        // expected week heading.
        overview.findViewById(R.id.previous_day_button).performClick();
        waitForPage(overview, "Week 2");
        overview.findViewById(R.id.next_day_button).performClick();
        waitForPage(overview, "Week 3");

        overview.findViewById(R.id.sv5advice_calendarbutton).performClick();
        ListSelectorActivity picker = next(overview, ListSelectorActivity.class);
        ListView list = picker.findViewById(R.id.listselector_listview);
        // Three weeks exist for this account, and the first entry of the picker is week 1, as the
        // wait after returning the choice shows.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        returnResult(picker, overview);
        waitForPage(overview, "Week 1");

        tapLink(overview, "mnb://mail/1");
        // The dialog appears once the mail request has been answered, so only after it is the
        // server's list of mailed weeks checked; it must hold week 1 exactly once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        synchronized (server.state()) {
            assertEquals(Collections.singletonList(1), account.myNewBalanceEmailedWeeks);
        }

        tapLink(overview, "mnb://info/hide");
        tapLink(overview, "mnb://tip/hide");
        tapLink(overview, "mnb://steps/hide");
        // Moving from week 1 to week 2 renders a fresh page, which shows that the hidden parts
        // stay hidden and are not only removed from the page that was on screen.
        overview.findViewById(R.id.next_day_button).performClick();
        waitForPage(overview, "Week 2");
        assertFalse(html(overview).contains("id=\"info\""));
        assertFalse(html(overview).contains("id=\"tip\""));
        assertFalse(html(overview).contains("Kleine stapjes"));

        tapLink(overview, "mnb://bmi/" + today.minusDays(7));
        Intent bmi = startedIntent(overview);
        assertEquals(MeasurementActivity.class.getName(), bmi.getComponent().getClassName());
        // The link carries the date as yyyy-MM-dd, and MeasurementActivity gets it as an int with
        // the dashes removed, in yyyyMMdd form.
        assertEquals(Integer.parseInt(today.minusDays(7).toString().replace("-", "")), bmi.getIntExtra(MeasurementActivity.EXTRA_DATE, 0));

        tapLink(overview, "mnb://steps/info");
        MyNewBalanceSmallStepsInfoActivity info = next(overview, MyNewBalanceSmallStepsInfoActivity.class);
        assertNotNull(((ListView) info.findViewById(R.id.info_listview)).getAdapter());

        tapLink(overview, "mnb://nutrients");
        // startedIntent reads the intent the overview last started, so each link is checked right
        // after its tap.
        assertEquals(MyNutritionalValuesAdviceActivity.class.getName(), startedIntent(overview).getComponent().getClassName());
        tapLink(overview, "mnb://sv5");
        assertEquals(MySv5AdviceActivity.class.getName(), startedIntent(overview).getComponent().getClassName());
    }

    /**
     * The note link opens the week's note; saving stores it and the overview shows it, and an
     * emptied note is deleted. The saved note does not turn up among the favourites.
     */
    @Test
    public void weekNoteIsSavedAndDeleted() throws Exception {
        Account account = mnbAccount("note@example.nl", 3);
        MyNewBalanceOverviewActivity overview = openOverview();
        waitForPage(overview, "Geen notitie.");

        // The number in the note link is the week, and the server keeps notes keyed by that week
        // number, as the lookup with get(1) below shows.
        tapLink(overview, "mnb://note/1");
        MyNewBalanceWeekNoteActivity note = next(overview, MyNewBalanceWeekNoteActivity.class);
        ((EditText) note.findViewById(R.id.editconsumptiondaynote_text)).setText("Drukke week, weinig bewogen");
        note.findViewById(R.id.editconsumptiondaynote_donebutton).performClick();
        waitUntil(note::isFinishing);
        synchronized (server.state()) {
            assertEquals("Drukke week, weinig bewogen", account.myNewBalanceWeekNotes.get(1).getString("Note"));
        }
        assertEquals(0, MyApplication.getApplication().getClient().getFavoriteCount());
        // The note's result is passed back by hand so the overview reloads and shows the saved
        // text.
        returnResult(note, overview);
        waitForPage(overview, "Drukke week, weinig bewogen");

        tapLink(overview, "mnb://note/1");
        MyNewBalanceWeekNoteActivity again = next(overview, MyNewBalanceWeekNoteActivity.class);
        EditText text = again.findViewById(R.id.editconsumptiondaynote_text);
        // The reopened screen starts filled with the stored note.
        assertEquals("Drukke week, weinig bewogen", text.getText().toString());
        again.findViewById(R.id.editconsumptiondaynote_clearbutton).performClick();
        again.findViewById(R.id.editconsumptiondaynote_donebutton).performClick();
        waitUntil(again::isFinishing);
        synchronized (server.state()) {
            // Clearing and then pressing done removes the note from the server rather than storing
            // an empty one.
            assertTrue(account.myNewBalanceWeekNotes.isEmpty());
        }
        returnResult(again, overview);
        waitForPage(overview, "Geen notitie.");
    }

    /**
     * The goal link shows the goal: opened to complete it, "goal reached" marks it reached;
     * otherwise it offers to delete it.
     */
    @Test
    public void goalIsCompletedOrDeleted() throws Exception {
        Account account = mnbAccount("goal@example.nl", 3);
        synchronized (server.state()) {
            // The goal is placed on the server before the overview opens, so the first page must
            // already show it.
            account.myNewBalanceGoal = new JSONObject().put("Id", "goal-1").put("Goal", "Vijf kilo afvallen");
        }
        MyNewBalanceOverviewActivity overview = openOverview();
        waitForPage(overview, "Vijf kilo afvallen");

        tapLink(overview, "mnb://goal/complete");
        MyNewBalanceGoalActivity complete = next(overview, MyNewBalanceGoalActivity.class);
        TextView goalText = complete.findViewById(R.id.mnb_goal_text);
        // The goal screen loads its text after it starts, so the test waits for it before reading
        // the button.
        waitUntil(() -> goalText.getText().toString().equals("Vijf kilo afvallen"));
        Button action = complete.findViewById(R.id.mnb_goal_action);
        assertEquals("Doel bereikt", action.getText().toString());
        action.performClick();
        waitUntil(complete::isFinishing);
        synchronized (server.state()) {
            // Completing stores today's date, in the server's JSON date form, as CompletedDate.
            assertEquals(Dates.json(Dates.today()), account.myNewBalanceGoal.getString("CompletedDate"));
        }
        returnResult(complete, overview);
        waitForPage(overview, "Doel bereikt op");

        synchronized (server.state()) {
            // The goal is swapped on the server without reloading the overview, so the delete
            // screen must fetch goal-2 itself.
            account.myNewBalanceGoal = new JSONObject().put("Id", "goal-2").put("Goal", "Elke dag wandelen");
        }
        tapLink(overview, "mnb://goal/delete");
        MyNewBalanceGoalActivity delete = next(overview, MyNewBalanceGoalActivity.class);
        Button deleteButton = delete.findViewById(R.id.mnb_goal_action);
        assertEquals("Doel verwijderen", deleteButton.getText().toString());
        // The delete button is pressed only once it is enabled, after the goal has loaded.
        waitUntil(deleteButton::isEnabled);
        deleteButton.performClick();
        waitUntil(delete::isFinishing);
        synchronized (server.state()) {
            // Deleting leaves the account with no goal at all.
            assertNull(account.myNewBalanceGoal);
        }
        returnResult(delete, overview);
        waitForPage(overview, "Je hebt geen doel.");
    }

    /**
     * The steps link lets the user tick steps and confirm them; the overview then lists them. A
     * step's link asks whether it became a habit, and "yes" records it and offers a new step.
     */
    @Test
    public void smallStepsAreChosenConfirmedAndReviewed() throws Exception {
        Account account = mnbAccount("steps@example.nl", 20);
        MyNewBalanceOverviewActivity overview = openOverview();
        waitForPage(overview, "0 van de 3 stapjes gekozen");

        tapLink(overview, "mnb://steps");
        MyNewBalanceSmallStepsSettingsActivity settings = next(overview, MyNewBalanceSmallStepsSettingsActivity.class);
        ListView list = settings.findViewById(R.id.settings_listview);
        // Only rows with a visible checkbox count, so the wait ends once the five choosable steps
        // have been loaded.
        waitUntil(() -> rowsWith(list, R.id.checkbox).size() == 5);
        List<View> rows = rowsWith(list, R.id.checkbox);
        rows.get(0).findViewById(R.id.checkbox).performClick();
        rows.get(1).findViewById(R.id.checkbox).performClick();
        settings.findViewById(R.id.next_button).performClick();

        // Next opens a second instance of the same settings screen as the confirm step, listing
        // just the two ticked steps by title.
        MyNewBalanceSmallStepsSettingsActivity confirm = next(settings, MyNewBalanceSmallStepsSettingsActivity.class);
        assertEquals(2, rowsWith(confirm.findViewById(R.id.settings_listview), R.id.textTitle).size());
        confirm.findViewById(R.id.next_button).performClick();
        waitUntil(confirm::isFinishing);
        returnResult(confirm, settings);
        // The settings screen finishes itself as soon as the confirm screen's result comes back.
        assertTrue(settings.isFinishing());
        returnResult(settings, overview);
        // Robolectric keeps one request code per intent filter, and the confirm screen's start
        // (same class) took the overview's: its own code for the steps screen is 5.
        shadowOf(overview).callOnActivityResult(5, shadowOf(settings).getResultCode(), null);
        waitForPage(overview, "2 van de 3 stapjes gekozen");
        String stepId;
        synchronized (server.state()) {
            // The first two rows ticked are expected to be the water and fruit steps, both now
            // active.
            JSONObject water = account.myNewBalanceSteps.get("step-water");
            assertTrue(water.getBoolean("IsActive"));
            assertTrue(account.myNewBalanceSteps.get("step-fruit").getBoolean("IsActive"));
            // The water step's date is set 14 days back before its review is opened.
            water.put("Date", Dates.json(Dates.today().minusDays(14)));
            stepId = water.getString("Id");
        }

        tapLink(overview, "mnb://step/" + stepId);
        MyNewBalanceSmallStepActivity review = next(overview, MyNewBalanceSmallStepActivity.class);
        ListView reviewList = review.findViewById(R.id.step_listview);
        // The review list fills after loading, so the wait polls until the "yes" button is there.
        waitUntil(() -> button(reviewList, "Ja, het is gelukt") != null);
        button(reviewList, "Ja, het is gelukt").performClick();
        waitUntil(() -> button(reviewList, "Nieuwe stap kiezen") != null);
        synchronized (server.state()) {
            JSONObject water = account.myNewBalanceSteps.get("step-water");
            assertTrue(water.getBoolean("IsHabit"));
            // Answering yes marks the step as a habit and makes it inactive.
            assertFalse(water.getBoolean("IsActive"));
        }
        button(reviewList, "Nieuwe stap kiezen").performClick();
        // Choosing a new step closes the review and opens the steps settings screen.
        assertTrue(review.isFinishing());
        next(review, MyNewBalanceSmallStepsSettingsActivity.class);
    }

    /** The row views of the list that hold a view with the id. */
    private static List<View> rowsWith(ListView list, int id) {
        List<View> rows = new ArrayList<>();
        // A list without an adapter yields an empty list instead of failing.
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Passing null as the convert view makes the adapter build a new row view for
                // every position.
                View row = list.getAdapter().getView(i, null, list);
                View v = row.findViewById(id);
                // Views that are invisible or gone are skipped, so a row counts only when the view
                // with the id is actually shown.
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Returns the first shown list-item button whose text equals the given text exactly, or null
     * when there is none, so a waitUntil can poll on it until the row appears.
     */
    private static Button button(ListView list, String text) {
        for (View row : rowsWith(list, R.id.listitem_button)) {
            Button b = row.findViewById(R.id.listitem_button);
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        return null;
    }
}
