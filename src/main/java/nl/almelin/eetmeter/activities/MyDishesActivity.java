/*
 * Lists the user's dishes from the local data store, sorted by name, and opens MyDishActivity to
 * edit a dish or create a new one. reload rebuilds the rows and creates a fresh
 * SortableProductAdapter. It runs at creation, when a dish screen returns RESULT_OK, and when a
 * CombinedProductList response arrives after a refresh. The Edit button toggles the adapter's edit
 * mode, in which a tap shows the same delete confirmation as a long press. Confirming a delete
 * tells the store the dish is deleted and removes only that row from the adapter, without a full
 * reload.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.SortableProductAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dataobjects.IProduct;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.FooterRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.ProductRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.TextRow;

/** Shows overview of dishes created by the user. */
public class MyDishesActivity extends MenuActivity implements IResponseHandler {

    private List<BaseTableRow>        mRows = new ArrayList<>();
    private ListView                  mListView = null;
    private SwipeRefreshLayout        mSwipeRefresh;
    /**
     * Replaced on every reload; the edit-mode methods rely on reload having run, which onCreate
     * ensures.
     */
    private SortableProductAdapter    mProductAdapter = null;
    private Button                    mEditButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mydishes);

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        // responseReceived turns the refresh indicator off again.
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        mListView = findViewById(R.id.mydishes_listview);
        mListView.setOnItemClickListener(mListViewItemClicked);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(mListViewItemClickedLong);

        mEditButton = findViewById(R.id.edit);
        mEditButton.setOnClickListener(mEditClicked);

        reload();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // When no sync is started, falls back to fetching the dish list; the CombinedProductList
        // response then re-renders.
        if (!client().triggerSync(this)) {
            client().getCombinedProducts(this);
        }
    }

    /** User returns from other Activities, mark My dishes as the selected menu item. */
    @Override
    protected void onResume() {
        mSettingsCollapsed = false;

        super.onResume();

        if (dataStore() == null)
            finish();

        setSelectedMenuItem(MenuItemType.SettingsMyDishes);
    }

    /** Reload the data when a dish has been changed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyDishActivity returns RESULT_OK only when it saved the dish, so a visit that changed
        // nothing skips the reload.
        if (resultCode == RESULT_OK)
            reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Mijn gerechten");
    }

    /** User taps the Edit button: toggle the edit mode and update the button. */
    private final View.OnClickListener mEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the adapter's mode first, then labels the button for the new mode.
            setEditMode(!isInEditMode());
            updateEditButtonText(isInEditMode());
        }
    };

    public void setEditMode(boolean inEditMode) {
        mProductAdapter.setEditMode(inEditMode);
        // Redraws the rows so they pick up the new mode.
        mProductAdapter.notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return mProductAdapter.isInEditMode();
    }

    /** Update the edit button text (Delete / Done). */
    private void updateEditButtonText(boolean newEditMode) {
        mEditButton.setText(newEditMode ? R.string.bottom_bar_done : R.string.bottom_bar_delete);
    }

    /** User taps a product in the list and is navigated to the My Dish page, or is asked to delete it in edit mode. */
    private final AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

            try {

                BaseTableRow unknownItem = mRows.get(position);

                if (ProductRow.class.isInstance(unknownItem)) {
                    IProduct item = ((ProductRow) unknownItem).product;
                    if (CombinedProduct.class.isInstance(item)) {

                        // The row's own edit flag decides the action: in edit mode a tap reuses
                        // the long-press handler instead of opening the dish.
                        if (unknownItem.isInEditMode()) {
                            mListViewItemClickedLong.onItemLongClick(parent, view, position, id);
                        } else {

                            Intent intent = new Intent(MyDishesActivity.this, MyDishActivity.class);
                            // The id extra makes MyDishActivity load this dish; on return only the
                            // result code is checked, not the request code 0.
                            intent.putExtra(MyDishActivity.EXTRA_ID, item.getEntityId());

                            startActivityForResult(intent, 0);
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the screen closes if the data store is gone; otherwise it re-renders.
                if (dataStore() == null)
                    finish();
                else
                    reload();
            }
        }
    };

    /** Opens the My Dish page to create a new dish. */
    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();

        Intent myDishIntent = new Intent(this, MyDishActivity.class);
        // Without an id extra, MyDishActivity starts a new dish.
        startActivityForResult(myDishIntent, 0);
    }


    @Override
    public Boolean responseReceived(ServerResponse response) {

        // Every response stops the pull-to-refresh indicator, whatever its type.
        mSwipeRefresh.setRefreshing(false);

        switch (response.responseType) {
            case CombinedProductList:
                reload();
                return true;
        }
        return false;
    }

    @Override
    public Boolean showProgressDialog() {
        return false;
    }

    /** Renders the My dishes list. */
    private void reload() {

        // Clears the list in place; the click handlers read mRows by position to find the tapped
        // row.
        mRows.clear();

        mRows.add(new SpacerTableRow(R.color.White));

        List<CombinedProduct> combinedProducts = dataStore().combinedProducts();
        // Dishes without a name sort first, then the rest by name ignoring case, e.g. null,
        // "appel", "Brood".
        Collections.sort(combinedProducts, new Comparator<CombinedProduct>() {

            @Override
            public int compare(CombinedProduct lhs, CombinedProduct rhs) {

                if (lhs.getName()==null && rhs.getName()==null) return 0;
                if (lhs.getName()==null) return -1;
                if (rhs.getName()==null) return 1;
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        mRows.add(new HeaderTableRow(R.string.HeaderMyDishes));
        Boolean productAdded = false;
        Boolean ownProductsAdded = false;
        for (CombinedProduct product : combinedProducts) {
            mRows.add(new ProductRow(product, true));
            if (product.isCustom())
                ownProductsAdded = true;
            productAdded = true;
        }

        // i.e. non-general products are included
        if (ownProductsAdded) {
            mRows.add(new SpacerTableRow(R.color.White));
            mRows.add(new FooterRow(getResources().getString(R.string.OwnDishesNotGuaranteed), true));
            mRows.add(new SpacerTableRow(R.color.White));
        } else if (!productAdded) {
            mRows.add(new TextRow(getResources().getString(R.string.AboutMyDishText1)));
            mRows.add(new TextRow(getResources().getString(R.string.AddMyDishHint)));
            mRows.add(new TextRow(getResources().getString(R.string.AboutMyDishText2)));
            mRows.add(new SpacerTableRow(R.color.White));
        }

        // A new adapter on every reload, so edit mode is read from this new instance afterwards.
        mProductAdapter = new SortableProductAdapter(this, mRows);

        // Create an adapter and put it in the ListView
        mListView.setAdapter(mProductAdapter);
    }

    /** When deleting a product from the list. */
    private final AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {

            final BaseTableRow unknownItem = mRows.get(position);
            if (ProductRow.class.isInstance(unknownItem)) {
                IProduct item = ((ProductRow) unknownItem).product;
                if (CombinedProduct.class.isInstance(item)) {

                    CombinedProduct combinedProduct = (CombinedProduct) item;

                    AlertDialog dialog = new AlertDialog.Builder(MyDishesActivity.this).create();
                    dialog.setMessage(String.format(getString(R.string.deleteConfirmation), item.getProductName()));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes the dish id to the store, then removes only this row
                                    // from the adapter instead of rebuilding the list.
                                    dataStore().markCombinedProductDeleted(combinedProduct.getCombinedProductID());
                                    mProductAdapter.remove(unknownItem);
                                    dialog.dismiss();
                                }
                            });

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.setCancelable(true);
                    dialog.show();
                    // Consuming the long press keeps the tap handler from also firing; rows that
                    // are not dishes return false.
                    return true;
                }
            }
            return false;
        }
    };
}
