/*
 * Drives the food diary through the app's own start flow and a server whose state the tests seed
 * directly. Each test puts consumptions, day notes or daily consumptions into the account, opens
 * the diary from MainActivity, and polls the rendered rows until the expected texts appear.
 * Navigation uses real clicks, followed by the helpers next and returnResult. Server state is read
 * and written only inside synchronized blocks on server.state(). The later tests cover the sync
 * queue for day notes and how periods are grouped and ordered with one or several snack periods.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.NutrientType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.views.CalendarTileView;
import nl.almelin.eetmeter.views.TitleBarView;
import nl.predes.utilities.DateUtilities;
import standin.Account;
import standin.FoodRoutes;
import standin.Portion;
import standin.State;

/**
 * The food diary (issue 8): MyFoodDiaryActivity from the start flow, against the stand-in.
 */
public class FoodDiaryTest extends AppTestCase {

    /**
     * Fixed when the test instance is created, so seeding and checking use the same day even if a
     * run crosses midnight.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void viewsTheDayWithPeriodsAndTotalsAndMovesBetweenDays() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        // 2 sneden volkorenbrood: 2 × 35 g × 222 kcal / 100 g = 155.4; 1 glas melk: 200 g × 46 / 100 = 92.
        seed(account, today, 1, "pu-volkorenbrood-snee", 2);
        // Periods 1 and 2 appear below under the headers Ontbijt and Lunch.
        seed(account, today, 2, "pu-melk-glas", 1);
        // 1 appel of 130 g × 54 / 100 = 70.2
        seed(account, today.minusDays(1), 4, "pu-appel-stuk", 1);
        synchronized (server.state()) {
            // Set before the diary opens; the end of the test waits for the review call this leads
            // to.
            server.state().requestReview = true;
        }

        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));
        String shown = diaryTexts(diary);
        assertTrue(shown, shown.contains("Ontbijt\n") && shown.contains("Lunch\n"));
        // 247.4 kcal is the day's total, 155.4 + 92.0.
        assertTrue(shown, shown.contains("155.4") && shown.contains("92.0") && shown.contains("247.4 kcal"));
        // Each period header precedes its own rows, and the periods keep their order.
        assertTrue(shown, shown.indexOf("Ontbijt") < shown.indexOf("Volkorenbrood")
                && shown.indexOf("Volkorenbrood") < shown.indexOf("Lunch")
                && shown.indexOf("Lunch") < shown.indexOf("Melk halfvol"));

        // Moving back must replace the shown rows, not add to them, which the bread check below
        // confirms.
        diary.findViewById(R.id.previous_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Appel"));
        assertTrue(diaryTexts(diary).contains("70.2 kcal"));
        assertFalse(diaryTexts(diary).contains("Volkorenbrood"));

        diary.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));

        // A swipe to the right shows the day before.
        swipe(diary, 1);
        waitUntil(() -> diaryTexts(diary).contains("Appel"));
        // Direction -1 drags to the left, back to today.
        swipe(diary, -1);
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));

        // Pull to refresh fetches what another device added in the meantime.
        seed(account, today, 3, "pu-kaas-plak", 2);
        // Calls the page's refresh listener directly and returns once the spinner has stopped.
        pull(diary);
        waitUntil(() -> diaryTexts(diary).contains("Kaas Goudse 48+"));

        // The server asked for a review: the diary handed it to Play's review library and stays open.
        waitUntil(() -> ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview")));
        assertFalse(diary.isFinishing());
    }

    @Test
    public void picksADateInTheCalendarWithTheDaysWithConsumptionsMarked() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        // Stays within today's month so the tile is in the grid the calendar opens on: yesterday,
        // or tomorrow on the 1st.
        LocalDate other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
        seed(account, other, 1, "pu-appel-stuk", 1);

        MyFoodDiaryActivity diary = openDiary();
        // Either a period header or the empty-day text shows that the first load has finished.
        waitUntil(() -> diaryTexts(diary).contains("Ontbijt") || diaryTexts(diary).contains("nog niets"));
        diary.findViewById(R.id.mydiary_calendarbutton).performClick();
        SelectDateActivity calendar = next(diary, SelectDateActivity.class);

        // tile returns null until the grid is built, hence the null check before reading the dot.
        waitUntil(() -> tile(calendar, other) != null && tile(calendar, other).dotVisible);
        assertFalse(tile(calendar, today).dotVisible);

        tile(calendar, other).performClick();
        // A tap on a tile finishes the calendar at once; its result is then handed back to the
        // diary.
        assertTrue(calendar.isFinishing());
        returnResult(calendar, diary);
        waitUntil(() -> diaryTexts(diary).contains("Appel"));
        // The calendar button shows the picked date as two-digit day and month and the full year,
        // separated by dashes.
        assertEquals(String.format("%02d-%02d-%d", other.getDayOfMonth(), other.getMonthValue(), other.getYear()),
                ((Button) diary.findViewById(R.id.mydiary_calendarbutton)).getText().toString());
    }

    @Test
    public void choosesTheNutrientThatTheDiaryTotals() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        // Eiwit: 2 × 35 g volkorenbrood and 200 g melk.
        seed(account, today, 1, "pu-volkorenbrood-snee", 2);
        seed(account, today, 2, "pu-melk-glas", 1);
        double bread;
        double milk;
        synchronized (server.state()) {
            // The expected protein is computed from the same Portion the server used for the
            // seeded consumptions, so no amount is hard-coded.
            bread = Portion.of(server.state(), account, "pu-volkorenbrood-snee", null, null, null).value("Eiwit", 2);
            milk = Portion.of(server.state(), account, "pu-melk-glas", null, null, null).value("Eiwit", 1);
        }

        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));
        ListView list = list(diary);
        // The first row is the header with the nutrient and the day's total.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NutrientSelectionActivity selection = next(diary, NutrientSelectionActivity.class);
        ListView nutrients = (ListView) selection.findViewById(R.id.periodselector_listview);
        // Uses the enum ordinal as the row position, which holds only while the selector lists
        // nutrients in NutrientType order.
        int eiwit = NutrientType.Eiwit.ordinal();
        nutrients.performItemClick(nutrients.getAdapter().getView(eiwit, null, nutrients), eiwit, eiwit);
        assertTrue(selection.isFinishing());
        returnResult(selection, diary);

        // Locale.US forces a decimal point in the expected total.
        String total = String.format(Locale.US, "%.1f g", bread + milk);
        // The header row shows the nutrient name, then the day's total on the next line.
        waitUntil(() -> diaryTexts(diary).contains("Eiwit\n" + total));
        assertTrue(diaryTexts(diary).contains(String.format(Locale.US, "%.1f g", bread)));
    }

    @Test
    public void deletesAConsumptionByLongPressAndInEditMode() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        seed(account, today, 1, "pu-volkorenbrood-snee", 2);
        seed(account, today, 2, "pu-melk-glas", 1);

        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Melk halfvol"));
        ListView list = list(diary);
        // Positions are looked up afresh each time because a deletion shifts the rows.
        int row = rowWith(diary, "Volkorenbrood");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        confirm();
        waitUntil(() -> !diaryTexts(diary).contains("Volkorenbrood"));
        // Counted on the server: only the milk remains.
        assertEquals(1, consumptionCount(account));

        // Edit mode: a tap on a row asks to delete it too.
        Button edit = (Button) diary.findViewById(R.id.mydiary_edit);
        edit.performClick();
        // In edit mode the button switches to the done label.
        assertEquals(diary.getString(R.string.bottom_bar_done), edit.getText().toString());
        int milk = rowWith(diary, "Melk halfvol");
        // In edit mode a plain item click opens the same delete confirmation as a long press.
        list(diary).performItemClick(list(diary).getAdapter().getView(milk, null, list(diary)), milk, milk);
        confirm();
        // With both consumptions gone, the day shows its empty text.
        waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.noconsumptionsonthisday)));
        assertEquals(0, consumptionCount(account));
    }

    @Test
    public void addsChangesAndDeletesTheDayNote() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.noNoteOnThisDay)));

        // Each edit goes through the note screen and back to the diary, and the server copy is
        // polled until it holds the new text.
        editNote(diary, "Veel water gedronken");
        waitUntil(() -> "Veel water gedronken".equals(serverNote(account)));
        assertTrue(diaryTexts(diary).contains("Veel water gedronken"));

        editNote(diary, "Veel water en thee gedronken");
        waitUntil(() -> "Veel water en thee gedronken".equals(serverNote(account)));

        // A reload from the server keeps it.
        pull(diary);
        // No wait is needed because pull returns only after the refresh has ended.
        assertTrue(diaryTexts(diary).contains("Veel water en thee gedronken"));

        // An empty text deletes the note: the server entry disappears, and after a reload the day
        // shows its no-note text.
        editNote(diary, "");
        waitUntil(() -> serverNote(account) == null);
        pull(diary);
        assertTrue(diaryTexts(diary).contains(diary.getString(R.string.noNoteOnThisDay)));
    }

    @Test
    public void copiesTheDailyConsumptionsIntoTheShownDay() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        synchronized (server.state()) {
            // Each daily entry refers either to a product unit or to an own product unit, and the
            // unused reference is JSON null.
            daily(account, 1, "pu-volkorenbrood-snee", null, 2, "Volkorenbrood");
            // An own product that was deleted in the meantime.
            daily(account, 1, null, "verdwenen-eenheid", 1, "Zelfgemaakte jam");
        }
        MyFoodDiaryActivity diary = openDiary();
        Button button = (Button) diary.findViewById(R.id.mydiary_dailyconsumptions);
        // The button becomes visible only once the account's daily consumptions are known.
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        // Each reload of the page closes the confirmation, so the diary's first loads are let in.
        settle();
        button.performClick();
        confirm();

        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));
        // The entry whose own product no longer exists is not copied; an alert names it instead.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Zelfgemaakte jam"));
        // Only the bread reached the server.
        assertEquals(1, consumptionCount(account));
        assertTrue(diaryTexts(diary), diaryTexts(diary).contains("155.4"));
        // Once copied, the daily-consumptions button is hidden for the shown day.
        waitUntil(() -> button.getVisibility() != View.VISIBLE);
    }

    // ***** rules *****

    @Test
    public void theSyncQueueSendsADirtyNoteOnceAndClearsItsFlag() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.noNoteOnThisDay)));
        DataStore dataStore = MyApplication.getApplication().getDataStore();
        ServiceClient client = MyApplication.getApplication().getClient();
        // Local notes are keyed by the day as an int date.
        int day = DateUtilities.toIntDate(DateUtilities.day());

        ConsumptionDayNote note = new ConsumptionDayNote();
        note.setConsumptionDate(day);
        note.setNote("Feestje");
        // Storing the note queues it for sync; the wait ends when the server has the text and the
        // queue is empty.
        dataStore.setConsumptionDayNote(note);
        waitUntil(() -> "Feestje".equals(serverNote(account)) && !client.hasItemsToSync());
        // After a successful send, the local note's needs-sync flag is cleared.
        assertFalse(dataStore.consumptionDayNote(day).getNeedsToBeSynced());

        // Changed elsewhere: a later sync has nothing to send, so the server's text stays.
        synchronized (server.state()) {
            account.consumptionDayNotes.get(today.toString()).put("Note", "Van de website");
        }
        // With nothing queued, triggerSync returns false; the sleep and the idle give any request
        // time to land before the server text is checked.
        assertFalse(client.triggerSync());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Van de website", serverNote(account));

        // A note marked deleted is deleted on the server once, and then locally.
        String id = dataStore.consumptionDayNote(day).getConsumptionDayNoteID();
        dataStore.markConsumptionDayNoteDeleted(id);
        // Marking the note deleted puts it back in the sync queue.
        assertTrue(client.hasItemsToSync());
        client.triggerSync();
        waitUntil(() -> serverNote(account) == null && !client.hasItemsToSync());
        assertNull(dataStore.consumptionDayNote(day));
    }

    @Test
    public void totalsPerPeriodWithFourPeriods() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        seed(account, today, 1, "pu-volkorenbrood-snee", 2);   // 155.4 kcal
        seed(account, today, 1, "pu-kaas-plak", 1);            // 20 g × 356 / 100 = 71.2
        seed(account, today, 3, "pu-aardappelen-gekookt-stuk", 3); // 3 × 70 g × 77 / 100 = 161.7
        seed(account, today, 4, "pu-appel-stuk", 1);           // 70.2
        seed(account, today, 6, "pu-melk-glas", 1);            // 92.0, a snack period of the other setting

        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Melk halfvol"));
        String shown = diaryTexts(diary);
        // 550.5 is the sum of all five rows: 155.4 + 71.2 + 161.7 + 70.2 + 92.0.
        assertTrue(shown, shown.startsWith("Energie\n550.5 kcal\n"));
        // Each period: header, its rows, and the footer with its total; period 6 falls under 4.
        assertInOrder(shown, "Ontbijt\n", "Volkorenbrood", "Kaas Goudse 48+", "226.6 kcal\n",
                "Avondeten\n", "Aardappelen", "161.7 kcal\n",
                "Tussendoor\n", "Appel", "Melk halfvol", "162.2 kcal\n", "Notitie");
        // Tussendoor's 162.2 is the apple's 70.2 plus the milk's 92.0; nothing is seeded in period
        // 2, so Lunch gets no section.
        assertFalse(shown, shown.contains("Lunch"));

        // With a single snack period the selector has four rows, which pass periods 1 to 4 in
        // order.
        assertEquals(Arrays.asList(1, 2, 3, 4), periodIds(diary, 4));
    }

    @Test
    public void periodsWithMultipleSnackPeriods() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        synchronized (server.state()) {
            // Set before the diary opens, so its first load already uses the multiple-snack
            // layout.
            account.useMultipleSnackPeriods = true;
        }
        seed(account, today, 1, "pu-volkorenbrood-snee", 2);
        seed(account, today, 5, "pu-appel-stuk", 1);
        seed(account, today, 4, "pu-melk-glas", 1);

        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Melk halfvol"));
        // 5 follows breakfast; a consumption of the single snack period 4 shows in the evening.
        assertInOrder(diaryTexts(diary), "Ontbijt\n", "Volkorenbrood", "Tussendoor ochtend\n", "Appel", "70.2 kcal\n",
                "Tussendoor avond\n", "Melk halfvol", "92.0 kcal\n");

        // With several snack periods there are six rows, each meal followed by its snack: 1, 5, 2,
        // 6, 3, 7.
        assertEquals(Arrays.asList(1, 5, 2, 6, 3, 7), periodIds(diary, 6));
    }

    // ***** helpers *****

    private static void assertInOrder(String shown, String... parts) {
        // Each part is searched from just past the previous match, so the parts must appear in
        // this order without overlapping; a miss fails with the full text.
        int at = 0;
        for (String part : parts) {
            int next = shown.indexOf(part, at);
            assertTrue(part + " not in order in:\n" + shown, next >= 0);
            at = next + part.length();
        }
    }

    /** The period each row of the period selector passes on to the search. */
    private List<Integer> periodIds(MyFoodDiaryActivity diary, int expectedRows) {
        // Reopens the selector once per row because each click leaves it for the search; the
        // period extra is read from the started intent, or -1 when it is absent.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < expectedRows; i++) {
            ((TitleBarView) diary.findViewById(R.id.title_bar)).getRightButton().performClick();
            PeriodSelectorActivity periods = next(diary, PeriodSelectorActivity.class);
            ListView list = (ListView) periods.findViewById(R.id.periodselector_listview);
            // The selector fills its list after it starts, so the adapter can still be null here.
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(expectedRows, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent search = shadowOf(periods).getNextStartedActivity();
            ids.add(search.getIntExtra("period", -1));
        }
        return ids;
    }

