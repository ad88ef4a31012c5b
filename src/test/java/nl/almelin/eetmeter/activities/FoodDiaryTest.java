package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import standin.Account;
import standin.FoodRoutes;
import standin.Portion;
import standin.State;

/**
 * The food diary (issue 8): MyFoodDiaryActivity from the start flow, against the stand-in.
 */
public class FoodDiaryTest extends AppTestCase {

    private final LocalDate today = LocalDate.now();

    @Test
    public void viewsTheDayWithPeriodsAndTotalsAndMovesBetweenDays() throws Exception {
        Account account = user();
        // 2 sneden volkorenbrood: 2 × 35 g × 222 kcal / 100 g = 155.4; 1 glas melk: 200 g × 46 / 100 = 92.
        seed(account, today, 1, "pu-volkorenbrood-snee", 2);
        seed(account, today, 2, "pu-melk-glas", 1);
        // 1 appel of 130 g × 54 / 100 = 70.2
        seed(account, today.minusDays(1), 4, "pu-appel-stuk", 1);

        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));
        String shown = diaryTexts(diary);
        assertTrue(shown, shown.contains("Ontbijt\n") && shown.contains("Lunch\n"));
        assertTrue(shown, shown.contains("155.4") && shown.contains("92.0") && shown.contains("247.4 kcal"));
        assertTrue(shown, shown.indexOf("Ontbijt") < shown.indexOf("Volkorenbrood")
                && shown.indexOf("Volkorenbrood") < shown.indexOf("Lunch")
                && shown.indexOf("Lunch") < shown.indexOf("Melk halfvol"));

        diary.findViewById(R.id.previous_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Appel"));
        assertTrue(diaryTexts(diary).contains("70.2 kcal"));
        assertFalse(diaryTexts(diary).contains("Volkorenbrood"));

        diary.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));

        // A swipe to the right shows the day before.
        swipe(diary, 1);
        waitUntil(() -> diaryTexts(diary).contains("Appel"));
        swipe(diary, -1);
        waitUntil(() -> diaryTexts(diary).contains("Volkorenbrood"));

        // Pull to refresh fetches what another device added in the meantime.
        seed(account, today, 3, "pu-kaas-plak", 2);
        pull(diary);
        waitUntil(() -> diaryTexts(diary).contains("Kaas Goudse 48+"));
    }

    // ***** helpers *****

    /** A logged-in user with the profile that registration asks for. */
    private Account user() {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        synchronized (server.state()) {
            account.dateOfBirth = LocalDate.of(1980, 5, 1);
            account.length = 180;
            account.weight = 80;
        }
        return account;
    }

    private void seed(Account account, LocalDate day, int period, String productUnitId, double amount) throws Exception {
        synchronized (server.state()) {
            Portion portion = Portion.of(server.state(), account, productUnitId, null, null, null);
            JSONObject o = FoodRoutes.consumption(State.newId(), day, period, false, amount, productUnitId, null, null, null, portion);
            account.consumptions.put(o.getString("Id"), o);
        }
    }

    /** The start flow of a logged-in user, without the news message, up to the food diary. */
    private MyFoodDiaryActivity openDiary() {
        UserSettings.initialize(context());
        UserSettings.setLastNewsDate(new Date());
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, MyFoodDiaryActivity.class);
    }

    /** Drags the pager by a page width (direction 1: to the right, the day before) and lets it settle. */
    private void swipe(MyFoodDiaryActivity diary, int direction) {
        ViewPager pager = (ViewPager) diary.findViewById(R.id.mydiary_viewpager);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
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
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
        waitUntil(() -> !swipeRefresh.isRefreshing());
    }

    private static MyFoodDiaryInteractivePage page(MyFoodDiaryActivity diary) {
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
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }
}


