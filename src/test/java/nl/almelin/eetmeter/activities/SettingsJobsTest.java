/*
 * Exercises the settings screens: daily consumptions, favourites, dishes, own products, barcode
 * scans and snack periods, plus how deletes and changes reach the server. Tests seed JSON records
 * into the account inside the lock on the server state and start the screen under test directly.
 * They find rows through the adapter's item objects, not their texts, and after each change wait
 * until the client has nothing left to sync before checking the server's maps. The account is made
 * on the first account() call, which also stores its token, so that call must come before any
 * activity starts; tests that seed nothing call it on its own for that reason.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.PeriodHelper;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.about.AboutMyDishActivity;
import nl.almelin.eetmeter.activities.about.AboutMyFavoritesActivity;
import nl.almelin.eetmeter.activities.consumptionedit.BaseProductConsumptionEditActivity;
import nl.almelin.eetmeter.activities.consumptionedit.CombinedProductConsumptionEditActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.ProductGroupUnit;
import nl.almelin.eetmeter.dataobjects.SearchResultItem;
import nl.almelin.eetmeter.listrows.EditTextSmallWithDescriptionTableRow;
import nl.almelin.eetmeter.listrows.EditTextTableRow;
import nl.almelin.eetmeter.listrows.FavoriteRow;
import nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow;
import nl.almelin.eetmeter.listrows.MyDiaryTextRow;
import nl.almelin.eetmeter.listrows.ProductRow;
import nl.almelin.eetmeter.scanner.ScannerActivity;
import nl.almelin.eetmeter.views.CheckBoxView;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.Json;
import standin.Portion;

/**
 * The settings jobs (menu Settings): daily consumptions, favourites, dishes, own products, the
 * barcode scan and the snack periods, each from the screen the menu opens, against the stand-in.
 */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Filled on first use, so one test works with a single account.
     */
    private Account mAccount;

    private Account account() {
        if (mAccount == null) {
            // Registers the account and stores its token; screens started before this have no
            // login.
            mAccount = loggedInAccount("instellingen@voorbeeld.example");
        }
        return mAccount;
    }

    // ***** Helpers *****

    /** Seeds a daily consumption in the stand-in, as an earlier session would have left it. */
    private JSONObject seedDailyConsumption(String id, int period, double amount, String productUnitId) throws Exception {
        synchronized (server.state()) {
            // The portion is built from the server's catalogue for the unit, and putNames then
            // completes the record from it before storing.
            Portion p = Portion.of(server.state(), account(), productUnitId, null, null, null);
            // The unused product keys are written as JSON null, not left out, so they are present
            // like in the server's own records.
            JSONObject o = new JSONObject()
                    .put("Id", id).put("Amount", amount).put("Period", period)
                    .put("ProductUnitId", productUnitId).put("BrandProductId", JSONObject.NULL)
                    .put("OwnProductUnitId", JSONObject.NULL).put("BaseProductSynonymId", JSONObject.NULL);
            p.putNames(o);
            account().dailyConsumptions.put(id, o);
            return o;
        }
    }

    /**
     * Typed through findViewById's generic return, so callers pick ListView without a cast.
     */
    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The position of the first adapter item that matches, or -1. */
    private static int position(ListView listView, Predicate<Object> match) {
        // Matches on the adapter's item objects, not on views, so rows the list has not drawn are
        // found too; no adapter gives -1.
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (match.test(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Waits because rows come from requests. The click passes a null view, so the listener must
     * work from the position.
     */
    private void clickRow(ListView listView, Predicate<Object> match) {
        waitUntil(() -> position(listView, match) >= 0);
        int pos = position(listView, match);
        listView.performItemClick(null, pos, pos);
    }

    /**
     * The long-click listener is called directly, with a null view, at the first matching
     * position.
     */
    private void longClickRow(ListView listView, Predicate<Object> match) {
        waitUntil(() -> position(listView, match) >= 0);
        int pos = position(listView, match);
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, pos, pos);
    }

    /** Presses OK in the confirmation dialog that is showing. */
    private void confirm() {
        // Waits for the dialog to show, presses OK, then idles the main looper so whatever the
        // click posted runs before the caller's next step.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title bar field is read directly from the activity.
     */
    private void rightButton(MenuActivity activity) {
        activity.mTitleBar.getRightButton().performClick();
    }

    /** Picks an item of the side menu by its title; a settings screen shows its section open. */
    private <T extends Activity> T openFromMenu(MenuActivity from, int titleId, Class<T> expected) {
        // The menu list is found in the activity's own views, and its rows are built afresh to
        // read their titles.
        ListView menu = from.findViewById(R.id.menu_listview);
        String title = from.getString(titleId);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView text = menu.getAdapter().getView(i, null, menu).findViewById(R.id.menulistitem_title);
            if (title.equals(text.getText().toString())) {
                // Id 0 is passed with the click; the screen then starts the picked one, and next
                // checks its class.
                menu.performItemClick(null, i, 0);
                return next(from, expected);
            }
        }
        // Reached only when no row's title matches.
        throw new AssertionError("no menu item " + title);
    }

    private static String shown(Activity activity) {
        // Covers the whole window, title bar and dialogs in it included, skipping views that are
        // not visible.
        return texts(activity.getWindow().getDecorView());
    }

    private void waitForSync() {
        // The client's queue of unsynced items is the signal that every change has reached the
        // server.
        waitUntil(() -> !MyApplication.getApplication().getClient().hasItemsToSync());
    }

    /** Searches in ProductSearchActivity and opens the result with that name. */
    private void searchAndOpen(ProductSearchActivity search, String query, String name) {
        EditText field = search.findViewById(R.id.productsearch_searchfield);
        // Setting the text and then firing the search action runs the search without waiting for
        // typing to settle.
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickRow(list(search, R.id.productsearch_listview),
                item -> item instanceof SearchResultItem && name.equals(((SearchResultItem) item).productName));
    }

    // ***** 1. Daily consumptions *****

    @Test
    public void dailyConsumptionsAreListedAddedEditedAndDeleted() throws Exception {
        // A glass of milk, amount 1, in period 1.
        seedDailyConsumption("dc-melk", 1, 1, "pu-melk-glas");

        DailyConsumptionActivity daily = start(DailyConsumptionActivity.class, new Intent());
        waitUntil(() -> shown(daily).contains("Melk halfvol"));

        // Add: the right button, a period, the search, the product, an amount.
        rightButton(daily);
        PeriodSelectorActivity periods = next(daily, PeriodSelectorActivity.class);
        ListView periodList = list(periods, R.id.periodselector_listview);
        // Waits for the period rows to be drawn, since child views, not adapter views, are clicked
        // here.
        waitUntil(() -> periodList.getAdapter() != null && periodList.getChildCount() > 1);
        // The second row becomes the period the new consumption gets, which is asserted as 2
        // below.
        periodList.performItemClick(periodList.getChildAt(1), 1, 1);
        ProductSearchActivity search = next(periods, ProductSearchActivity.class);
        searchAndOpen(search, "appel", "Appel");
        BaseProductConsumptionEditActivity edit = next(search, BaseProductConsumptionEditActivity.class);
        EditText amount = edit.findViewById(R.id.consumptionedit_amount);
        // The unit list shows once the product's units have loaded, after which the amount can be
        // set.
        waitUntil(() -> edit.findViewById(R.id.consumptionedit_unitlist).getVisibility() == View.VISIBLE);
        amount.setText("2");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        // Done finishes the edit screen at once, without waiting on a request.
        assertTrue(edit.isFinishing());
        // Each finished screen hands its result to the one that started it, back to the list.
        returnResult(edit, search);
        returnResult(search, periods);
        returnResult(periods, daily);
        waitForSync();
        // The added record is found by the unit the edit screen used; it is null if the apple was
        // stored with any other unit.
        JSONObject added = null;
        synchronized (server.state()) {
            for (JSONObject o : account().dailyConsumptions.values()) {
                if ("pu-appel-gram".equals(Json.str(o, "ProductUnitId"))) {
                    added = o;
                }
            }
        }
        assertNotNull(added);
        assertEquals(2, Json.dbl(added, "Amount", 0), 0.001);
        assertEquals(2, Json.integer(added, "Period", 0));
        waitUntil(() -> shown(daily).contains("Appel"));

        // Edit: tap the row, change the amount.
        clickRow(list(daily, R.id.dailyconsumption_listview),
                item -> item instanceof MyDiaryConsumptionRow
                        && "dc-melk".equals(((MyDiaryConsumptionRow) item).consumptionId));
        BaseProductConsumptionEditActivity edit2 = next(daily, BaseProductConsumptionEditActivity.class);
        EditText amount2 = edit2.findViewById(R.id.consumptionedit_amount);
        // The field is filled with the seeded amount once the consumption has loaded.
        waitUntil(() -> "1".equals(amount2.getText().toString()));
        amount2.setText("3");
        edit2.findViewById(R.id.consumptionedit_donebutton).performClick();
        returnResult(edit2, daily);
        waitForSync();
        synchronized (server.state()) {
            assertEquals(3, Json.dbl(account().dailyConsumptions.get("dc-melk"), "Amount", 0), 0.001);
        }

        // Delete: long press, OK.
        longClickRow(list(daily, R.id.dailyconsumption_listview),
                item -> item instanceof MyDiaryConsumptionRow
                        && "dc-melk".equals(((MyDiaryConsumptionRow) item).consumptionId));
        confirm();
        waitForSync();
        synchronized (server.state()) {
            assertFalse(account().dailyConsumptions.containsKey("dc-melk"));
        }
        // The row leaves the list as well as the server.
        assertFalse(shown(daily).contains("Melk halfvol"));

        // Pulling the list down shows what the server now has (the local copy is dropped first,
        // so what shows can only come from the server).
        MyApplication.getApplication().getDataStore().deleteAllDailyConsumptions();
        daily.onRefresh();
        // The apple added earlier shows as 2 gram once the refresh brings it back from the server.
        waitUntil(() -> shown(daily).contains("2 gram"));
        assertTrue(shown(daily).contains("Appel"));
        assertFalse(shown(daily).contains("Melk halfvol"));
    }

    // ***** 2. Favourites *****

    private JSONObject seedFavorite(String id, double amount, String productUnitId, String brandProductId) throws Exception {
        synchronized (server.state()) {
            // A favourite uses either a product unit or a brand product; Json.orNull writes JSON
            // null for the one not given.
            Portion p = Portion.of(server.state(), account(), productUnitId, brandProductId, null, null);
            JSONObject o = new JSONObject()
                    .put("Id", id).put("Amount", amount)
                    .put("ProductUnitId", Json.orNull(productUnitId)).put("BrandProductId", Json.orNull(brandProductId))
                    .put("OwnProductUnitId", JSONObject.NULL).put("CombinedProductId", JSONObject.NULL)
                    .put("BaseProductSynonymId", JSONObject.NULL);
            p.putNames(o);
            account().favorites.put(id, o);
            return o;
        }
    }

    /**
     * Rows are told apart by the favourite's entity id, not by their texts.
     */
    private static Predicate<Object> favoriteRow(String id) {
        return item -> item instanceof FavoriteRow && id.equals(((FavoriteRow) item).favorite.entityId);
    }

    @Test
    public void favoritesAreListedEditedDeletedAndExplained() throws Exception {
        // Cheese by its slice unit, milk by its brand product: the two kinds a favourite can hold.
        seedFavorite("fav-kaas", 2, "pu-kaas-plak", null);
        seedFavorite("fav-melk", 1, null, "br-halfvolle-melk");

        MyFavoritesActivity favorites = start(MyFavoritesActivity.class, new Intent());
        ListView listView = list(favorites, R.id.myfavorites_listview);
        waitUntil(() -> shown(favorites).contains("Kaas Goudse 48+") && shown(favorites).contains("Halfvolle melk"));

        // Edit the cheese: another amount and the unit gram.
        clickRow(listView, favoriteRow("fav-kaas"));
        BaseProductConsumptionEditActivity edit = next(favorites, BaseProductConsumptionEditActivity.class);
        EditText amount = edit.findViewById(R.id.consumptionedit_amount);
        waitUntil(() -> "2".equals(amount.getText().toString()));
        amount.setText("150");
        TableLayout units = edit.findViewById(R.id.consumptionedit_unitlist);
        // Each unit row carries its IProductUnit as tag; if no row has the gram unit, gramRow
        // stays null and the click throws.
        View gramRow = null;
        for (int i = 0; i < units.getChildCount(); i++) {
            if ("pu-kaas-gram".equals(((IProductUnit) units.getChildAt(i).getTag()).getEntityId())) {
                gramRow = units.getChildAt(i);
            }
        }
        gramRow.performClick();
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(edit::isFinishing);
        // The server is checked as soon as the screen has finished, with no wait for a sync.
        synchronized (server.state()) {
            JSONObject saved = account().favorites.get("fav-kaas");
            assertEquals(150, Json.dbl(saved, "Amount", 0), 0.001);
            assertEquals("pu-kaas-gram", Json.str(saved, "ProductUnitId"));
        }
        returnResult(edit, favorites);
        // The row shows the new amount and unit once the list has reloaded.
        waitUntil(() -> position(listView, item -> item instanceof FavoriteRow
                && ((FavoriteRow) item).favorite.amount == 150 && "gram".equals(((FavoriteRow) item).favorite.unitName)) >= 0);

        // Delete the milk.
        longClickRow(listView, favoriteRow("fav-melk"));
        confirm();
        waitUntil(() -> !shown(favorites).contains("Halfvolle melk"));
        synchronized (server.state()) {
            assertFalse(account().favorites.containsKey("fav-melk"));
        }

        // The info screen.
        rightButton(favorites);
        // The right button opens the favourites info screen; next fails if another screen starts.
        next(favorites, AboutMyFavoritesActivity.class);
    }

    // ***** 3. My dishes *****

    private void seedDish(String id, String name, int portions, String itemId, double amount, String productUnitId) throws Exception {
        synchronized (server.state()) {
            // One ingredient, its product keys written as JSON null except the product unit.
            JSONObject item = new JSONObject().put("Id", itemId).put("Amount", amount)
                    .put("ProductUnitId", productUnitId).put("BrandProductId", JSONObject.NULL)
                    .put("OwnProductUnitId", JSONObject.NULL).put("BaseProductSynonymId", JSONObject.NULL);
            account().combinedProducts.put(id, new JSONObject().put("Id", id).put("Name", name)
                    .put("NumberOfPortions", portions).put("Items", new JSONArray().put(item)));
        }
    }

    /**
     * Matches list items by product name, which also works for dishes and own products listed as
     * ProductRow.
     */
    private static Predicate<Object> productRow(String name) {
        return item -> item instanceof ProductRow && name.equals(((ProductRow) item).product.getProductName());
    }

    private static Predicate<Object> consumptionRow(String productName) {
        return item -> item instanceof MyDiaryConsumptionRow && productName.equals(((MyDiaryConsumptionRow) item).productName);
    }

    /** Types into the edit field of a row of the dish screen once the list has drawn it. */
    private void typeInRow(ListView listView, Class<?> rowClass, String text) {
        // The row objects hold their field only after the list has drawn them, so the wait checks
        // for the field itself. The first row of the class is used: the name row for
        // EditTextTableRow, the portion count for the small row.
        waitUntil(() -> {
            int pos = position(listView, rowClass::isInstance);
            Object row = pos < 0 ? null : listView.getAdapter().getItem(pos);
            return row instanceof EditTextTableRow ? ((EditTextTableRow) row).getEditTextView() != null
                    : row instanceof EditTextSmallWithDescriptionTableRow && ((EditTextSmallWithDescriptionTableRow) row).getEditTextView() != null;
        });
        Object row = listView.getAdapter().getItem(position(listView, rowClass::isInstance));
        EditText field = row instanceof EditTextTableRow ? ((EditTextTableRow) row).getEditTextView()
                : ((EditTextSmallWithDescriptionTableRow) row).getEditTextView();
        field.setText(text);
    }

    @Test
    public void dishesAreListedOpenedCreatedAndDeleted() throws Exception {
        seedDish("dish-stamppot", "Stamppot", 2, "item-1", 400, "pu-aardappelen-gekookt-gram");

        MyDishesActivity dishes = start(MyDishesActivity.class, new Intent());
        ListView listView = list(dishes, R.id.mydishes_listview);
        // Pulling the list down fetches the dishes.
        dishes.onRefresh();
        waitUntil(() -> shown(dishes).contains("Stamppot"));

        // Open it: its ingredient is shown; a portion count typed before a refresh is kept and saved.
        clickRow(listView, productRow("Stamppot"));
        MyDishActivity dish = next(dishes, MyDishActivity.class);
        waitUntil(() -> shown(dish).contains("Aardappelen"));
        ListView dishList = list(dish, R.id.mydish_listview);
        typeInRow(dishList, EditTextSmallWithDescriptionTableRow.class, "4");
        // Kept to tell when the refresh has swapped in a new adapter.
        Object shownRows = dishList.getAdapter();
        dish.onRefresh();
        // The new adapter proves the refresh ran, and the server's value of 4 then shows that the
        // typed count survived it.
        waitUntil(() -> dishList.getAdapter() != shownRows);
        dish.findViewById(R.id.mydish_done).performClick();
        returnResult(dish, dishes);
        waitForSync();
        synchronized (server.state()) {
            assertEquals(4, Json.integer(account().combinedProducts.get("dish-stamppot"), "NumberOfPortions", 0));
        }

        // Create one.
        rightButton(dishes);
        MyDishActivity created = next(dishes, MyDishActivity.class);
        ListView createdList = list(created, R.id.mydish_listview);
        // The name row and then the portion row; Done saves both with the dish.
        typeInRow(createdList, EditTextTableRow.class, "Fruitsalade");
        typeInRow(createdList, EditTextSmallWithDescriptionTableRow.class, "3");
        created.findViewById(R.id.mydish_done).performClick();
        returnResult(created, dishes);
        waitForSync();
        waitUntil(() -> shown(dishes).contains("Fruitsalade"));
        String createdId = null;
        synchronized (server.state()) {
            for (JSONObject o : account().combinedProducts.values()) {
                if ("Fruitsalade".equals(Json.str(o, "Name"))) {
                    // The new dish's id is assigned when it is saved, so it is read back by name.
                    createdId = Json.str(o, "Id");
                    assertEquals(3, Json.integer(o, "NumberOfPortions", 0));
                }
            }
        }
        assertNotNull(createdId);

        // Delete the first one.
        longClickRow(listView, productRow("Stamppot"));
        confirm();
        waitForSync();
        synchronized (server.state()) {
            assertFalse(account().combinedProducts.containsKey("dish-stamppot"));
            // Only the long-pressed dish is gone; the new one stays.
            assertTrue(account().combinedProducts.containsKey(createdId));
        }
        assertFalse(shown(dishes).contains("Stamppot"));
    }

    // ***** 4. Compose a dish *****

    /** From the dish screen's right button: search, pick, amount, Done; back on the dish screen. */
    private void addIngredient(MyDishActivity dish, String query, String name, String amount) {
        rightButton(dish);
        ProductSearchActivity search = next(dish, ProductSearchActivity.class);
        searchAndOpen(search, query, name);
        BaseProductConsumptionEditActivity edit = next(search, BaseProductConsumptionEditActivity.class);
        // Waits until the product's units have loaded before setting the amount.
        waitUntil(() -> edit.findViewById(R.id.consumptionedit_unitlist).getVisibility() == View.VISIBLE);
        ((EditText) edit.findViewById(R.id.consumptionedit_amount)).setText(amount);
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, search);
        // The search screen finishes itself once it gets the edit screen's result.
        assertTrue(search.isFinishing());
        returnResult(search, dish);
    }

    @Test
    public void aDishIsComposedShowsItsTotalsAndCanBeEaten() throws Exception {
        // Stores the token before any screen starts.
        account();
        MyDishesActivity dishes = start(MyDishesActivity.class, new Intent());
        rightButton(dishes);
        MyDishActivity dish = next(dishes, MyDishActivity.class);
        ListView listView = list(dish, R.id.mydish_listview);
        typeInRow(listView, EditTextTableRow.class, "Ovenschotel");
        // The portion count 2 is what the stored dish must hold at the end.
        typeInRow(listView, EditTextSmallWithDescriptionTableRow.class, "2");

        // Two ingredients: 200 g boiled potatoes (77 kcal per 100 g) and 1 g apple, later 130 g.
        addIngredient(dish, "aardappel", "Aardappelen", "200");
        waitUntil(() -> shown(dish).contains("200 gram"));
        // 200 g × 77 kcal / 100 g = 154.0 kcal.
        assertTrue(shown(dish), shown(dish).contains("154.0"));
        // One gram of apple, changed to 130 below.
        addIngredient(dish, "appel", "Appel", "1");
        waitUntil(() -> shown(dish).contains("Appel"));

        // Edit the apple's amount.
        clickRow(listView, consumptionRow("Appel"));
        BaseProductConsumptionEditActivity edit = next(dish, BaseProductConsumptionEditActivity.class);
        EditText amount = edit.findViewById(R.id.consumptionedit_amount);
        waitUntil(() -> "1".equals(amount.getText().toString()));
        // Its info button explains dishes.
        ((TitleBarView) edit.findViewById(R.id.title_bar)).getRightButton().performClick();
        // The info screen is started from the edit screen, which stays open so its amount can
        // still be changed.
        next(edit, AboutMyDishActivity.class);
        amount.setText("130");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, dish);
        // 154 + 130 g × 54 kcal per 100 g = 224.2 kcal
        waitUntil(() -> shown(dish).contains("224.2"));

        // Remove the apple again.
        longClickRow(listView, consumptionRow("Appel"));
        confirm();
        waitForSync();
        assertFalse(shown(dish).contains("Appel"));
        String dishId;
        synchronized (server.state()) {
            // The dish exists once on the server, with its name, two portions and only the
            // potatoes left.
            assertEquals(1, account().combinedProducts.size());
            JSONObject stored = account().combinedProducts.values().iterator().next();
            dishId = Json.str(stored, "Id");
            assertEquals("Ovenschotel", Json.str(stored, "Name"));
            assertEquals(2, Json.integer(stored, "NumberOfPortions", 0));
            JSONArray items = stored.getJSONArray("Items");
            assertEquals(1, items.length());
            assertEquals("pu-aardappelen-gekookt-gram", Json.str(items.getJSONObject(0), "ProductUnitId"));
        }
        // Done saves and closes the dish screen; its result is not needed after this.
        dish.findViewById(R.id.mydish_done).performClick();

        // The dish can be found and eaten: one portion is half of its ingredients.
        Intent intent = new Intent(context(), ProductSearchActivity.class);
        // The period extra decides which period the eaten dish goes into, asserted as 3 below.
        intent.putExtra(ProductSearchActivity.EXTRA_PERIOD, 3);
        ProductSearchActivity search = start(ProductSearchActivity.class, intent);
        EditText field = search.findViewById(R.id.productsearch_searchfield);
        field.setText("oven");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Dishes show in the search as CombinedProduct items.
        clickRow(list(search, R.id.productsearch_listview), item -> item instanceof CombinedProduct
                && "Ovenschotel".equals(((CombinedProduct) item).getName()));
        CombinedProductConsumptionEditActivity eat = next(search, CombinedProductConsumptionEditActivity.class);
        waitUntil(() -> shown(eat).contains("Ovenschotel"));
        // Done with the screen's defaults: one consumption of the dish, stored with amount 100.
        eat.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(eat::isFinishing);
        synchronized (server.state()) {
            assertEquals(1, account().consumptions.size());
            JSONObject eaten = account().consumptions.values().iterator().next();
            assertEquals(100, Json.dbl(eaten, "Amount", 0), 0.001);
            assertEquals(3, Json.integer(eaten, "Period", 0));
        }
    }

    // ***** 5. My own products *****

    private void seedOwnProduct(String id, String name, double energie) throws Exception {
        synchronized (server.state()) {
            // Two units: gram at 1 gram per unit and portie at 100 grams per unit.
            JSONObject o = new JSONObject().put("Id", id).put("ProductName", name)
                    .put("ProductGroupId", "pg-overig").put("BaseProductId", JSONObject.NULL).put("IsShareable", false)
                    .put("Energie", energie).put("Vet", 1).put("VerzadigdVet", 0.5).put("Koolhydraten", 10)
                    .put("Eiwit", 2).put("Vezels", 1).put("Zout", 0.1)
                    .put("Units", new JSONArray()
                            .put(new JSONObject().put("Id", id + "-gram").put("UnitId", "u-gram").put("UnitName", "gram").put("GramsPerUnit", 1))
                            .put(new JSONObject().put("Id", id + "-portie").put("UnitId", "u-portie").put("UnitName", "portie").put("GramsPerUnit", 100)));
            account().ownProducts.put(id, o);
        }
    }

    private static String value(Activity activity, int nutrientInputId) {
        return ((EditText) activity.findViewById(nutrientInputId).findViewById(R.id.nutrient_value)).getText().toString();
    }

    private static void enter(Activity activity, int nutrientInputId, String text) {
        ((EditText) activity.findViewById(nutrientInputId).findViewById(R.id.nutrient_value)).setText(text);
    }

    @Test
    public void ownProductsAreListedOpenedAndDeleted() throws Exception {
        seedOwnProduct("own-granola", "Granola van oma", 450);
        seedOwnProduct("own-soep", "Erwtensoep van de buren", 90);
        // Variants of a product are listed too, every one of them.
        seedOwnProduct("own-pap", "Pap met kaneel", 80);
        seedOwnProduct("own-pap-room", "Pap met room", 120);
        synchronized (server.state()) {
            // Both seeded variants point at the same base product.
            account().ownProducts.get("own-pap").put("BaseProductId", "bp-pap");
            account().ownProducts.get("own-pap-room").put("BaseProductId", "bp-pap");
        }

        MyProductsActivity products = start(MyProductsActivity.class, new Intent());
        ListView listView = list(products, R.id.myproducts_listview);
        waitUntil(() -> shown(products).contains("Granola van oma") && shown(products).contains("Erwtensoep van de buren")
                && shown(products).contains("Pap met kaneel") && shown(products).contains("Pap met room"));

        clickRow(listView, productRow("Granola van oma"));
        MyProductActivity product = next(products, MyProductActivity.class);
        // The group name shows once the product's group has loaded.
        waitUntil(() -> shown(product).contains("Overige producten"));
        assertEquals("Granola van oma", ((EditText) product.findViewById(R.id.myproduct_productname)).getText().toString());
        // The energy field shows the seeded 450 without decimals.
        assertEquals("450", value(product, R.id.myproduct_energy));

        longClickRow(listView, productRow("Erwtensoep van de buren"));
        confirm();
        waitForSync();
        // Only the long-pressed product is deleted on the server.
        synchronized (server.state()) {
            assertFalse(account().ownProducts.containsKey("own-soep"));
            assertTrue(account().ownProducts.containsKey("own-granola"));
        }
        assertFalse(shown(products).contains("Erwtensoep"));
    }

    // ***** 6. Scan a barcode *****

    /** The right button starts the scanner; the scan's result stands in for the camera. */
    private void scan(MyProductsActivity products, String contents) {
        rightButton(products);
        // The right button asks for ScannerActivity. The test takes that intent and answers it
        // with RESULT_OK and a scan result, as the scanner would.
        Intent scanIntent = shadowOf(products).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanIntent.getComponent().getClassName());
        Intent result = new Intent()
                .putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13");
        shadowOf(products).receiveResult(scanIntent, Activity.RESULT_OK, result);
    }

    @Test
    public void aScannedBarcodeBecomesAFavoriteOrLeadsToANewProduct() throws Exception {
        account();
        MyProductsActivity products = start(MyProductsActivity.class, new Intent());

        // A known barcode: the brand product is saved as a favourite.
        scan(products, "8710001000016");
        // A scan leads to AddFavoriteActivity whether or not the barcode is known.
        AddFavoriteActivity add = next(products, AddFavoriteActivity.class);
        // The confirm button shows once the barcode lookup has found a product.
        waitUntil(() -> add.findViewById(R.id.addfavorite_confirm).getVisibility() == View.VISIBLE);
        assertTrue(shown(add), shown(add).contains("Halfvolle melk"));
        add.findViewById(R.id.addfavorite_confirm).performClick();
        next(add, MyFavoritesActivity.class);
        synchronized (server.state()) {
            // The favourite refers to the brand product, not to a product unit.
            assertEquals(1, account().favorites.size());
            assertEquals("br-halfvolle-melk", Json.str(account().favorites.values().iterator().next(), "BrandProductId"));
        }

        // An unknown barcode: continue to the product groups and make the product in one of them.
        scan(products, "8719999999999");
        AddFavoriteActivity unknown = next(products, AddFavoriteActivity.class);
        // An unknown barcode shows continue and hides confirm with GONE.
        waitUntil(() -> unknown.findViewById(R.id.addfavorite_continue).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.addfavorite_confirm).getVisibility());
        unknown.findViewById(R.id.addfavorite_continue).performClick();
        ProductGroupsActivity groups = next(unknown, ProductGroupsActivity.class);
        waitUntil(() -> shown(groups).contains("Kaas"));
        clickRow(list(groups, R.id.productgroups_listview), item -> item instanceof MyDiaryTextRow && "Kaas".equals(((MyDiaryTextRow) item).text));
        MyProductActivity product = next(groups, MyProductActivity.class);
        // A slice unit is offered once the cheese group's units have loaded.
        waitUntil(() -> shown(product).contains("plak"));
        assertEquals("Kaas", ((TextView) product.findViewById(R.id.myproduct_productgroup)).getText().toString());
    }

    // ***** 7. Create or edit an own product *****

    @Test
    public void anOwnProductIsCreatedEditedAndFound() throws Exception {
        account();
        MyProductsActivity products = start(MyProductsActivity.class, new Intent());
        // The products screen stays in the background, so it can be refreshed later to open the
        // new product.
        ProductGroupsActivity groups = start(ProductGroupsActivity.class, new Intent());
        waitUntil(() -> shown(groups).contains("Kaas"));
        clickRow(list(groups, R.id.productgroups_listview), item -> item instanceof MyDiaryTextRow && "Kaas".equals(((MyDiaryTextRow) item).text));
        MyProductActivity product = next(groups, MyProductActivity.class);
        waitUntil(() -> shown(product).contains("plak"));

        ((EditText) product.findViewById(R.id.myproduct_productname)).setText("Boerenkaas met komijn");
        enter(product, R.id.myproduct_energy, "380");
        enter(product, R.id.myproduct_fat, "31");
        enter(product, R.id.myproduct_saturatedfat, "20");
        enter(product, R.id.myproduct_carbohydrates, "0");
        enter(product, R.id.myproduct_protein, "25");
        enter(product, R.id.myproduct_fibers, "0");
        // A decimal comma is accepted: "2,1" is stored as 2.1.
        enter(product, R.id.myproduct_salt, "2,1");
        enter(product, R.id.myproduct_calcium, "750");
        // Ticks the slice unit in the units table.
        unitBox(product, "u-plak").performClick();
        product.findViewById(R.id.myproduct_done).performClick();
        // Done finishes the screen at once; the save reaches the server through the sync.
        assertTrue(product.isFinishing());
        waitForSync();
        String id;
        synchronized (server.state()) {
            assertEquals(1, account().ownProducts.size());
            JSONObject saved = account().ownProducts.values().iterator().next();
            id = Json.str(saved, "Id");
            assertEquals("Boerenkaas met komijn", Json.str(saved, "ProductName"));
            assertEquals("pg-kaas", Json.str(saved, "ProductGroupId"));
            assertEquals(2.1, Json.dbl(saved, "Zout", 0), 0.001);
            assertEquals(750, Json.dbl(saved, "Calcium", 0), 0.001);
            // Two units are stored; unticking the slice below leaves one.
            assertEquals(2, saved.getJSONArray("Units").length());
        }

        // The product search lists it once beside the server's hits.
        ProductSearchActivity search = start(ProductSearchActivity.class, new Intent());
        EditText field = search.findViewById(R.id.productsearch_searchfield);
        field.setText("kaas");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = list(search, R.id.productsearch_listview);
        // The server's own cheese hit shows that the server results have arrived before the rows
        // are counted.
        waitUntil(() -> position(results, item -> item instanceof SearchResultItem
                && "Kaas Goudse 48+".equals(((SearchResultItem) item).productName)) >= 0);
        int rows = 0;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Rows whose texts start with the name are counted, so a local copy and a server copy
            // of the same product would count twice.
            rows += texts(results.getAdapter().getView(i, null, results)).startsWith("Boerenkaas met komijn\n") ? 1 : 0;
        }
        assertEquals(1, rows);

        // Edit it from the list of own products: other energy, no slices.
        products.onRefresh();
        clickRow(list(products, R.id.myproducts_listview), productRow("Boerenkaas met komijn"));
        MyProductActivity edit = next(products, MyProductActivity.class);
        // Both the loaded energy and the built units table are needed before anything is edited.
        waitUntil(() -> "380".equals(value(edit, R.id.myproduct_energy)) && unitBox(edit, "u-plak") != null);
        assertTrue(unitBox(edit, "u-plak").isChecked());
        enter(edit, R.id.myproduct_energy, "395");
        unitBox(edit, "u-plak").performClick();
        edit.findViewById(R.id.myproduct_done).performClick();
        waitForSync();
        synchronized (server.state()) {
            JSONObject saved = account().ownProducts.get(id);
            assertEquals(395, Json.dbl(saved, "Energie", 0), 0.001);
            assertEquals(1, saved.getJSONArray("Units").length());
        }
    }

    private static CheckedTextView unitBox(Activity activity, String unitId) {
        TableLayout table = activity.findViewById(R.id.myproduct_unitstable);
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each unit's checkbox is tagged with its ProductGroupUnit. If no row has the unit the
            // result is null, which the wait above relies on.
            CheckedTextView box = table.getChildAt(i).findViewById(R.id.tablerow_myproduct_unit_checkbox);
            if (unitId.equals(((ProductGroupUnit) box.getTag()).unitID)) {
                return box;
            }
        }
        return null;
    }

    // ***** 8. Snack periods *****

    @Test
    public void multipleSnackPeriodsAreSavedAndOffered() throws Exception {
        account();
        MyDishesActivity dishes = start(MyDishesActivity.class, new Intent());
        // Settings screens open from the side menu of any menu screen, here the dishes list.
        SnackPeriodSettingActivity setting = openFromMenu(dishes, R.string.menuitem_settings_snackperiods, SnackPeriodSettingActivity.class);
        CheckBoxView box = setting.findViewById(R.id.snackPeriodSetting);
        // Waits for the account's settings to load so the box shows the server's value before it
        // is changed.
        waitUntil(() -> MyApplication.getApplication().getClient().account() != null);
        assertFalse(box.isChecked());
        box.setChecked(true);
        setting.findViewById(R.id.btn_save).performClick();
        // The saved dialog shows once the save has been answered, so the server's flag can be
        // checked right after.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        synchronized (server.state()) {
            assertTrue(account().useMultipleSnackPeriods);
        }

        PeriodSelectorActivity periods = start(PeriodSelectorActivity.class, new Intent());
        ListView listView = list(periods, R.id.periodselector_listview);
        waitUntil(() -> listView.getAdapter() != null);
        // Six periods with the setting on, in id order 1, 5, 2, 6, 3, 7, each named by
        // PeriodHelper.
        assertEquals(6, listView.getAdapter().getCount());
        int[] expected = {1, 5, 2, 6, 3, 7};
        for (int i = 0; i < expected.length; i++) {
            TextView name = listView.getAdapter().getView(i, null, listView).findViewById(R.id.listselector_item_textview);
            assertEquals(PeriodHelper.getPeriodName(periods, expected[i]), name.getText().toString());
        }
    }

    // ***** Rules *****

    /** The EAN handed to AddFavoriteActivity for a scan of the given contents. */
    private String eanOfScan(MyProductsActivity products, String contents) {
        // The scanner's result is handed back and the next started intent is read without starting
        // it.
        scan(products, contents);
        Intent intent = shadowOf(products).getNextStartedActivity();
        assertEquals(AddFavoriteActivity.class.getName(), intent.getComponent().getClassName());
        // A scan always asks AddFavoriteActivity to offer a new product when the barcode is not
        // found.
        assertTrue(intent.getBooleanExtra(AddFavoriteActivity.EXTRA_SHOULD_ADD_PRODUCT_IF_NOT_FOUND, false));
        return intent.getStringExtra(AddFavoriteActivity.EXTRA_EAN);
    }

    @Test
    public void scansOf24Or32CharactersAreCutToTheEan() {
        account();
        MyProductsActivity products = start(MyProductsActivity.class, new Intent());
        // A 13-digit and an 8-digit scan pass unchanged.
        assertEquals("8710001000016", eanOfScan(products, "8710001000016"));
        assertEquals("12345678", eanOfScan(products, "12345678"));
        // 24 characters, "(01" + 13 digits + 8, and 32 characters, "(01" + 13 + 16, are both cut
        // to the 13 digits after "(01".
        assertEquals("8710001000016", eanOfScan(products, "(01" + "8710001000016" + "12345678"));
        assertEquals("8710001000016", eanOfScan(products, "(01" + "8710001000016" + "1234567812345678"));
        // 23 characters, "(01" + 13 + 7, match neither length and pass whole.
        assertEquals("(0187100010000161234567", eanOfScan(products, "(0187100010000161234567"));
    }

    /** Waits for the reply to a request the test makes itself. */
    private ServerResponse request(Consumer<IResponseHandler> call) {
        // A one-element array lets the anonymous handler store the reply where the waiting code
        // can read it.
        ServerResponse[] reply = new ServerResponse[1];
        call.accept(new IResponseHandler() {
            @Override
            public Boolean responseReceived(ServerResponse response) {
                reply[0] = response;
                return true;
            }

            @Override
            public Boolean showProgressDialog() {
                // The test's own requests show no progress dialog.
                return false;
            }
        });
        // The main looper is run until the reply has arrived.
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void deletesAndChangesAreSyncedAndTheirFlagsCleared() throws Exception {
        seedDailyConsumption("dc-melk", 1, 1, "pu-melk-glas");
        seedOwnProduct("own-granola", "Granola van oma", 450);
        seedOwnProduct("own-soep", "Erwtensoep van de buren", 90);
        seedDish("dish-stamppot", "Stamppot", 2, "item-1", 400, "pu-aardappelen-gekookt-gram");
        seedDish("dish-salade", "Salade", 1, "item-2", 1, "pu-appel-stuk");
        // Sets up the client and data store without starting a screen.
        MyApplication.getApplication().initialize(context());
        ServiceClient client = MyApplication.getApplication().getClient();
        DataStore store = MyApplication.getApplication().getDataStore();
        // Fills the local store from the server so that there are records to mark.
        request(client::getDailyConsumptions);
        request(client::getOwnProducts);
        request(client::getCombinedProducts);
        assertEquals(2, store.ownProducts().size());

        // Another device already deleted the soup.
        synchronized (server.state()) {
            // The server no longer has the soup while the local record still does; its delete must
            // still succeed and remove the local record.
            account().ownProducts.remove("own-soep");
        }
        store.markOwnProductDeleted("own-soep");
        store.markOwnProductDeleted("own-granola");
        store.markDailyConsumptionDeleted("dc-melk");
        store.markCombinedProductDeleted("dish-stamppot");
        CombinedProduct salade = store.combinedProduct("dish-salade");
        salade.setName("Fruitsalade");
        salade.setNeedsToBeSynced(true);
        // The rename is saved through the dao with the sync flag set, so the next run sends it.
        store.getSession().getCombinedProductDao().update(salade);
        // The marked records are no longer listed, while they wait for the sync.
        assertTrue(store.ownProducts().isEmpty());
        assertTrue(store.dailyConsumptions().isEmpty());
        assertEquals(1, store.combinedProducts().size());

        // A run sends what was dirty when it started; what was marked later goes with the next
        // run, which the app starts on its next request. Here the test starts it.
        waitUntil(() -> !client.hasItemsToSync() || (client.triggerSync() && false));
        synchronized (server.state()) {
            assertTrue(account().ownProducts.isEmpty());
            assertTrue(account().dailyConsumptions.isEmpty());
            assertEquals(1, account().combinedProducts.size());
            assertEquals("Fruitsalade", Json.str(account().combinedProducts.get("dish-salade"), "Name"));
        }
        // The confirmed deletes removed the local records; the saved dish has its flag cleared.
        assertNull(store.ownProduct("own-soep"));
        assertNull(store.ownProduct("own-granola"));
        assertNull(store.dailyConsumption("dc-melk"));
        assertNull(store.combinedProduct("dish-stamppot"));
        // The renamed dish stays, with its sync flag cleared.
        assertFalse(store.combinedProduct("dish-salade").getNeedsToBeSynced());
        assertTrue(client.getItemsThatNeedToBeSynced().isEmpty());
    }
}
