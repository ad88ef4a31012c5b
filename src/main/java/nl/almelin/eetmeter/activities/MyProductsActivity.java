/*
 * Lists the user's own products from the local data store and lets the user open one, delete one
 * after a confirmation dialog, or add one by scanning a barcode. onCreate wires the list, the edit
 * button and swipe refresh, then builds rows at once with loadOwnProducts. onStart calls
 * onRefresh, which starts a sync or requests the product list, and responseReceived rebuilds the
 * rows when an OwnProductList response arrives. The rows live in mRows, which the click handlers
 * index by list position and which each new SortableProductAdapter is built from. A scan opens
 * AddFavoriteActivity, and an OK result from that screen leads back to a reload.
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

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.SortableProductAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dataobjects.IProduct;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.ProductRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.TextRow;
import nl.almelin.eetmeter.scanner.ScannerActivity;

public class MyProductsActivity extends MenuActivity implements IResponseHandler {

    /**
     * Used for AddFavoriteActivity; its RESULT_OK is not caught by the scanner branch of
     * onActivityResult, so it ends in the generic reload.
     */
    private final int REQUEST_CODE_NEW_PRODUCT = 0;
    private ListView mListView = null;
    private Button mEditButton;
    private SortableProductAdapter mProductAdapter = null;
    /**
     * This one list is reused for the whole activity: loadOwnProducts clears and refills it, and
     * both click handlers read it by position, so it must line up with what the adapter shows.
     */
    private List<BaseTableRow> mRows = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myproducts);

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        mListView = findViewById(R.id.myproducts_listview);
        mListView.setOnItemClickListener(mListViewItemClicked);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(mListViewItemClickedLong);

        mEditButton = findViewById(R.id.edit);
        mEditButton.setOnClickListener(mEditClicked);

        // Rows come from local data straight away, before any server response.
        loadOwnProducts();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // When triggerSync returns false, the own-product list is requested instead, and
        // responseReceived reloads the rows when it arrives.
        if (!client().triggerSync(this)) {
            client().getOwnProducts(this);
        }
    }

    @Override
    protected void onResume() {
        // Show opened items
        mSettingsCollapsed = false;

        super.onResume();

        // There is no return after finish, so the menu item is still selected on a finishing
        // activity.
        if (dataStore() == null) {
            finish();
        }

        setSelectedMenuItem(MenuItemType.SettingsMyProducts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Barcode result from the scan started in onRightButtonClicked.
            if (requestCode == IntentIntegrator.REQUEST_CODE) {

                if (data != null) {

                    //process barcode scan
                    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanningResult != null && scanningResult.getContents() != null) {

                        String scanContent = scanningResult.getContents();

                        String ean = scanContent;
                        // Scans of exactly 24 or 32 characters are cut to the 13 characters at
                        // indexes 3 to 15, for example characters 4 through 16 of a 24-character
                        // code. Scans of any other length are passed on whole.
                        if ((scanContent.length() == 24) || (scanContent.length() == 32)) {
                            ean = scanContent.substring(3, 16);
                        }

                        Intent intent = new Intent(this, AddFavoriteActivity.class);
                        intent.putExtra("AddFavoriteActivity.ean", ean);
                        intent.putExtra("AddFavoriteActivity.shouldAddProductIfNotFound", true);
                        // The return skips the reload here; the reload runs when
                        // AddFavoriteActivity comes back OK under REQUEST_CODE_NEW_PRODUCT.
                        startActivityForResult(intent, REQUEST_CODE_NEW_PRODUCT);
                        return;

                    }

                }
            }
            // Reached on RESULT_OK for any other request, or for a scan result with no data or no
            // contents.
            loadOwnProducts();
        }
    }

    //<editor-fold desc="Event handlers">

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Mijn producten");
        // Refreshes every time the activity comes to the foreground, not only on first creation.
        onRefresh();
    }

    //</editor-fold>

    public void setEditMode(boolean mode) {
        // This acts on the current adapter only. loadOwnProducts replaces the adapter and builds
        // every ProductRow with edit mode false.
        mProductAdapter.setEditMode(mode);
        mProductAdapter.notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return mProductAdapter.isInEditMode();
    }

    private void updateEditButtonText(boolean editing) {
        if (editing)
            mEditButton.setText(R.string.bottom_bar_done);
        else
            mEditButton.setText(R.string.bottom_bar_delete);
    }

    //<editor-fold desc="Event handlers">

    private View.OnClickListener mEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The mode is toggled first and then read back, so the button label matches the
            // adapter's new state.
            setEditMode(!isInEditMode());
            updateEditButtonText(isInEditMode());
        }
    };

    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();

        // The right title-bar button starts a scan in ScannerActivity, and the result returns to
        // onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);

        // Only these three formats are offered to the scanner.
        Collection<String> barCodeFormats = new ArrayList<>();
        barCodeFormats.add("EAN_8");
        barCodeFormats.add("EAN_13");
        barCodeFormats.add("CODE_128");
        integrator.setDesiredBarcodeFormats(barCodeFormats);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(true);
        integrator.setCaptureActivity(ScannerActivity.class);
        integrator.addExtra("ScannerActivity.displayBottomBar", true);
        integrator.initiateScan();
    }

    private ListView.OnItemClickListener mListViewItemClicked = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If this fails, the data store may be gone: close the activity if so, otherwise
            // reload the entities with the loadOwnProducts() call
            try {
                // The position includes spacer, header and text rows; only a ProductRow holding an
                // OwnProduct reacts.
                BaseTableRow row = mRows.get(position);

                if (row instanceof ProductRow) {
                    IProduct product = ((ProductRow) row).product;
                    if (product instanceof OwnProduct) {
                        // In edit mode a tap opens the same delete confirmation as a long press.
                        if (row.isInEditMode()) {
                            mListViewItemClickedLong.onItemLongClick(parent, view, position, id);
                        } else {
                            Intent intent = new Intent(MyProductsActivity.this, MyProductActivity.class);
                            // The detail screen receives the product's entity id under the key
                            // "id".
                            intent.putExtra("id", product.getEntityId());
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure reloads the list; with no data store the activity is finished
                // instead.
                if (dataStore() == null) {
                    finish();
                    return;
                }
                loadOwnProducts();
            }
        }
    };

    private AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Unlike the tap handler, this has no try/catch, so a bad position throws out of the
            // listener.
            final BaseTableRow row = mRows.get(position);

            if (row instanceof ProductRow) {
                IProduct product = ((ProductRow) row).product;

                if (product instanceof OwnProduct) {
                    final OwnProduct ownProduct = (OwnProduct) product;
                    final AlertDialog alert = new AlertDialog.Builder(MyProductsActivity.this).create();
                    alert.setMessage(String.format(getString(R.string.deleteConfirmation), product.getProductName()));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The product is marked deleted in the store, a sync is
                                    // started, and then the row is removed from the adapter so the
                                    // list updates without a full reload.
                                    dataStore().markOwnProductDeleted(ownProduct.getProductID());
                                    client().triggerSync();
                                    mProductAdapter.remove(row);

                                    dialog.dismiss();
                                }
                            });

                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.setCancelable(true);
                    alert.show();
                    // Returning true consumes the long press. Non-product rows return false and
                    // leave the press unhandled.
                    return true;
                }
            }
            return false;
        }
    };
    //</editor-fold>

    //<editor-fold desc="Helper functions">

    private void loadOwnProducts() {
        // Rows are rebuilt from scratch each time, opening with a white spacer.
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));

        List<OwnProduct> ownProducts = dataStore().ownProducts();
        // Products with a null name sort first; the others sort by name, ignoring case. For
        // example, a null name, "apple" and "Banana" come out in that order.
        Collections.sort(ownProducts, new Comparator<OwnProduct>() {
            @Override
            public int compare(OwnProduct lhs, OwnProduct rhs) {
                if (lhs.getProductName() == null) {
                    return -1;
                } else if (rhs.getProductName() == null) {
                    return 1;
                }

                return lhs.getProductName().compareToIgnoreCase(rhs.getProductName());
            }
        });

        // Products without any variant
        boolean firstHeaderShown = false;
        // Every row starts out of edit mode.
        Boolean editMode = false;
        // First pass: only products with no base product id. The header is added once, just before
        // the first such product.
        for (OwnProduct p : ownProducts) {
            if (p.getBaseProductId() != null)
                continue;

            if (!firstHeaderShown) {
                mRows.add(new HeaderTableRow(R.string.HeaderMyProducts));
                firstHeaderShown = true;
            }

            mRows.add(new ProductRow(p, editMode));
        }

        // Product variants follow, with no header of their own
        boolean variantFound = false;
        // Second pass: products that have a base product id, appended after the first group in the
        // same sorted order.
        for (OwnProduct p : ownProducts) {
            if (p.getBaseProductId() == null)
                continue;

            mRows.add(new ProductRow(p, editMode));
            variantFound = true;
        }

        // With no products the rows are spacer, header, no-products text, spacer. With only
        // variants there is no header at all.
        if (!firstHeaderShown && !variantFound) {
            mRows.add(new HeaderTableRow(R.string.HeaderMyProducts));
            mRows.add(new TextRow(getResources().getString(R.string.NoOwnProducts)));
            mRows.add(new SpacerTableRow(R.color.White));
        } else {
            mRows.add(new SpacerTableRow(R.color.White));
        }

        // A new adapter is made on every load, replacing the previous one and its edit mode.
        mProductAdapter = new SortableProductAdapter(this, mRows);
        mListView.setAdapter(mProductAdapter);
    }

    //</editor-fold>

    //<editor-fold desc="IResponseHandler">

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // The refresh spinner stops on any response, handled or not.
        mSwipeRefresh.setRefreshing(false);

        // Get the type of response
        switch (response.responseType) {
            // Only the own-product list is handled; every other type returns false.
            case OwnProductList:
                // Load the product data
                loadOwnProducts();
                return true;
        }
        return false;
    }

    @Override
    public Boolean showProgressDialog() {
        // No progress dialog is requested for this screen's calls.
        return false;
    }


    //</editor-fold>
}
