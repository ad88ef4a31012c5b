/*
 * Opens the month overview through the menu after two diary days are written into the server
 * state. It checks the nutrient rows and a bar drawable, mails the overview and checks that
 * exactly one mail was recorded, then follows the explanation row to the advice screen.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.almelin.eetmeter.R;
import standin.Account;

public class NutrientMonthOverviewTest extends NutrientTestCase {

    @Test
    public void monthOverviewShowsTheMonthsNutrientsMailsItAndOpensTheAdvice() throws Exception {
        Account account = user("maand@example.nl");
        // Two days with 200 g of boiled potatoes (77 kcal per 100 g) each: 154 kcal a day.
        consume(account, today().minusDays(3), "pu-aardappelen-gekookt-gram", 200);
        consume(account, today(), "pu-aardappelen-gekookt-gram", 200);

        GraphActivity graph = open(GraphActivity.class, R.string.menuitem_nutrients, R.string.menuitem_nutrients_monthoverview);
        ListView list = graph.findViewById(R.id.graph_listview);
        // Rows are built from the adapter on each call, so polling waits until the loaded data has
        // reached the list.
        waitUntil(() -> rows(list).contains("Energie"));
        String shown = rows(list);
        assertTrue(shown, shown.contains("154 kcal (6%)"));
        assertTrue(shown, shown.contains("Zout"));
        // The bar is the drawable the stand-in names (red_bar for 6 % of the energy).
        View bar = null;
        // Takes the first row that has a bar background view, building each row fresh from the
        // adapter.
        for (int i = 0; bar == null && i < list.getAdapter().getCount(); i++) {
            bar = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_graph_value_background);
        }
        assertNotNull(((ImageView) bar).getDrawable());

        tap(list, graph.getString(R.string.graphEmailOverview));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(graph.getString(R.string.graphEmailOverviewSuccess)));
        // The mail list is read under the same lock that guards the writes to the server state.
        synchronized (server.state()) {
            assertEquals(1, account.monthOverviewMails.size());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The success dialog is dismissed first, and then tapping the explanation label must open
        // the advice screen.
        tap(list, graph.getString(R.string.graphexplanation));
        next(graph, MyNutritionalValuesAdviceActivity.class);
    }
}
