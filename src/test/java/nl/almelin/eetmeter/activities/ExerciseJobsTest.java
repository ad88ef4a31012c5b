/*
 * Drives the app's exercise screens end to end under Robolectric. Each test logs in, seeds the
 * account's exercises, daily exercises or day notes inside the lock on the server state, and
 * starts MainActivity. It follows that activity to the news screen and opens a My exercises screen
 * through the side menu. Then it clicks and types in real views and checks both the texts shown
 * and the records the server holds afterward. Helpers find list rows by the texts of freshly built
 * row views, hand a finished child's result back to its parent, and find calendar tiles by the
 * Date in their tag.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.MyExercisesDiaryPagerAdapter;
import nl.almelin.eetmeter.views.CalendarTileView;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.ExerciseRoutes;

/**
 * The exercise jobs, each from the app's start through the menu's My exercises section against
 * the stand-in.
 */
public class ExerciseJobsTest extends AppTestCase {

    /**
     * Read once when the test object is built, so every seed and check within one test uses the
     * same day.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * Set by firstScreen, so firstScreen must run before seedExercise or any read of the account's
     * maps.
     */
    private Account account;

    /**
     * Logs in, seeds the account through seed and lands on the first screen with the menu: the
     * news message, which a new user is shown first.
     */
    private MenuActivity firstScreen(Runnable seed) {
        // The stored token lets the app start past the login, which is why next can expect the
        // news screen straight after MainActivity.
        account = loggedInAccount("sporter@example.nl");
        // Seeds run while holding the same lock that locked takes for every later read of the
        // account's maps.
        synchronized (server.state()) {
            seed.run();
        }
        // MainActivity starts another activity by itself. next waits for that start, fails on any
        // other class, and the result is typed as MenuActivity, so NewsMessageActivity must extend
        // it.
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, NewsMessageActivity.class);
    }

    /** Clicks the menu item with this title; false when it is not shown. */
    static boolean menu(MenuActivity from, int title) {
        // The menu list belongs to the sliding menu, so it is looked up there rather than in the
        // activity's own content.
        ListView list = from.getSlidingMenu().findViewById(R.id.menu_listview);
        String text = from.getString(title);
        // Each row is built afresh from the adapter with no recycled view, so its title can be
        // read even when the list has not laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.menulistitem_title)).getText())) {
                // The position doubles as the id, which is enough for the menu's click listener as
                // the tests use it.
                list.performItemClick(row, i, i);
                return true;
            }
        }
        // Returning false instead of failing lets myExercises tell a folded section from an open
        // one.
        return false;
    }

    /**
     * Opens one of the My exercises screens from a menu screen: the title bar's left button opens
     * the menu, and the section is unfolded when its items are not shown yet.
     */
    <T extends Activity> T myExercises(MenuActivity from, int item, Class<T> screen) {
        ((TitleBarView) from.findViewById(R.id.title_bar)).getLeftButton().performClick();
        // A folded section hides its items: the section header is clicked to unfold it, and both
        // clicks are asserted so that a missing item fails here instead of timing out in next.
        if (!menu(from, item)) {
            assertTrue(menu(from, R.string.menuitem_myexercises));
            assertTrue(menu(from, item));
        }
        // next pauses and stops the menu screen before starting the chosen one.
        return next(from, screen);
    }

    /**
     * Builds the record from the server's catalogue exercise, so the name the diary shows comes
     * from the catalogue. The caller must hold the state lock, as the seed lambdas do. Checked
     * exceptions are wrapped so the helper fits inside a Runnable.
     */
    private void seedExercise(String id, String exerciseId, LocalDate day, int minutes) {
        try {
            account.userExercises.put(id, ExerciseRoutes.userExercise(account, id,
                    ExerciseRoutes.exercise(server.state(), exerciseId), day, minutes, false));
        } catch (Exception e) {
            // Any failure while building the record ends the test at once instead of leaving a
            // half-seeded account.
            throw new RuntimeException(e);
        }
    }

    /**
     * Used inside waitUntil conditions. The lock keeps the read from seeing a map while the server
     * is changing it.
     */
    private <T> T locked(Supplier<T> read) {
        synchronized (server.state()) {
            return read.get();
        }
    }

    /**
     * The diary pages days in a ViewPager, and only the current page's view holds the list. Before
     * that page exists this throws, which waitUntil counts as not ready yet.
     */
    private static ListView diaryList(MyExercisesDiaryActivity diary) {
        ViewPager pager = diary.findViewById(R.id.mydiary_viewpager);
        return ((MyExercisesDiaryPagerAdapter) pager.getAdapter()).getCurrentPage().getView().findViewById(R.id.mydiary_listview);
    }

    /** The texts of the diary's current page, row by row as the adapter builds them. */
    private static String diaryTexts(MyExercisesDiaryActivity diary) {
        // Joins the texts of all rows, so a check can look for several names at once.
        return listTexts(diaryList(diary));
    }

    /** Position of the first row of list whose texts hold text. */
    private static int row(ListView list, String text) {
        // Builds every row view afresh and searches its visible texts. The first match wins, so
        // texts that occur on several rows pick the top one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // fail throws, so the -1 below is only there for the compiler.
        fail("no row with " + text);
        return -1;
    }

    /** Waits until child finishes and hands its result to parent. */
    private void finish(Activity child, Activity parent) {
        // The child finishes on its own, after a request in some cases. returnResult then restarts
        // the parent, delivers the result and resumes it, in the order Android would.
        waitUntil(child::isFinishing);
        returnResult(child, parent);
    }

    /** Clicks the row of list whose texts hold text, with the row's own view. */
    private static void click(ListView list, String text) {
        // The row's own view is passed to performItemClick because the listener may read from it.
        int position = row(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The adapter check sits in the loop condition, so a list with no adapter yet gives an empty
     * string instead of throwing. This matters for checks made outside waitUntil.
     */
    private static String listTexts(ListView list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            builder.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return builder.toString();
    }

    /**
     * Does not wait: the click that opens the dialog must already have run, and the dialog taken
     * is the last one created.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Seeds two exercises today (30 and 20 minutes), one yesterday (45 minutes) and a daily walk
     * scheduled for today's weekday.
     */
    @Test
    public void exerciseDiaryShowsDaysAndDeletesAndAddsDailyExercises() throws Exception {
        MenuActivity food = firstScreen(() -> {
            seedExercise("e1", "ex-fietsen", today, 30);
            seedExercise("e2", "ex-zwemmen", today, 20);
            seedExercise("e3", "ex-hardlopen", today.minusDays(1), 45);
            try {
                // DayOfWeek counts from Sunday as 0. Java's Monday 1 to Sunday 7 maps through % 7:
                // Sunday gives 7 % 7 = 0, and Monday stays 1.
                account.dailyExercises.put("d1", new JSONObject().put("Id", "d1").put("ActivityId", "ex-wandelen")
                        .put("ActivityName", "Wandelen, rustig tempo").put("DurationInMinutes", 15)
                        .put("Days", new JSONArray().put(new JSONObject().put("DayOfWeek", today.getDayOfWeek().getValue() % 7))));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        MyExercisesDiaryActivity diary = myExercises(food, R.string.menuitem_myexercises_diary, MyExercisesDiaryActivity.class);

        waitUntil(() -> diaryTexts(diary).contains("Zwemmen, rustig tempo"));
        String shown = diaryTexts(diary);
        // 30 + 20 = 50 minutes counts only today's own exercises. The daily walk is not in the day
        // until it is copied in later.
        assertTrue(shown, shown.contains("Fietsen, 16-19 km per uur") && shown.contains("Totaal 50 minuten bewogen"));

        // Previous and next day.
        diary.findViewById(R.id.previous_day_button).performClick();
        // Yesterday shows the 45-minute run and none of today's entries.
        waitUntil(() -> diaryTexts(diary).contains("Hardlopen, 10 km per uur"));
        assertFalse(diaryTexts(diary).contains("Zwemmen"));
        diary.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Zwemmen, rustig tempo"));

        // The calendar marks the days with exercises; picking one shows that day.
        diary.findViewById(R.id.mydiary_calendarbutton).performClick();
        // The calendar button starts SelectDateActivity for a result.
        SelectDateActivity calendar = next(diary, SelectDateActivity.class);
        // Dots fill in once the calendar's requests return, so both marked days are waited for.
        waitUntil(() -> tile(calendar, today).dotVisible);
        waitUntil(() -> tile(calendar, today.minusDays(1)).dotVisible);
        // Two days ago has no seed, so its tile carries no dot.
        assertFalse(tile(calendar, today.minusDays(2)).dotVisible);
        // Picking yesterday sets the calendar's result; returnResult hands it back, and the diary
        // switches to that day.
        tile(calendar, today.minusDays(1)).performClick();
        returnResult(calendar, diary);
        waitUntil(() -> diaryTexts(diary).contains("Hardlopen, 10 km per uur"));
        diary.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Zwemmen, rustig tempo"));

        // Delete an exercise with a long press, once the day's lists have all come in.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the AsyncTask pool has nothing running or queued, then idles the main looper
        // so the results those tasks posted are applied. Only then is the row position read, from
        // the list the day will keep showing.
        waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = diaryList(diary);
        int position = row(list, "Zwemmen, rustig tempo");
        // The long-click listener is called directly with a null view, so it must work from the
        // position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        clickOk();
        // The row disappearing is not enough: the check waits until the server itself has dropped
        // e2.
        waitUntil(() -> locked(() -> !account.userExercises.containsKey("e2")));
        assertFalse(diaryTexts(diary).contains("Zwemmen"));

        // Copy the daily exercises into the day.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.mydiary_dailyconsumptions).getVisibility());
        // The copy button is shown while today has daily exercises that are not yet copied in.
        diary.findViewById(R.id.mydiary_dailyconsumptions).performClick();
        clickOk();
        waitUntil(() -> diaryTexts(diary).contains("Wandelen, rustig tempo"));
        // The copied walk is stored on the server as a regular exercise carrying IsDaily and the
        // walk's activity id.
        assertTrue(locked(() -> account.userExercises.values().stream().anyMatch(o ->
                o.optBoolean("IsDaily") && o.optString("ActivityId").equals("ex-wandelen"))));
        // Once copied, the button is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.mydiary_dailyconsumptions).getVisibility());
    }

    @Test
    public void searchAnExerciseAndAddItWithADuration() {
        // Two past swims with the same name and duration, so the quick picks can show that they
        // collapse into one entry.
        MenuActivity first = firstScreen(() -> {
            seedExercise("q1", "ex-zwemmen", today.minusDays(3), 40);
            seedExercise("q2", "ex-zwemmen", today.minusDays(2), 40);
        });
        MyExercisesDiaryActivity diary = myExercises(first, R.string.menuitem_myexercises_diary, MyExercisesDiaryActivity.class);
        // Today has no exercise, so the diary shows its empty text first.
        waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.nouserexercisesonthisday)));

        // All exercises, filtered by text without accents.
        ((TitleBarView) diary.findViewById(R.id.title_bar)).getRightButton().performClick();
        ExerciseSearchActivity search = next(diary, ExerciseSearchActivity.class);
        ListView list = search.findViewById(R.id.productsearch_listview);
        waitUntil(() -> listTexts(list).contains("Tuinieren"));
        ((EditText) search.findViewById(R.id.productsearch_searchfield)).setText("skien");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        click(list, "Skiën, langlaufen");
        UserExerciseEditActivity edit = next(search, UserExerciseEditActivity.class);
        ((EditText) edit.findViewById(R.id.consumptionedit_amount)).setText("25");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        // The edit finishes into the search and the search into the diary, so results are handed
        // back in that order.
        finish(edit, search);
        finish(search, diary);
        waitUntil(() -> diaryTexts(diary).contains("Skiën, langlaufen"));
        assertTrue(diaryTexts(diary).contains("Totaal 25 minuten bewogen"));
        // The server's record holds the picked activity, 25 minutes and a date that begins with
        // today's ISO day.
        assertTrue(locked(() -> account.userExercises.values().stream().anyMatch(o -> o.optString("ActivityId").equals("ex-skien")
                && o.optInt("DurationInMinutes") == 25 && o.optString("ActivityDate").startsWith(today.toString()))));

        // Quick picks from the user's own exercises; a zero duration is refused, an empty one is 10.
        ((TitleBarView) diary.findViewById(R.id.title_bar)).getRightButton().performClick();
        ExerciseSearchActivity quick = next(diary, ExerciseSearchActivity.class);
        ListView quickList = quick.findViewById(R.id.productsearch_listview);
        waitUntil(() -> listTexts(quickList).contains("Tuinieren"));
        quick.findViewById(R.id.productsearch_quickpick).performClick();
        waitUntil(() -> listTexts(quickList).contains("Zwemmen, rustig tempo (40 min)"));
        assertFalse(listTexts(quickList).contains("Tuinieren"));
        quick.findViewById(R.id.productsearch_all).performClick();
        assertTrue(listTexts(quickList).contains("Tuinieren"));
        quick.findViewById(R.id.productsearch_quickpick).performClick();
        // The user's own exercise and duration pairs, by name.
        assertEquals("Skiën, langlaufen (25 min)\n›\nZwemmen, rustig tempo (40 min)\n›\n", listTexts(quickList));
        click(quickList, "Zwemmen, rustig tempo (40 min)");
        UserExerciseEditActivity pick = next(quick, UserExerciseEditActivity.class);
        EditText amount = pick.findViewById(R.id.consumptionedit_amount);
        assertEquals("40", amount.getText().toString());
        // A duration of 0 raises a dialog and keeps the edit screen open; OK only closes the
        // dialog.
        amount.setText("0");
        pick.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(pick.isFinishing());
        clickOk();
        // An empty duration is accepted, and the next done click finishes the screen.
        amount.setText("");
        pick.findViewById(R.id.consumptionedit_donebutton).performClick();
        finish(pick, quick);
        finish(quick, diary);
        waitUntil(() -> diaryTexts(diary).contains("Zwemmen, rustig tempo"));
        // 25 minutes of skiing plus the 10 that an empty duration gives makes 35.
        assertTrue(diaryTexts(diary).contains("Totaal 35 minuten bewogen"));
        // q1, q2, the ski and the new swim: four records.
        assertEquals(4, (int) locked(() -> account.userExercises.size()));
    }

    @Test
    public void editTheDurationOfAnExerciseAndOfADailyExercise() throws Exception {
        MenuActivity first = firstScreen(() -> {
            seedExercise("e1", "ex-fietsen", today, 30);
            try {
                // DayOfWeek 1, so the walk starts out on Monday only.
                account.dailyExercises.put("d1", new JSONObject().put("Id", "d1").put("ActivityId", "ex-wandelen")
                        .put("ActivityName", "Wandelen, rustig tempo").put("DurationInMinutes", 15)
                        .put("Days", new JSONArray().put(new JSONObject().put("DayOfWeek", 1))));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // A one-off exercise (type 0) from its diary row.
        MyExercisesDiaryActivity diary = myExercises(first, R.string.menuitem_myexercises_diary, MyExercisesDiaryActivity.class);
        waitUntil(() -> diaryTexts(diary).contains("Fietsen, 16-19 km per uur"));
        // A tap on a diary row opens the edit screen for that exercise, filled with its 30
        // minutes.
        click(diaryList(diary), "Fietsen, 16-19 km per uur");
        UserExerciseEditActivity edit = next(diary, UserExerciseEditActivity.class);
        EditText amount = edit.findViewById(R.id.consumptionedit_amount);
        assertEquals("30", amount.getText().toString());
        amount.setText("45");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        finish(edit, diary);
        waitUntil(() -> diaryTexts(diary).contains("Totaal 45 minuten bewogen"));
        // The existing record e1 is changed in place; the count of one shows that no second record
        // was added.
        assertEquals(45, (int) locked(() -> account.userExercises.get("e1").optInt("DurationInMinutes")));
        assertEquals(1, (int) locked(() -> account.userExercises.size()));

        // A daily exercise (type 1): other minutes and weekdays, synced to the server.
        DailyExerciseActivity daily = myExercises(diary, R.string.menuitem_myexercises_dailyexercises, DailyExerciseActivity.class);
        ListView list = daily.findViewById(R.id.dailyconsumption_listview);
        waitUntil(() -> listTexts(list).contains("Wandelen, rustig tempo"));
        click(list, "Wandelen, rustig tempo");
        UserExerciseEditActivity dailyEdit = next(daily, UserExerciseEditActivity.class);
        ViewGroup days = dailyEdit.findViewById(R.id.consumptionedit_unitlist);
        // The day rows start on Monday: row 0 is ticked for the seeded DayOfWeek 1.
        assertEquals(View.VISIBLE, days.getChildAt(0).findViewById(R.id.tablerow_productunit_checkmark).getVisibility());
        // Row 0 unticks Monday, row 4 ticks Friday and row 6 ticks Sunday, leaving Friday and
        // Sunday.
        days.getChildAt(0).performClick();
        days.getChildAt(4).performClick();
        days.getChildAt(6).performClick();
        ((EditText) dailyEdit.findViewById(R.id.consumptionedit_amount)).setText("25");
        dailyEdit.findViewById(R.id.consumptionedit_donebutton).performClick();
        finish(dailyEdit, daily);
        waitUntil(() -> listTexts(list).contains("vr, zo"));
        // The list can update before the server has the change, so the server is waited on
        // separately.
        waitUntil(() -> locked(() -> account.dailyExercises.get("d1").optInt("DurationInMinutes")) == 25);
        // Friday and Sunday are stored as 5 and 0 and listed in ascending order.
        assertEquals("[{\"DayOfWeek\":0},{\"DayOfWeek\":5}]", locked(() -> account.dailyExercises.get("d1").optJSONArray("Days").toString()));
    }

    @Test
    public void addChangeAndDeleteTheExerciseDayNote() {
        // No seed: the day starts without a note.
        MenuActivity first = firstScreen(() -> { });
        MyExercisesDiaryActivity diary = myExercises(first, R.string.menuitem_myexercises_diary, MyExercisesDiaryActivity.class);
        waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.noNoteOnThisDay)));

        // The empty last entry stands for clearing the note with the clear button instead of
        // typing.
        String[] notes = {"Lekker gefietst met Joost", "Toch maar gewandeld", ""};
        for (String note : notes) {
            // The note row is found by its label, which stays the same whether or not a note
            // exists.
            click(diaryList(diary), diary.getString(R.string.note));
            EditUserExerciseDayNoteActivity edit = next(diary, EditUserExerciseDayNoteActivity.class);
            EditText text = edit.findViewById(R.id.editconsumptiondaynote_text);
            if (note.isEmpty()) {
                edit.findViewById(R.id.editconsumptiondaynote_clearbutton).performClick();
            } else {
                text.setText(note);
            }
            edit.findViewById(R.id.editconsumptiondaynote_donebutton).performClick();
            finish(edit, diary);
            if (note.isEmpty()) {
                // Clearing deletes the day's note from the server rather than storing an empty
                // text.
                waitUntil(() -> locked(() -> account.userExerciseDayNotes.isEmpty()));
                waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.noNoteOnThisDay)));
            } else {
                waitUntil(() -> diaryTexts(diary).contains(note));
                // Notes are keyed by the ISO text of the day.
                waitUntil(() -> locked(() -> account.userExerciseDayNotes.containsKey(today.toString())
                        && note.equals(account.userExerciseDayNotes.get(today.toString()).optString("Note"))));
            }
        }
    }

    @Test
    public void weekGraphShowsTheImageTheStandInDrew() {
        MenuActivity first = firstScreen(() -> {
            seedExercise("e1", "ex-fietsen", today, 30);
            seedExercise("e2", "ex-hardlopen", today.minusDays(2), 60);
        });
        UserExerciseGraphActivity graph = myExercises(first, R.string.menuitem_myexercises_weekoverview, UserExerciseGraphActivity.class);
        ListView list = graph.findViewById(R.id.graph_listview);
        waitUntil(() -> listTexts(list).contains(graph.getString(R.string.useractivitygraphexplanation)));
        // The last row that holds an image wins. If no row has one, image stays null and the width
        // check throws.
        Bitmap image = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView view = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_graphimage_image);
            if (view != null) {
                image = ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        // Sized as the app asks: twice the window width less the margins, and 0.8 of that high.
        int width = (graph.getWindow().getDecorView().getWidth() - 40) * 2;
        assertEquals(width, image.getWidth());
        assertEquals((int) (width * 0.8), image.getHeight());
        // Seven equal day slots; integer division drops the remainder on the right.
        int slot = image.getWidth() / 7;
        // One bar a day, its height the day's minutes: 60 two days ago fills the height, 30 today
        // half of it, none yesterday.
        assertEquals(0xff4caf50, image.getPixel(4 * slot + slot / 2, 5));
        assertEquals(0xff4caf50, image.getPixel(6 * slot + slot / 2, image.getHeight() - 5));
        assertEquals(0xffffffff, image.getPixel(6 * slot + slot / 2, 5));
        assertEquals(0xffffffff, image.getPixel(5 * slot + slot / 2, image.getHeight() - 5));
    }

    @Test
    public void manageDailyExercises() {
        MenuActivity first = firstScreen(() -> { });
        DailyExerciseActivity daily = myExercises(first, R.string.menuitem_myexercises_dailyexercises, DailyExerciseActivity.class);
        ListView list = daily.findViewById(R.id.dailyconsumption_listview);
        // The empty-list text is shown as soon as the screen has been set up.
        assertTrue(listTexts(list).contains(daily.getString(R.string.nodailyexercises)));

        // Add one through the search (type 1) on Monday and Wednesday.
        ((TitleBarView) daily.findViewById(R.id.title_bar)).getRightButton().performClick();
        ExerciseSearchActivity search = next(daily, ExerciseSearchActivity.class);
        ListView results = search.findViewById(R.id.productsearch_listview);
        waitUntil(() -> listTexts(results).contains("Hardlopen, 10 km per uur"));
        click(results, "Hardlopen, 10 km per uur");
        UserExerciseEditActivity edit = next(search, UserExerciseEditActivity.class);
        ViewGroup days = edit.findViewById(R.id.consumptionedit_unitlist);
        // Rows 0 and 2 are Monday and Wednesday, listed as "ma, wo".
        days.getChildAt(0).performClick();
        days.getChildAt(2).performClick();
        ((EditText) edit.findViewById(R.id.consumptionedit_amount)).setText("20");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        finish(edit, search);
        finish(search, daily);
        waitUntil(() -> listTexts(list).contains("ma, wo"));
        assertTrue(listTexts(list).contains("Hardlopen, 10 km per uur"));
        // Only one record is expected, so the first value read is the one just added.
        waitUntil(() -> locked(() -> account.dailyExercises.size()) == 1);
        JSONObject stored = locked(() -> account.dailyExercises.values().iterator().next());
        assertEquals("ex-hardlopen", stored.optString("ActivityId"));
        assertEquals(20, stored.optInt("DurationInMinutes"));

        // Delete it with the edit button and a tap.
        daily.findViewById(R.id.edit).performClick();
        click(list, "Hardlopen, 10 km per uur");
        clickOk();
        waitUntil(() -> locked(() -> account.dailyExercises.isEmpty()));
        assertTrue(listTexts(list).contains(daily.getString(R.string.nodailyexercises)));
    }

    /**
     * The calendar tile of a day, paging a month back or forward toward it with the calendar's
     * arrows when the shown month grid does not hold it (early in a month).
     */
    private static CalendarTileView tile(SelectDateActivity calendar, LocalDate day) {
        // Only one page step is tried, so the day must lie in the month before or after the shown
        // grid.
        CalendarTileView tile = shownTile(calendar, day);
        if (tile == null) {
            ViewGroup table = calendar.findViewById(R.id.calendarview_table);
            // The first tile of the first week row holds the earliest shown date; a day before it
            // pages back, any other pages forward.
            LocalDate first = NutrientAdviceTest.day((java.util.Date) table.getChildAt(0).findViewById(R.id.calendar_weekday_1).getTag());
            // The calendar's month arrows use the same ids as the diary's day buttons.
            calendar.findViewById(day.isBefore(first) ? R.id.previous_day_button : R.id.next_day_button).performClick();
            tile = shownTile(calendar, day);
        }
        assertNotNull("no tile for " + day, tile);
        return tile;
    }

    private static CalendarTileView shownTile(SelectDateActivity calendar, LocalDate day) {
        // Tiles are tagged with a Date at local midnight, and Date.equals needs that exact
        // instant.
        java.util.Date date = java.util.Date.from(day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
        ViewGroup table = calendar.findViewById(R.id.calendarview_table);
        for (int r = 0; r < table.getChildCount(); r++) {
            for (int d = 1; d <= 7; d++) {
                // The seven weekday cells have separate ids, so each one is looked up by its name.
                int id = calendar.getResources().getIdentifier("calendar_weekday_" + d, "id", calendar.getPackageName());
                CalendarTileView tile = table.getChildAt(r).findViewById(id);
                if (date.equals(tile.getTag())) {
                    return tile;
                }
            }
        }
        return null;
    }
}