    private void editNote(MyFoodDiaryActivity diary, String text) {
        // The row is found by its note label, whatever note text it currently shows.
        int row = rowWith(diary, diary.getString(R.string.note));
        ListView list = list(diary);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        EditConsumptionDayNoteActivity edit = next(diary, EditConsumptionDayNoteActivity.class);
        ((EditText) edit.findViewById(R.id.editconsumptiondaynote_text)).setText(text);
        edit.findViewById(R.id.editconsumptiondaynote_donebutton).performClick();
        // Hands the finished edit screen's result back to the diary, as when returning to it on a
        // device.
        returnResult(edit, diary);
    }

    private String serverNote(Account account) {
        synchronized (server.state()) {
            JSONObject note = account.consumptionDayNotes.get(today.toString());
            // Gives null both when the day has no note object and when the object has no Note key;
            // the deletion checks rely on this.
            return note == null ? null : note.optString("Note", null);
        }
    }

    private int consumptionCount(Account account) {
        synchronized (server.state()) {
            return account.consumptions.size();
        }
    }

    private static void daily(Account account, int period, String productUnitId, String ownProductUnitId, double amount, String name) throws Exception {
        // Unused references are set to JSONObject.NULL instead of being left out of the object.
        JSONObject o = new JSONObject()
                .put("Id", State.newId())
                .put("Amount", amount)
                .put("Period", period)
                .put("ProductUnitId", productUnitId == null ? JSONObject.NULL : productUnitId)
                .put("BrandProductId", JSONObject.NULL)
                .put("OwnProductUnitId", ownProductUnitId == null ? JSONObject.NULL : ownProductUnitId)
                .put("BaseProductSynonymId", JSONObject.NULL)
                .put("ProductName", name)
                .put("BrandName", JSONObject.NULL)
                .put("PreparationMethodName", JSONObject.NULL)
                .put("UnitName", "stuk");
        account.dailyConsumptions.put(o.getString("Id"), o);
    }

