/*
 * Checks the nutrient settings screen in steps. Energy starts checked and calcium does not;
 * tapping the captions flips both. Saving shows a success dialog and stores the choice on the
 * account, and reopening the screen reads the choice back. Last, the month overview opened from
 * that screen's menu lists calcium and not energy.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.views.CheckBoxView;
import standin.Account;

public class NutrientSettingsTest extends NutrientTestCase {

    @Test
    public void chosenNutrientsAreSavedReadBackAndShownInTheMonthOverview() throws Exception {
        Account account = user("stoffen@example.nl");
        consume(account, today(), "pu-aardappelen-gekookt-gram", 200);

        MyNutrientsSettingsActivity settings = open(MyNutrientsSettingsActivity.class, R.string.menuitem_nutrients, R.string.menuitem_nutrients_settings);
        RecyclerView recycler = settings.findViewById(R.id.recycler_view);
        // Waiting for more than two items lets the nutrient list load before any rows are looked
        // up.
        waitUntil(() -> recycler.getAdapter().getItemCount() > 2);
        assertTrue(checkBox(recycler, settings.getString(R.string.energy)).isChecked());
        assertFalse(checkBox(recycler, settings.getString(R.string.calcium)).isChecked());

        // Tapping a caption toggles its box: calcium on, energy off.
        checkBox(recycler, settings.getString(R.string.calcium)).findViewById(R.id.checkboxview_textview).performClick();
        checkBox(recycler, settings.getString(R.string.energy)).findViewById(R.id.checkboxview_textview).performClick();
        // The success dialog checked next appears only after the save, so its wait also covers the
        // save itself.
        settings.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.changenutrients_settings_success)));
        synchronized (server.state()) {
            // Preferences are keyed by the Dutch nutrient names, with Boolean values for chosen
            // and not chosen.
            assertEquals(Boolean.TRUE, account.nutrientPreferences.get("Calcium"));
            assertEquals(Boolean.FALSE, account.nutrientPreferences.get("Energie"));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Read back by the screen opened anew.
        MyNutrientsSettingsActivity again = open(MyNutrientsSettingsActivity.class, R.string.menuitem_nutrients, R.string.menuitem_nutrients_settings);
        RecyclerView recyclerAgain = again.findViewById(R.id.recycler_view);
        waitUntil(() -> recyclerAgain.getAdapter().getItemCount() > 2);
        assertTrue(checkBox(recyclerAgain, again.getString(R.string.calcium)).isChecked());
        assertFalse(checkBox(recyclerAgain, again.getString(R.string.energy)).isChecked());

        // The month overview, opened through the menu, shows the chosen nutrients.
        GraphActivity graph = openMenu(again, GraphActivity.class, R.string.menuitem_nutrients_monthoverview);
        ListView list = graph.findViewById(R.id.graph_listview);
        waitUntil(() -> rows(list).contains("Calcium"));
        assertFalse(rows(list).contains("Energie"));
    }

    /** The row of a nutrient, made and bound by the screen's adapter. */
    @SuppressWarnings("unchecked")
    private static CheckBoxView checkBox(RecyclerView recycler, String title) {
        // The adapter is of raw type, hence the unchecked suppression on the method.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder, bound as the screen would bind it, so rows off
            // screen are found as well. The save above shows that clicks on the returned view
            // reach the listeners that the bind attached.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // contentEquals compares the CharSequence text with the title exactly, without
            // converting it to a String first.
            if (holder.itemView instanceof CheckBoxView && title.contentEquals(((CheckBoxView) holder.itemView).getText())) {
                return (CheckBoxView) holder.itemView;
            }
        }
        // Fails the test and names the missing title instead of returning null.
        throw new AssertionError("no nutrient " + title);
    }
}
