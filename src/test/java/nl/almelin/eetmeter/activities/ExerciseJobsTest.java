package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.function.Supplier;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.MyExercisesDiaryPagerAdapter;
import nl.almelin.eetmeter.views.CalendarTileView;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.ExerciseRoutes;

/**
 * The exercise jobs, each from the food diary through the menu's My exercises section against the
 * stand-in.
 */
public class ExerciseJobsTest extends AppTestCase {

    private final LocalDate today = LocalDate.now();
    private Account account;

    /**
     * Logs in, seeds the account through seed and lands on the first screen with the menu: the
     * news message, which a new user is shown first.
     */
    private MenuActivity firstScreen(Runnable seed) {
        account = loggedInAccount("sporter@example.nl");
        synchronized (server.state()) {
            account.firstName = "Sanne";
            account.surname = "de Vries";
            account.dateOfBirth = LocalDate.of(1985, 5, 1);
            account.gender = 1;
            account.length = 172;
            account.weight = 80;
            seed.run();
        }
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, NewsMessageActivity.class);
    }

    /** Opens the menu with the title bar's left button and clicks the item with this title. */
    static void menu(MenuActivity from, int title) {
        ((TitleBarView) from.findViewById(R.id.title_bar)).getLeftButton().performClick();
        ListView list = from.getSlidingMenu().findViewById(R.id.menu_listview);
        String text = from.getString(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.menulistitem_title)).getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        fail("no menu item " + text);
    }

    /** Opens one of the My exercises screens from a menu screen. */
    <T extends Activity> T myExercises(MenuActivity from, int item, Class<T> screen) {
        menu(from, R.string.menuitem_myexercises);
        menu(from, item);
        return next(from, screen);
    }

    private void seedExercise(String id, String exerciseId, LocalDate day, int minutes) {
        try {
            account.userExercises.put(id, ExerciseRoutes.userExercise(account, id,
                    ExerciseRoutes.exercise(server.state(), exerciseId), day, minutes, false));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private <T> T locked(Supplier<T> read) {
        synchronized (server.state()) {
            return read.get();
        }
    }

    private static ListView diaryList(MyExercisesDiaryActivity diary) {
        ViewPager pager = diary.findViewById(R.id.mydiary_viewpager);
        return ((MyExercisesDiaryPagerAdapter) pager.getAdapter()).getCurrentPage().getView().findViewById(R.id.mydiary_listview);
    }

    /** The texts of the diary's current page, row by row as the adapter builds them. */
    private static String diaryTexts(MyExercisesDiaryActivity diary) {
        ListView list = diaryList(diary);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            builder.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return builder.toString();
    }

    /** Position of the first row of list whose texts hold text. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        fail("no row with " + text);
        return -1;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void exerciseDiaryShowsDaysAndDeletesAndAddsDailyExercises() throws Exception {
        MenuActivity food = firstScreen(() -> {
            seedExercise("e1", "ex-fietsen", today, 30);
            seedExercise("e2", "ex-zwemmen", today, 20);
            seedExercise("e3", "ex-hardlopen", today.minusDays(1), 45);
            try {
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
        assertTrue(shown, shown.contains("Fietsen, 16-19 km per uur") && shown.contains("Totaal 50 minuten bewogen"));

        // Previous and next day.
        diary.findViewById(R.id.previous_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Hardlopen, 10 km per uur"));
        assertFalse(diaryTexts(diary).contains("Zwemmen"));
        diary.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Zwemmen, rustig tempo"));

        // The calendar marks the days with exercises; picking one shows that day.
        diary.findViewById(R.id.mydiary_calendarbutton).performClick();
        Intent calendarIntent = shadowOf(diary).peekNextStartedActivityForResult().intent;
        SelectDateActivity calendar = next(diary, SelectDateActivity.class);
        waitUntil(() -> tile(calendar, today.minusDays(1)).dotVisible);
        assertTrue(tile(calendar, today).dotVisible);
        assertFalse(tile(calendar, today.minusDays(2)).dotVisible);
        tile(calendar, today.minusDays(1)).performClick();
        returnResult(calendar, diary, calendarIntent);
        waitUntil(() -> diaryTexts(diary).contains("Hardlopen, 10 km per uur"));
        diary.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Zwemmen, rustig tempo"));

        // Delete an exercise with a long press.
        ListView list = diaryList(diary);
        int position = row(list, "Zwemmen, rustig tempo");
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        clickOk();
        waitUntil(() -> locked(() -> !account.userExercises.containsKey("e2")));
        assertFalse(diaryTexts(diary).contains("Zwemmen"));

        // Copy the daily exercises into the day.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.mydiary_dailyconsumptions).getVisibility());
        diary.findViewById(R.id.mydiary_dailyconsumptions).performClick();
        clickOk();
        waitUntil(() -> diaryTexts(diary).contains("Wandelen, rustig tempo"));
        assertTrue(locked(() -> account.userExercises.values().stream().anyMatch(o ->
                o.optBoolean("IsDaily") && o.optString("ActivityId").equals("ex-wandelen"))));
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.mydiary_dailyconsumptions).getVisibility());
    }

    /** The calendar tile of a day in the shown month grid. */
    private static CalendarTileView tile(SelectDateActivity calendar, LocalDate day) {
        ViewGroup table = calendar.findViewById(R.id.calendarview_table);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int d = 1; d <= 7; d++) {
                int id = calendar.getResources().getIdentifier("calendar_weekday_" + d, "id", calendar.getPackageName());
                CalendarTileView tile = row.findViewById(id);
                Object tag = tile.getTag();
                if (tag instanceof java.util.Date && nl.predes.utilities.DateUtilities.toIntDate((java.util.Date) tag)
                        == day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth()) {
                    return tile;
                }
            }
        }
        fail("no tile for " + day);
        return null;
    }
}