    /** Lets the replies of the requests under way come in. */
    private static void settle() throws InterruptedException {
        // A fixed one-second sleep, then the main looper runs whatever was posted meanwhile.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK in the dialog that is showing. */
    private void confirm() {
        // Waits for a showing dialog and presses its positive button; the idle runs the work the
        // click posted, and the reset stops the next confirm from finding this dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
    }

    /** The position of the first row of the shown day that shows the text. */
    private static int rowWith(MyFoodDiaryActivity diary, String text) {
        ListView list = list(diary);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static CalendarTileView tile(SelectDateActivity calendar, LocalDate day) {
        // Built the same way as the tag the calendar sets: local midnight in the system zone.
        Date date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        TableLayout table = (TableLayout) calendar.findViewById(R.id.calendarview_table);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View v = row.getChildAt(i);
                // The week-number cell is skipped even if it is a tile with a matching tag.
                if (v instanceof CalendarTileView && date.equals(v.getTag()) && v.getId() != R.id.calendar_weeknumber) {
                    return (CalendarTileView) v;
                }
            }
        }
        // Returns null instead of failing, so callers can keep polling until the grid is built.
        return null;
    }

    private void seed(Account account, LocalDate day, int period, String productUnitId, double amount) throws Exception {
        synchronized (server.state()) {
            // The Portion gives the amounts the server reports for this product unit, so the kcal
            // shown follow from the product data.
            Portion portion = Portion.of(server.state(), account, productUnitId, null, null, null);
            JSONObject o = FoodRoutes.consumption(State.newId(), day, period, false, amount, productUnitId, null, null, null, portion);
            account.consumptions.put(o.getString("Id"), o);
        }
    }

