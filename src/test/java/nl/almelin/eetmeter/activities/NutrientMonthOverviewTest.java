package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.almelin.eetmeter.R;
import standin.Account;

public class NutrientMonthOverviewTest extends NutrientTestCase {

    @Test
    public void monthOverviewShowsTheMonthsNutrientsMailsItAndOpensTheAdvice() throws Exception {
        Account account = loggedInAccount("maand@example.nl");
        // Two days with 200 g of boiled potatoes (77 kcal per 100 g) each: 154 kcal a day.
        consume(account, today().minusDays(3), "pu-aardappelen-gekookt-gram", 200);
        consume(account, today(), "pu-aardappelen-gekookt-gram", 200);

        GraphActivity graph = openFromDiary(GraphActivity.class, R.string.menuitem_nutrients, R.string.menuitem_nutrients_monthoverview);
        ListView list = graph.findViewById(R.id.graph_listview);
        waitUntil(() -> rows(list).contains("Energie"));
        String shown = rows(list);
        assertTrue(shown, shown.contains("154 kcal (6%)"));
        assertTrue(shown, shown.contains("Zout"));

        tap(list, graph.getString(R.string.graphEmailOverview));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(graph.getString(R.string.graphEmailOverviewSuccess)));
        synchronized (server.state()) {
            assertEquals(1, account.monthOverviewMails.size());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        tap(list, graph.getString(R.string.graphexplanation));
        next(graph, MyNutritionalValuesAdviceActivity.class);
    }
}
