/*
 * Drives the Schijf van 5 day advice. It checks today's product-group grams in the HTML, moves a
 * day back and forward, and picks yesterday on the calendar. It then opens the day overview graph
 * through showActivityForType, checks the WebViews of its rows, opens a menu section there, and
 * follows the explanation row back to the advice. It reuses html, tile and day from
 * NutrientAdviceTest.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static nl.almelin.eetmeter.activities.NutrientAdviceTest.html;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;

public class Sv5AdviceTest extends NutrientTestCase {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void dayAdviceShowsTheDaysProductGroupsAndMovesThroughDays() throws Exception {
        Account account = user("schijf@example.nl");
        LocalDate yesterday = today().minusDays(1);
        // Two slices of wholemeal bread show as 70 g and 200 g of potatoes as 200 g in the potato
        // group; yesterday's glass of milk shows as 200 g.
        consume(account, today(), "pu-volkorenbrood-snee", 2);
        consume(account, today(), "pu-aardappelen-gekookt-gram", 200);
        consume(account, yesterday, "pu-melk-glas", 1);

        MySv5AdviceActivity advice = open(MySv5AdviceActivity.class, R.string.menuitem_sv5, R.string.menuitem_sv5_dayadvice);
        WebView webView = advice.findViewById(R.id.sv5advice_webview);
        waitUntil(() -> html(webView).contains(today().format(DAY)));
        String html = html(webView);
        assertTrue(html, html.contains("<td>Brood en ontbijtgranen</td><td>70 g</td>"));
        assertTrue(html, html.contains("<td>Groente, fruit en aardappelen</td><td>200 g</td>"));
        // Today has no dairy, yet the dairy row is still listed, with 0 g.
        assertTrue(html, html.contains("<td>Melk en melkproducten</td><td>0 g</td>"));

        advice.findViewById(R.id.previous_day_button).performClick();
        waitUntil(() -> html(webView).contains(yesterday.format(DAY)));
        assertTrue(html(webView), html(webView).contains("<td>Melk en melkproducten</td><td>200 g</td>"));
        advice.findViewById(R.id.next_day_button).performClick();
        waitUntil(() -> html(webView).contains(today().format(DAY)));

        // The calendar: tapping yesterday's tile.
        advice.findViewById(R.id.sv5advice_calendarbutton).performClick();
        SelectDateActivity calendar = next(advice, SelectDateActivity.class);
        // If yesterday falls in the previous month, tile pages the calendar back before clicking.
        NutrientAdviceTest.tile(calendar, v -> dayTile(v, yesterday)).performClick();
        returnResult(calendar, advice);
        waitUntil(() -> html(webView).contains(yesterday.format(DAY)));
        // Yesterday has milk, so today's 0 g dairy row must be gone.
        assertFalse(html(webView).contains("<td>Melk en melkproducten</td><td>0 g</td>"));

        // The day overview (no menu item, the app's own route): today's groups, and its row into the advice.
        advice.showActivityForType(MenuItemType.Sv5DayOverview);
        MySv5GraphActivity graph = next(advice, MySv5GraphActivity.class);
        ListView list = graph.findViewById(R.id.graph_listview);
        // The sv5graphheader text is filled in with today's date, so it appears only once today's
        // data is in the list.
        waitUntil(() -> rows(list).contains(graph.getString(R.string.sv5graphheader, today().format(DAY))));
        StringBuilder graphs = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without a WebView add nothing to the collected HTML.
            WebView graphView = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_webview_webview);
            graphs.append(graphView == null ? "" : html(graphView));
        }
        assertTrue(graphs.toString(), graphs.indexOf("<td>Brood en ontbijtgranen</td><td>70 g</td>") >= 0);
        // 44% van 450 g fits the 200 g of potatoes against 450 g, which is 44.4 %.
        assertTrue(graphs.toString(), graphs.indexOf("44% van 450 g") >= 0);
        // Yesterday's milk must not show up in today's overview.
        assertFalse(graphs.toString(), graphs.indexOf("Melk en melkproducten</td><td>200 g") >= 0);
        // Its menu, which has no item for it, still opens a section.
        ((TitleBarView) graph.findViewById(R.id.title_bar)).getLeftButton().performClick();
        ListView menu = graph.findViewById(R.id.menu_listview);
        // Tapping the help section expands it, so its FAQ item appears among the menu rows.
        tap(menu, graph.getString(R.string.menuitem_help));
        assertTrue(rows(menu).contains(graph.getString(R.string.menuitem_help_faq)));
        tap(list, graph.getString(R.string.graphexplanation));
        next(graph, MySv5AdviceActivity.class);
    }

    /** The day tile of the calendar for day (week-number tiles excluded). */
    static View dayTile(View view, LocalDate day) {
        // Week-number tiles also carry a Date tag, the first day of their row, which could equal
        // day; the id check keeps them out.
        if (view.getId() != R.id.calendar_weeknumber && view.getTag() instanceof Date
                && NutrientAdviceTest.day((Date) view.getTag()).equals(day)) {
            return view;
        }
        // Searches the children depth first and returns the first match, or null if there is none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayTile(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