    /** The start flow of a logged-in user, without the news message, up to the food diary. */
    private MyFoodDiaryActivity openDiary() {
        UserSettings.initialize(context());
        // Marking the news as seen now keeps MainActivity from showing it first, so the activity
        // it starts next is the diary.
        UserSettings.setLastNewsDate(new Date());
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, MyFoodDiaryActivity.class);
    }

    /** Drags the pager by a page width (direction 1: to the right, the day before) and lets it settle. */
    private void swipe(MyFoodDiaryActivity diary, int direction) {
        ViewPager pager = (ViewPager) diary.findViewById(R.id.mydiary_viewpager);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten steps of a sixteenth move the pager 10/16 of its width, past the halfway point,
            // so the release settles on the next page; the 50 scroll steps of 20 ms let that
            // animation finish.
            pager.fakeDragBy(direction * pager.getWidth() / 16f);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        pager.endFakeDrag();
        for (int i = 0; i < 50; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Pulls the shown day's list down, as to refresh it: what the pull ends in, the call of the
     * listener the list's SwipeRefreshLayout holds (its spinner animation does not end under
     * Robolectric, which draws no frames).
     */
    private void pull(MyFoodDiaryActivity diary) throws Exception {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) page(diary).getView();
        // The listener is read by reflection because SwipeRefreshLayout offers a setter for it but
        // no getter.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Puts the layout into the refreshing state a real pull leaves, so the wait below ends
        // only once the page clears it.
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
        waitUntil(() -> !swipeRefresh.isRefreshing());
    }

    private static MyFoodDiaryInteractivePage page(MyFoodDiaryActivity diary) {
        // Returns the first diary page fragment found among the activity's fragments.
        for (Fragment f : diary.getFragmentManager().getFragments()) {
            if (f instanceof MyFoodDiaryInteractivePage) {
                return (MyFoodDiaryInteractivePage) f;
            }
        }
        throw new AssertionError("no diary page");
    }

    private static ListView list(MyFoodDiaryActivity diary) {
        return (ListView) page(diary).getView().findViewById(R.id.mydiary_listview);
    }

    /** The texts of every row of the shown day, also those scrolled out of sight. */
    private static String diaryTexts(MyFoodDiaryActivity diary) {
        ListView list = list(diary);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // The adapter is null before the page has loaded; the text is then empty and waitUntil
        // keeps polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }
}

