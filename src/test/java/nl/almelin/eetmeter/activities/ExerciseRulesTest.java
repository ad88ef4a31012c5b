/*
 * Covers three pieces of exercise logic, each for a freshly logged-in account. The first types
 * into the search screen and reads back the order of the names. The second renders a daily
 * exercise to JSON, parses it back into the DataStore and then queries weekdays and dates. The
 * third seeds the server account and reads the dots on the calendar tiles. Server data is touched
 * only inside synchronized blocks on server.state(). Tiles are matched by their Date tag at local
 * midnight.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dataobjects.DailyExerciseUtil;
import nl.almelin.eetmeter.jsonparsers.DailyExerciseParser;
import nl.almelin.eetmeter.jsonparsers.JSONRenderer;
import nl.almelin.eetmeter.views.CalendarTileView;
import standin.Account;
import standin.ExerciseRoutes;

/**
 * The rules the exercise jobs rest on: the search filter, the weekdays of a daily exercise and
 * the days the calendar marks as having exercises.
 */
public class ExerciseRulesTest extends AppTestCase {

    /**
     * Joins the first line of each row's text, one per line, so a whole result order can be
     * compared with a single assertEquals.
     */
    private static String names(ListView list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row's first text is the name; the arrow follows it.
            builder.append(texts(list.getAdapter().getView(i, null, list)).split("\n")[0]).append('\n');
        }
        return builder.toString();
    }

    @Test
    public void searchIgnoresCaseAndAccentsAndOrdersByScore() {
        loggedInAccount("zoeker@example.nl");
        ExerciseSearchActivity search = start(ExerciseSearchActivity.class, new Intent().putExtra("type", 0));
        ListView list = search.findViewById(R.id.productsearch_listview);
        EditText field = search.findViewById(R.id.productsearch_searchfield);
        // Ten is the number of names the empty query is expected to list below.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // Without a query: all enabled exercises by name.
        assertEquals("Fietsen\nFietsen, 16-19 km per uur\nHardlopen, 10 km per uur\nRacefietsen\nSkiën, langlaufen\n"
                + "Spinning, fietsen op de hometrainer\nTuinieren\nWandelen, rustig tempo\nYoga\nZwemmen, rustig tempo\n", names(list));

        // Exact name, then start of the name, then a whole word, then the rest.
        field.setText("fietsen");
        // Four matches, one per rule: exact name "Fietsen", prefix "Fietsen, 16-19…", whole word
        // in "Spinning, fietsen…", and plain substring in "Racefietsen".
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Fietsen\nFietsen, 16-19 km per uur\nSpinning, fietsen op de hometrainer\nRacefietsen\n", names(list));

        // Case and the accents of the names do not matter.
        field.setText("SKIEN");
        // "SKIEN" finds "Skiën" only when both case and the diaeresis are folded before comparing.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Skiën, langlaufen\n", names(list));
    }

    @Test
    public void weekdayFlagsOfADailyExercise() throws Exception {
        loggedInAccount("dagelijks@example.nl");
        // The application is initialized before its DataStore is fetched and filled by the parser.
        MyApplication.getApplication().initialize(context());
        DataStore store = MyApplication.getApplication().getDataStore();

        // Sent with Sunday as 0 and Monday as 1; read back into the same flags.
        DailyExercise exercise = new DailyExercise(null, "d1", "ex-zwemmen", "Zwemmen, rustig tempo", 30,
                true, false, false, false, false, false, true, false, false, false);
        JSONObject sent = JSONRenderer.render(exercise);
        assertEquals("[{\"DayOfWeek\":0},{\"DayOfWeek\":1}]", sent.getJSONArray("Days").toString());
        // The parser reads the Id and activity fields from the same object, so they are added to
        // the rendered JSON before the round trip.
        sent.put("Id", "d1").put("ActivityId", "ex-zwemmen").put("ActivityName", "Zwemmen, rustig tempo");
        new DailyExerciseParser().parseJSON(sent, store);
        DailyExercise read = store.dailyExercise("d1");
        assertTrue(read.getMonday() && read.getSunday());
        assertFalse(read.getTuesday() || read.getWednesday() || read.getThursday() || read.getFriday() || read.getSaturday());
        // The day string starts with a space and lists Monday before Sunday.
        assertEquals(" ma, zo", DailyExerciseUtil.getDaysString(read));

        // Monday 14 December 2026 to Sunday 20 December.
        boolean[] performed = new boolean[7];
        // Index 0 is Monday the 14th and index 6 is Sunday the 20th, so only the first and last
        // entries should match the flags.
        for (int i = 0; i < 7; i++) {
            performed[i] = DailyExerciseUtil.isPerformedOn(read, date(LocalDate.of(2026, 12, 14).plusDays(i)));
        }
        assertEquals("[true, false, false, false, false, false, true]", java.util.Arrays.toString(performed));
        // The store's lookup by date agrees: Sunday the 20th yields the one exercise, and Saturday
        // the 19th yields none.
        assertEquals(1, store.dailyExercises(date(LocalDate.of(2026, 12, 20))).size());
        assertEquals(0, store.dailyExercises(date(LocalDate.of(2026, 12, 19))).size());
    }

    @Test
    public void calendarMarksOnlyDaysWithExercises() throws Exception {
        Account account = loggedInAccount("kalender@example.nl");
        // A month in the past, so every day below lies in its grid.
        LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(10);
        synchronized (server.state()) {
            // e1 and e2 fall on day and day+1, the two tiles that must show a dot.
            account.userExercises.put("e1", ExerciseRoutes.userExercise(account, "e1",
                    ExerciseRoutes.exercise(server.state(), "ex-fietsen"), day, 30, false));
            // Light exercise that does not count toward the norm still marks its day.
            account.userExercises.put("e2", ExerciseRoutes.userExercise(account, "e2",
                    ExerciseRoutes.exercise(server.state(), "ex-yoga"), day.plusDays(1), 20, false));
            // A note alone, or a daily exercise not added to the day, does not.
            account.userExerciseDayNotes.put(day.plusDays(2).toString(), new JSONObject().put("Id", "n1")
                    .put("ActivityDate", day.plusDays(2) + "T00:00:00").put("Note", "Rustdag"));
            // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday; % 7 turns Sunday
            // into 0 to match the numbering the Days array uses.
            account.dailyExercises.put("d1", new JSONObject().put("Id", "d1").put("ActivityId", "ex-wandelen")
                    .put("ActivityName", "Wandelen, rustig tempo").put("DurationInMinutes", 15)
                    .put("Days", new JSONArray().put(new JSONObject().put("DayOfWeek", day.plusDays(3).getDayOfWeek().getValue() % 7))));
        }
        // The date is passed as epoch milliseconds of the day's local midnight.
        Intent intent = new Intent().putExtra("type", 2).putExtra("date", date(day).getTime());
        SelectDateActivity calendar = start(SelectDateActivity.class, intent);
        // The first dot is awaited because the marks appear only after loading; the other tiles
        // are checked straight after.
        waitUntil(() -> tile(calendar, day).dotVisible);
        assertTrue(tile(calendar, day.plusDays(1)).dotVisible);
        assertFalse(tile(calendar, day.plusDays(2)).dotVisible);
        assertFalse(tile(calendar, day.plusDays(3)).dotVisible);
        // Nothing is seeded for the day before, so its tile must stay unmarked.
        assertFalse(tile(calendar, day.minusDays(1)).dotVisible);
    }

    /**
     * Local midnight in the system zone, the same Date the tiles carry as tag, so equals can match
     * it.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Each table child is one week; the seven weekday views are found by the ids
     * calendar_weekday_1 to calendar_weekday_7, resolved by name at run time.
     */
    private static CalendarTileView tile(SelectDateActivity calendar, LocalDate day) {
        ViewGroup table = calendar.findViewById(R.id.calendarview_table);
        for (int r = 0; r < table.getChildCount(); r++) {
            for (int d = 1; d <= 7; d++) {
                int id = calendar.getResources().getIdentifier("calendar_weekday_" + d, "id", calendar.getPackageName());
                CalendarTileView tile = table.getChildAt(r).findViewById(id);
                if (date(day).equals(tile.getTag())) {
                    return tile;
                }
            }
        }
        // fail throws, so the return below is never reached and only satisfies the compiler.
        fail("no tile for " + day);
        return null;
    }
}
