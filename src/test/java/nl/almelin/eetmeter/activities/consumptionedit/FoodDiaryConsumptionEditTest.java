/*
 * Drives the food diary against server state set up per test. The title-bar plus button leads
 * through the period chooser to the product search, and a found product opens the edit screen for
 * its kind: base, brand, own, dish or recipe. After Done, each screen's result is handed back in
 * turn to the search, the period chooser and the diary, and the stored consumption and the diary
 * row are checked together. A second test opens an existing consumption, toggles the favourite
 * heart twice, and changes its unit and amount. The periods field links search to done, so done
 * must follow a search call.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.activities.MainActivity;
import nl.almelin.eetmeter.activities.MyFoodDiaryActivity;
import nl.almelin.eetmeter.activities.MyFoodDiaryInteractivePage;
import nl.almelin.eetmeter.activities.PeriodSelectorActivity;
import nl.almelin.eetmeter.activities.ProductSearchActivity;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.FoodRoutes;
import standin.Portion;
import standin.State;

/**
 * Adding food to the diary through the search and the edit screens, and editing a consumption
 * (issue 8), from the food diary of the start flow against the stand-in.
 */
public class FoodDiaryConsumptionEditTest extends AppTestCase {

    /**
     * Taken once per test instance; each stored ConsumptionDate is compared with this day at
     * midnight.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void searchesProductsOfEveryKindAndAddsThemToAMealPeriod() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        // The own product and the dish are put into the account under the lock before the app
        // starts, so the search can find them.
        synchronized (server.state()) {
            // An own product with energy and protein values and one unit, a bowl of 50 g.
            JSONObject own = new JSONObject()
                    .put("Id", "own-granola").put("ProductName", "Granola van oma").put("Energie", 450).put("Eiwit", 10)
                    .put("Units", new JSONArray().put(new JSONObject().put("Id", "own-granola-kom").put("UnitId", "u-kom")
                            .put("UnitName", "kom").put("GramsPerUnit", 50)));
            account.ownProducts.put("own-granola", own);
            // A one-portion dish of two slices of bread and one slice of cheese; adding it stores
            // each item as its own consumption.
            JSONObject dish = new JSONObject()
                    .put("Id", "dish-ontbijt").put("Name", "Mijn broodje kaas").put("NumberOfPortions", 1)
                    .put("Items", new JSONArray()
                            .put(item("i1", "pu-volkorenbrood-snee", 2))
                            .put(item("i2", "pu-kaas-plak", 1)));
            account.combinedProducts.put("dish-ontbijt", dish);
        }
        MyFoodDiaryActivity diary = openDiary();

        // A base product: preparation, unit and amount chosen (2 opscheplepels gebakken aardappelen).
        ProductSearchActivity search = search(diary, 1, "aardappel");
        // The search was opened on period position 1, lunch, which assertShown checks below.
        BaseProductConsumptionEditActivity base = choose(search, "Aardappelen", BaseProductConsumptionEditActivity.class);
        // The preparation table fills asynchronously, so rows are picked only once the wanted one
        // is there.
        waitUntil(() -> texts(table(base, R.id.consumptionedit_preparationlist)).contains("Gebakken"));
        rowWith(table(base, R.id.consumptionedit_preparationlist), "Gebakken").performClick();
        rowWith(table(base, R.id.consumptionedit_unitlist), "opscheplepel").performClick();
        amount(base, "2");
        done(base, search, diary);
        waitUntil(() -> diaryTexts(diary).contains("Aardappelen"));
        // The chosen preparation and unit end up as a single product unit id, stored with amount
        // 2.
        assertShown(diary, "Lunch", "Aardappelen", account, "pu-aardappelen-gebakken-lepel", 2);

        // A brand product with an empty amount, which counts as 1.
        search = search(diary, 0, "bollen");
        BrandProductConsumptionEditActivity brand = choose(search, "Volkoren bollen", BrandProductConsumptionEditActivity.class);
        waitUntil(() -> texts(table(brand, R.id.consumptionedit_unitlist)).contains("snee"));
        rowWith(table(brand, R.id.consumptionedit_unitlist), "snee").performClick();
        amount(brand, "");
        done(brand, search, diary);
        waitUntil(() -> diaryTexts(diary).contains("Volkoren bollen"));
        assertShown(diary, "Ontbijt", "Volkoren bollen", account, "pu-volkorenbrood-snee", 1);

        // An own product, from the local list.
        search = search(diary, 0, "granola");
        OwnProductConsumptionEditActivity own = choose(search, "Granola van oma", OwnProductConsumptionEditActivity.class);
        waitUntil(() -> texts(table(own, R.id.consumptionedit_unitlist)).contains("kom"));
        // The amount is typed with a decimal comma and stored as 1.5.
        amount(own, "1,5");
        done(own, search, diary);
        waitUntil(() -> diaryTexts(diary).contains("Granola van oma"));
        // Own products store their unit in OwnProductUnitId, which assertShown checks besides
        // ProductUnitId.
        assertShown(diary, "Ontbijt", "Granola van oma", account, "own-granola-kom", 1.5);

        // A dish: each of its items becomes a consumption.
        search = search(diary, 2, "broodje");
        CombinedProductConsumptionEditActivity dish = choose(search, "Mijn broodje kaas", CombinedProductConsumptionEditActivity.class);
        amount(dish, "1");
        done(dish, search, diary);
        // The cheese item appearing shows that the dish was split into its items.
        waitUntil(() -> diaryTexts(diary).contains("Kaas Goudse 48+"));
        assertShown(diary, "Avondeten", "Kaas Goudse 48+", account, "pu-kaas-plak", 1);

        // A recipe, among the recipes: 1 of its 2 portions.
        search = search(diary, 3, null);
        // The recipes toggle is clicked before the query, so the search runs among recipes.
        search.findViewById(R.id.productsearch_recipes).performClick();
        query(search, "omelet");
        RecipeConsumptionEditActivity recipe = choose(search, "Boerenomelet", RecipeConsumptionEditActivity.class);
        // Once the ingredient table shows kcal, the recipe's details have loaded.
        waitUntil(() -> texts(table(recipe, R.id.consumptionedit_ingredients_list)).contains("kcal"));
        amount(recipe, "1");
        done(recipe, search, diary);
        waitUntil(() -> diaryTexts(diary).contains("Kippenei"));
        // One portion of the recipe stores its egg ingredient with amount 2.
        assertShown(diary, "Tussendoor", "Kippenei", account, "pu-ei-gebakken-stuk", 2);

        // A search without hits lists nothing.
        search = search(diary, 0, "zuurkoolstamppot");
        // The search runs off the main thread. The pause lets it finish, and idle() then runs the
        // callbacks it posted, so the empty list is the final result and not the state before the
        // answer.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list(search).getAdapter().getCount());
    }

    @Test
    public void editsAConsumptionAndTogglesItAsFavourite() throws Exception {
        Account account = loggedInAccount("dagboek@voorbeeld.example");
        String id;
        synchronized (server.state()) {
            // A glass of milk consumed today, written the way the diary stores consumptions.
            Portion portion = Portion.of(server.state(), account, "pu-melk-glas", null, null, null);
            JSONObject o = FoodRoutes.consumption(State.newId(), today, 1, false, 1, "pu-melk-glas", null, null, null, portion);
            account.consumptions.put(o.getString("Id"), o);
            id = o.getString("Id");
        }
        MyFoodDiaryActivity diary = openDiary();
        waitUntil(() -> diaryTexts(diary).contains("Melk halfvol"));

        ListView list = list(diary);
        int row = rowWith(diary, "Melk halfvol");
        // Tapping the diary row opens the edit screen that matches the consumption's product kind.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        BaseProductConsumptionEditActivity edit = next(diary, BaseProductConsumptionEditActivity.class);
        // Once the unit list holds beker, the screen is filled, and its amount can be read.
        waitUntil(() -> texts(table(edit, R.id.consumptionedit_unitlist)).contains("beker"));
        assertEquals("1", ((EditText) edit.findViewById(R.id.consumptionedit_amount)).getText().toString());

        // The heart saves the shown product and unit as a favourite, and a second tap removes it.
        View heart = edit.findViewById(R.id.consumptionedit_fav_icon);
        heart.performClick();
        // Favourites are read from the server state, so each wait covers the full round trip.
        waitUntil(() -> favourites(account).size() == 1);
        assertEquals("pu-melk-glas", favourites(account).get(0).optString("ProductUnitId"));
        // The icon is checked by the resource id its drawable was created from: a filled heart
        // after saving, an outline after removing.
        waitUntil(() -> shadowOf(((android.widget.ImageView) heart).getDrawable()).getCreatedFromResId() == R.drawable.ic_heart);
        heart.performClick();
        waitUntil(() -> favourites(account).isEmpty());
        waitUntil(() -> shadowOf(((android.widget.ImageView) heart).getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_outline);

        // Switching from glass to beker keeps the same consumption id, as the checks below show.
        rowWith(table(edit, R.id.consumptionedit_unitlist), "beker").performClick();
        amount(edit, "2");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, diary);

        // 2 bekers of 250 g × 46 kcal / 100 g
        waitUntil(() -> diaryTexts(diary).contains("2 beker"));
        // The energy total appears with one decimal.
        assertTrue(diaryTexts(diary).contains("230.0"));
        synchronized (server.state()) {
            // Editing replaces the consumption in place: there is still one entry, under the same
            // id, now with the new unit and amount.
            assertEquals(1, account.consumptions.size());
            assertEquals("pu-melk-beker", account.consumptions.get(id).getString("ProductUnitId"));
            assertEquals(2, account.consumptions.get(id).getDouble("Amount"), 0.001);
        }
    }

    // ***** helpers *****

    private static JSONObject item(String id, String productUnitId, double amount) throws Exception {
        // The brand, own and synonym ids are explicit JSON nulls, so the item refers only to its
        // ProductUnitId.
        return new JSONObject().put("Id", id).put("Amount", amount).put("ProductUnitId", productUnitId)
                .put("BrandProductId", JSONObject.NULL).put("OwnProductUnitId", JSONObject.NULL)
                .put("BaseProductSynonymId", JSONObject.NULL);
    }

    private MyFoodDiaryActivity openDiary() {
        // setLastNewsDate needs UserSettings initialized first; with the news date set to now,
        // MainActivity goes straight to the diary.
        UserSettings.initialize(context());
        UserSettings.setLastNewsDate(new Date());
        MainActivity main = start(MainActivity.class, new Intent());
        MyFoodDiaryActivity diary = next(main, MyFoodDiaryActivity.class);
        // The note row appears once the day's list is built, so later waits compare against a
        // filled diary.
        waitUntil(() -> diaryTexts(diary).contains(diary.getString(R.string.note)));
        return diary;
    }

    /**
     * Holds the latest period chooser: search sets it and done hands results back through it.
     */
    private PeriodSelectorActivity periods;

