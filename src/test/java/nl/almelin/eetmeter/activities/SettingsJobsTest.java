package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Predicate;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.consumptionedit.BaseProductConsumptionEditActivity;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.SearchResultItem;
import nl.almelin.eetmeter.listrows.FavoriteRow;
import standin.Account;
import standin.Json;
import standin.Portion;

/**
 * The settings jobs (menu Settings): daily consumptions, favourites, dishes, own products, the
 * barcode scan and the snack periods, each from the screen the menu opens, against the stand-in.
 */
public class SettingsJobsTest extends AppTestCase {

    private Account mAccount;

    private Account account() {
        if (mAccount == null) {
            mAccount = loggedInAccount("instellingen@voorbeeld.example");
        }
        return mAccount;
    }

    // ***** Helpers *****

    /** Seeds a daily consumption in the stand-in, as an earlier session would have left it. */
    private JSONObject seedDailyConsumption(String id, int period, double amount, String productUnitId) throws Exception {
        synchronized (server.state()) {
            Portion p = Portion.of(server.state(), account(), productUnitId, null, null, null);
            JSONObject o = new JSONObject()
                    .put("Id", id).put("Amount", amount).put("Period", period)
                    .put("ProductUnitId", productUnitId).put("BrandProductId", JSONObject.NULL)
                    .put("OwnProductUnitId", JSONObject.NULL).put("BaseProductSynonymId", JSONObject.NULL);
            p.putNames(o);
            account().dailyConsumptions.put(id, o);
            return o;
        }
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The position of the first adapter item that matches, or -1. */
    private static int position(ListView listView, Predicate<Object> match) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (match.test(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private void clickRow(ListView listView, Predicate<Object> match) {
        waitUntil(() -> position(listView, match) >= 0);
        int pos = position(listView, match);
        listView.performItemClick(null, pos, pos);
    }

    private void longClickRow(ListView listView, Predicate<Object> match) {
        waitUntil(() -> position(listView, match) >= 0);
        int pos = position(listView, match);
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, pos, pos);
    }

    /** Presses OK in the confirmation dialog that is showing. */
    private void confirm() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void rightButton(MenuActivity activity) {
        activity.mTitleBar.getRightButton().performClick();
    }

    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private void waitForSync() {
        waitUntil(() -> !MyApplication.getApplication().getClient().hasItemsToSync());
    }

    /** Searches in ProductSearchActivity and opens the result with that name. */
    private void searchAndOpen(ProductSearchActivity search, String query, String name) {
        EditText field = search.findViewById(R.id.productsearch_searchfield);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickRow(list(search, R.id.productsearch_listview),
                item -> item instanceof SearchResultItem && name.equals(((SearchResultItem) item).productName));
    }

    // ***** 1. Daily consumptions *****

    @Test
    public void dailyConsumptionsAreListedAddedEditedAndDeleted() throws Exception {
        seedDailyConsumption("dc-melk", 1, 1, "pu-melk-glas");

        DailyConsumptionActivity daily = start(DailyConsumptionActivity.class, new android.content.Intent());
        waitUntil(() -> shown(daily).contains("Melk halfvol"));

        // Add: the right button, a period, the search, the product, an amount.
        rightButton(daily);
        PeriodSelectorActivity periods = next(daily, PeriodSelectorActivity.class);
        ListView periodList = list(periods, R.id.periodselector_listview);
        waitUntil(() -> periodList.getAdapter() != null && periodList.getChildCount() > 1);
        periodList.performItemClick(periodList.getChildAt(1), 1, 1);
        ProductSearchActivity search = next(periods, ProductSearchActivity.class);
        searchAndOpen(search, "appel", "Appel");
        BaseProductConsumptionEditActivity edit = next(search, BaseProductConsumptionEditActivity.class);
        EditText amount = edit.findViewById(R.id.consumptionedit_amount);
        waitUntil(() -> edit.findViewById(R.id.consumptionedit_unitlist).getVisibility() == View.VISIBLE);
        amount.setText("2");
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        assertTrue(edit.isFinishing());
        returnResult(edit, search, edit.getIntent());
        returnResult(search, periods, search.getIntent());
        returnResult(periods, daily, periods.getIntent());
        waitForSync();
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
                item -> item instanceof nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow
                        && "dc-melk".equals(((nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow) item).consumptionId));
        BaseProductConsumptionEditActivity edit2 = next(daily, BaseProductConsumptionEditActivity.class);
        EditText amount2 = edit2.findViewById(R.id.consumptionedit_amount);
        waitUntil(() -> "1".equals(amount2.getText().toString()));
        amount2.setText("3");
        edit2.findViewById(R.id.consumptionedit_donebutton).performClick();
        returnResult(edit2, daily, edit2.getIntent());
        waitForSync();
        synchronized (server.state()) {
            assertEquals(3, Json.dbl(account().dailyConsumptions.get("dc-melk"), "Amount", 0), 0.001);
        }

        // Delete: long press, OK.
        longClickRow(list(daily, R.id.dailyconsumption_listview),
                item -> item instanceof nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow
                        && "dc-melk".equals(((nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow) item).consumptionId));
        confirm();
        waitForSync();
        synchronized (server.state()) {
            assertFalse(account().dailyConsumptions.containsKey("dc-melk"));
        }
        assertFalse(shown(daily).contains("Melk halfvol"));
    }

    // ***** 2. Favourites *****

    private JSONObject seedFavorite(String id, double amount, String productUnitId, String brandProductId) throws Exception {
        synchronized (server.state()) {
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

    private static Predicate<Object> favoriteRow(String id) {
        return item -> item instanceof FavoriteRow && id.equals(((FavoriteRow) item).favorite.entityId);
    }

    @Test
    public void favoritesAreListedEditedDeletedAndExplained() throws Exception {
        seedFavorite("fav-kaas", 2, "pu-kaas-plak", null);
        seedFavorite("fav-melk", 1, null, "br-halfvolle-melk");

        MyFavoritesActivity favorites = start(MyFavoritesActivity.class, new android.content.Intent());
        ListView listView = list(favorites, R.id.myfavorites_listview);
        waitUntil(() -> shown(favorites).contains("Kaas Goudse 48+") && shown(favorites).contains("Halfvolle melk"));

        // Edit the cheese: another amount and the unit gram.
        clickRow(listView, favoriteRow("fav-kaas"));
        BaseProductConsumptionEditActivity edit = next(favorites, BaseProductConsumptionEditActivity.class);
        EditText amount = edit.findViewById(R.id.consumptionedit_amount);
        waitUntil(() -> "2".equals(amount.getText().toString()));
        amount.setText("150");
        TableLayout units = edit.findViewById(R.id.consumptionedit_unitlist);
        View gramRow = null;
        for (int i = 0; i < units.getChildCount(); i++) {
            if ("pu-kaas-gram".equals(((IProductUnit) units.getChildAt(i).getTag()).getEntityId())) {
                gramRow = units.getChildAt(i);
            }
        }
        gramRow.performClick();
        edit.findViewById(R.id.consumptionedit_donebutton).performClick();
        waitUntil(edit::isFinishing);
        synchronized (server.state()) {
            JSONObject saved = account().favorites.get("fav-kaas");
            assertEquals(150, Json.dbl(saved, "Amount", 0), 0.001);
            assertEquals("pu-kaas-gram", Json.str(saved, "ProductUnitId"));
        }
        returnResult(edit, favorites, edit.getIntent());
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
        next(favorites, nl.almelin.eetmeter.activities.about.AboutMyFavoritesActivity.class);
    }
}
