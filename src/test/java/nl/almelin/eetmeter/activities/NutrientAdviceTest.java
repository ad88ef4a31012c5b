package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.function.Function;

import nl.almelin.eetmeter.R;
import standin.Account;

public class NutrientAdviceTest extends NutrientTestCase {

    /**
     * Same pattern as the dates on the advice page, so a formatted day can be searched for in its
     * HTML.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void adviceFollowsTheConsumptionsOfTheChosenDayOrWeek() throws Exception {
        Account account = user("advies@example.nl");
        LocalDate yesterday = today().minusDays(1);
        consume(account, today(), "pu-aardappelen-gekookt-gram", 200);
        // 200 g today and 100 g yesterday, at 77 kcal per 100 g, give the 154 kcal and 77,0 kcal
        // checked below.
        consume(account, yesterday, "pu-aardappelen-gekookt-gram", 100);

        MyNutritionalValuesAdviceActivity advice = open(MyNutritionalValuesAdviceActivity.class, R.string.menuitem_nutrients, R.string.menuitem_nutrients_dayorweekadvice);
        WebView webView = advice.findViewById(R.id.sv5advice_webview);
        // Waiting for today's date makes sure the HTML read next is the first day's page and not
        // an empty one.
        waitUntil(() -> html(webView).contains(today().format(DAY)));
        assertTrue(html(webView), html(webView).contains("154 kcal"));

        advice.findViewById(R.id.previous_day_button).performClick();
        waitUntil(() -> html(webView).contains(yesterday.format(DAY)));
        assertTrue(html(webView), html(webView).contains("77,0 kcal"));
        advice.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> html(webView).contains(today().format(DAY)));

        // The calendar with the week of yesterday.
        advice.findViewById(R.id.sv5advice_calendarbutton).performClick();
        SelectDateActivity calendar = next(advice, SelectDateActivity.class);
        View weekTile = tile(calendar, v -> weekTile(v, yesterday));
        // The week tile's Date tag is the first day of its row, which is the start of the period
        // shown after the pick.
        LocalDate weekStart = day((Date) weekTile.getTag());
        weekTile.performClick();
        // The calendar finishes with a result, and returnResult delivers it to the advice screen,
        // which only then reloads.
        returnResult(calendar, advice);
        String period = weekStart.format(DAY) + " t/m " + weekStart.plusDays(6).format(DAY);
        waitUntil(() -> html(webView).contains(period));
        // Yesterday lies in the chosen week, so today does too unless yesterday is the week's
        // seventh day. In that case the week holds only 77,0 kcal; otherwise it holds 154 + 77 =
        // 231 kcal.
        boolean todayInWeek = !today().isAfter(weekStart.plusDays(6));
        assertTrue(html(webView), html(webView).contains(todayInWeek ? "231 kcal" : "77,0 kcal"));

        // A faq:// link of the advice opens that FAQ item.
        String html = html(webView);
        int at = html.indexOf("faq://");
        String link = html.substring(at, html.indexOf('"', at));
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent faq = shadowOf(advice).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(link.substring(6), faq.getStringExtra("EXTRA_KEY"));
    }

    /**
     * Gives "" before the first loadDataWithBaseURL, so polled contains checks simply fail instead
     * of throwing.
     */
    static String html(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Converts with the system zone, the same zone LocalDate.now uses in today(), so tile tags and
     * days compare on the same calendar day.
     */
    static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * The calendar tile that find picks from the shown grid, paging back a month when the grid
     * does not hold it (yesterday, early in a month).
     */
    static View tile(SelectDateActivity calendar, Function<View, View> find) {
        View tile = find.apply(calendar.findViewById(R.id.calendarview_table));
        if (tile == null) {
            // Only one page back is tried, so tile can still return null.
            calendar.findViewById(R.id.previous_day_button).performClick();
            tile = find.apply(calendar.findViewById(R.id.calendarview_table));
        }
        return tile;
    }

    /** The week-number tile of the calendar row that holds day. */
    static View weekTile(View view, LocalDate day) {
        // Week-number tiles carry the Date of their row's first day as their tag.
        if (view.getId() == R.id.calendar_weeknumber && view.getTag() instanceof Date) {
            LocalDate start = day((Date) view.getTag());
            // The day matches when start <= day < start + 7: for a row starting on the 3rd, the
            // 9th matches and the 10th does not.
            return !day.isBefore(start) && day.isBefore(start.plusDays(7)) ? view : null;
        }
        // Otherwise the children are searched depth first, and the first match is returned.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = weekTile(group.getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