    /** Title-bar "+" → period → the search, with the query searched for when given. */
    private ProductSearchActivity search(MyFoodDiaryActivity diary, int periodPosition, String query) {
        TitleBarView titleBar = (TitleBarView) diary.findViewById(R.id.title_bar);
        titleBar.getRightButton().performClick();
        periods = next(diary, PeriodSelectorActivity.class);
        ListView list = (ListView) periods.findViewById(R.id.periodselector_listview);
        // The adapter is set only after the periods load; a click before that would find no rows.
        waitUntil(() -> list.getAdapter() != null);
        // Positions 0 to 3 are breakfast, lunch, dinner and snack, as the periods that assertShown
        // checks in the first test show.
        list.performItemClick(list.getAdapter().getView(periodPosition, null, list), periodPosition, periodPosition);
        ProductSearchActivity search = next(periods, ProductSearchActivity.class);
        if (query != null) {
            query(search, query);
        }
        return search;
    }

    private void query(ProductSearchActivity search, String query) {
        EditText field = (EditText) search.findViewById(R.id.productsearch_searchfield);
        field.setText(query);
        // Fires the keyboard's search action, which starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private <T extends Activity> T choose(ProductSearchActivity search, String name, Class<T> expected) {
        ListView list = list(search);
        // Results arrive asynchronously, so the test waits for the row before taking its position.
        waitUntil(() -> position(list, name) >= 0);
        int position = position(list, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(search, expected);
    }

    private static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row's text must start with the name followed by a line break, so a row starting
            // Aardappelen gekookt does not match Aardappelen.
            if (texts(adapter.getView(i, null, list)).startsWith(name + "\n")) {
                return i;
            }
        }
        return -1;
    }

    private static ListView list(ProductSearchActivity search) {
        return (ListView) search.findViewById(R.id.productsearch_listview);
    }

    private static void amount(Activity edit, String amount) {
        ((EditText) edit.findViewById(R.id.consumptionedit_amount)).setText(amount);
    }

    /** Done on the edit screen, and each screen's result handed back up to the diary. */
    private void done(Activity edit, ProductSearchActivity search, MyFoodDiaryActivity diary) {
        // Each screen finishes with a result, and handing that result to its caller makes the
        // caller finish too, in this order up to the diary.
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, search);
        // The search finishes when it receives the edit screen's result, and the period chooser
        // finishes when it receives the search's.
        assertTrue(search.isFinishing());
        returnResult(search, periods);
        assertTrue(periods.isFinishing());
        returnResult(periods, diary);
    }

    private void assertShown(MyFoodDiaryActivity diary, String period, String name, Account account, String unitId, double amount) throws Exception {
        // saved ends up as the last matching consumption in the map's iteration order.
        JSONObject saved = null;
        synchronized (server.state()) {
            for (JSONObject o : account.consumptions.values()) {
                // Own-product consumptions carry their unit in OwnProductUnitId, all others in
                // ProductUnitId.
                if (unitId.equals(o.optString("ProductUnitId")) || unitId.equals(o.optString("OwnProductUnitId"))) {
                    saved = o;
                }
            }
        }
        assertNotNull(unitId, saved);
        assertEquals(amount, saved.getDouble("Amount"), 0.001);
        // Consumptions are stored as the day followed by T00:00:00.
        assertEquals(today.toString() + "T00:00:00", saved.getString("ConsumptionDate"));
        String shown = diaryTexts(diary);
        // The saved energy is formatted with one decimal, the form the diary row shows.
        String value = new DecimalFormat("0.0").format(saved.getDouble("Energie"));
        // The period's header line must come first, then the product name after it, then the
        // energy after the name, so the product is listed under that period.
        int at = shown.indexOf(period + "\n");
        assertTrue(shown, at >= 0 && shown.indexOf(name, at) > at && shown.indexOf(value, shown.indexOf(name, at)) > 0);
    }

    private List<JSONObject> favourites(Account account) {
        synchronized (server.state()) {
            // The values are copied under the lock, so the caller can inspect the list without
            // holding it.
            return new ArrayList<>(account.favorites.values());
        }
    }

    private static TableLayout table(Activity edit, int id) {
        return (TableLayout) edit.findViewById(id);
    }

    private static View rowWith(ViewGroup table, String text) {
        // Returns the first child whose text contains the given text as a substring.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).contains(text)) {
                return table.getChildAt(i);
            }
        }
        // The error includes the table's text, to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + texts(table));
    }

    private static MyFoodDiaryInteractivePage page(MyFoodDiaryActivity diary) {
        // The diary's list lives in a fragment; the first MyFoodDiaryInteractivePage found is
        // used.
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

    private static String diaryTexts(MyFoodDiaryActivity diary) {
        ListView list = list(diary);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // The adapter is null before the page has data; the text is then empty, so polling keeps
        // waiting.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    private static int rowWith(MyFoodDiaryActivity diary, String text) {
        ListView list = list(diary);
        // Returns the first row index whose text contains the given text, for use with
        // performItemClick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }
}
