/*
 * Edits one user-defined dish. onCreate loads the dish from the local data store using the id
 * extra, or starts a new one-portion dish, and reload turns the name field, the portion field and
 * the server's per-item nutrient values into list rows. The values arrive asynchronously: onResume
 * requests them, and responseReceived caches them in mCombinedProductWithValues and re-renders.
 * Items are added or edited in other activities and deleted in the local store. finish saves the
 * dish through saveProduct when anything changed. saveProduct must run before any screen that
 * needs the dish id, because it assigns the id to a new dish.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.NutrientType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.activities.consumptionedit.ConsumptionEditBaseActivity;
import nl.almelin.eetmeter.adapters.MyDishAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dataobjects.CombinedProductItemWithValues;
import nl.almelin.eetmeter.dataobjects.CombinedProductWithValues;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.EditTextSmallWithDescriptionTableRow;
import nl.almelin.eetmeter.listrows.EditTextTableRow;
import nl.almelin.eetmeter.listrows.FooterRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow;
import nl.almelin.eetmeter.listrows.MyDiaryHeaderRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.TextRow;
import nl.almelin.eetmeter.views.TitleBarView;

/** Shows and allows editing of a custom dish (own product) */
public class MyDishActivity extends MenuActivity implements IResponseHandler {

    /**
     * Intent extra with the id of the dish to edit; without it the screen creates a new dish.
     */
    public static final String EXTRA_ID   = "id";

    /**
     * Used both for the product search and for editing an existing item, so returning from either
     * one marks the dish as changed.
     */
    private static final int REQUEST_CODE_ADD_PRODUCT = 0;
    private static final int REQUEST_CODE_SELECT_NUTRIENT = 1;

    private ArrayList<BaseTableRow> mRows = new ArrayList<>();
    private ListView                mListView;
    private EditTextTableRow        mMyDishNameRow;
    private EditTextSmallWithDescriptionTableRow mNumberOfPortionsRow;
    /**
     * Set when items were added, edited or removed; finish then saves even if the name and
     * portions did not change.
     */
    private Boolean                 mChangesHaveBeenMade = false;
    /**
     * Stays null for a new dish until saveProduct assigns a fresh id.
     */
    private String                  mId;
    private CombinedProduct         mProduct;
    /**
     * Server response with per-item nutrient values. It is null until the first
     * CombinedProductWithValues response arrives, and until then reload shows no item rows.
     */
    private CombinedProductWithValues mCombinedProductWithValues;

    /**
     * Nutrient shown for each item and in the total; reload reads it again from the user settings
     * on every call.
     */
    private NutrientType mCurrentNutrient = NutrientType.Energie;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Ensure the keyboard does not push the bottom bar up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_mydish);

        ((TitleBarView)findViewById(R.id.title_bar)).setLeftButtonVisibility(View.INVISIBLE);

        mId = getIntent().getStringExtra(EXTRA_ID);
        if (mId != null) {
            mProduct = dataStore().combinedProduct(mId);
        } else {
            mProduct = new CombinedProduct();
            // A new dish starts at one portion, the same minimum that getFilledInNumberOfPortions
            // enforces.
            mProduct.setNumberOfPortions(1);
        }

        mListView = (ListView)findViewById(R.id.mydish_listview);

        Button doneButton = (Button)findViewById(R.id.mydish_done);
        doneButton.setOnClickListener(mDoneButtonClicked);

        mListView.setOnItemClickListener(mListViewItemClicked);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(mListViewItemClickedLong);
        mListView.setItemsCanFocus(true);

        // The first render has only the name and portion sections; item rows appear once the
        // request made in onResume is answered.
        reload();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // When no sync is started, falls back to fetching the dish list directly; the response
        // re-renders through responseReceived.
        if (!client().triggerSync(this)) {
            client().getCombinedProducts(this);
        }
    }

    /**
     * Changes must be saved before closing this Activity in the following cases:
     * - The user has modified the products of this Dish
     * - The name for this Dish has a length > 0 and has changed
     * - The number of portions has been modified
     */
    @Override
    public void finish() {
        // Example: if no items changed, the name field still equals the stored name and the
        // portion field still parses to the stored count, nothing is saved. An emptied name field
        // on its own does not count as a change.
        if (mChangesHaveBeenMade || (mMyDishNameRow.getText() != null &&
                mMyDishNameRow.getText().length() > 0 && !mMyDishNameRow.getText().equals(mProduct.getName())) ||
                getFilledInNumberOfPortions() != mProduct.getNumberOfPortions()) {
            saveProduct(true);
            // Only a save returns RESULT_OK, and the dish list uses that result to decide whether
            // to reload.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Requests the aggregated nutrient values of the current dish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dataStore() == null)
            finish();
        // A new, never-saved dish has no id yet, so there are no values to request.
        if (mProduct != null && mProduct.getCombinedProductID() != null) {
            client().getCombinedProductWithValues(mProduct.getCombinedProductID(), this);
        }


    }

    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();
        // Saving first gives a new dish its id, so the search screen receives a non-null
        // combinedProductId to add products to.
        saveProduct(false);
        // set the combined product id, so the found products can be added to this dish
        Intent intentSearch = new Intent(this, ProductSearchActivity.class);
        intentSearch.putExtra("combinedProductId", mId);
        intentSearch.putExtra("type", 2);
        startActivityForResult(intentSearch, REQUEST_CODE_ADD_PRODUCT);
    }

    /**
     * Update screen with any new products that were added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning request re-renders, so a nutrient chosen in the picker shows up because
        // reload reads the setting again. Only the item-related request code marks the dish as
        // changed.
        if (requestCode == REQUEST_CODE_ADD_PRODUCT)   // response received after adding a product?
            mChangesHaveBeenMade = true;
        reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Mijn gerechten");
    }

    /** Renders the My dish screen. */
    private void reload() {

        try {
            try {
                // The setting holds the enum ordinal as text; a missing, non-numeric or
                // out-of-range value falls back to Energie.
                mCurrentNutrient = NutrientType.values()[ Integer.parseInt(UserSettings.getSetting(UserSettings.Setting.NutrientType))];
            } catch (Exception e) {
                mCurrentNutrient = NutrientType.Energie;
            }
            // A fresh row list on every call; the name and portion rows are reused objects, so
            // text typed into them is kept.
            mRows = new ArrayList<>();

            mRows.add(new SpacerTableRow(R.color.White));

            mRows.add(new HeaderTableRow(R.string.HeaderMyDish));

            // Created only once with the stored name, so unsaved text typed into it survives every
            // re-render.
            if (mMyDishNameRow == null) {
                mMyDishNameRow = new EditTextTableRow(mProduct.getName(), getString(R.string.myDish));
            }
            mRows.add(mMyDishNameRow);

            int processedItems = 0;
            Double validConsumptionValuesSum = 0d;
            Boolean ownProductsFound = false;
            if (mCombinedProductWithValues != null) {
                for (final CombinedProductItemWithValues combinedProductItem : mCombinedProductWithValues.getCombinedProductItems()) {
                    Double consumptionValue = 0d;

                    final String productName = combinedProductItem.getProductName();
                    final String unitName = combinedProductItem.getUnitName();
                    String preparationMethodName = combinedProductItem.getPreparationMethodName();

                    String brandName = combinedProductItem.getBrandName();

                    // Picks the value of the selected nutrient; any other enum value leaves the
                    // value at 0.
                    switch (mCurrentNutrient) {
                        case Energie:
                            consumptionValue = combinedProductItem.getEnergie();
                            break;
                        case Eiwit:
                            consumptionValue = combinedProductItem.getEiwit();
                            break;
                        case Vet:
                            consumptionValue = combinedProductItem.getVet();
                            break;
                        case VerzadigdVet:
                            consumptionValue = combinedProductItem.getVerzadigdVet();
                            break;
                        case Koolhydraten:
                            consumptionValue = combinedProductItem.getKoolhydraten();
                            break;
                        case Zout:
                            consumptionValue = combinedProductItem.getZout();
                            break;
                        case Vezels:
                            consumptionValue = combinedProductItem.getVezels();
                            break;
                        default:
                            break;
                    }
                    // Added before the empty-name check below, so the total also includes items
                    // that get no row of their own.
                    validConsumptionValuesSum = validConsumptionValuesSum + consumptionValue;
                    // The amount shows at most one decimal and drops a zero fraction, e.g. 2.5
                    // gives "2.5" and 3.0 gives "3". The nutrient value below always shows one
                    // decimal, e.g. 3 gives "3.0".
                    String amount = new DecimalFormat("#.#").format(combinedProductItem.getAmount());

                    final DecimalFormat df = new DecimalFormat("0.0");

                    // An item with an own-product unit counts as a user product; this is recorded
                    // even when the row is skipped below.
                    Boolean ownProduct = (combinedProductItem.getOwnProductUnitID() != null);
                    if (ownProduct)
                        ownProductsFound = true;

                    // Unless ServiceClient marks the method hidden, it is appended to the brand,
                    // e.g. "Brand - Method"; without a brand it replaces the brand.
                    if (preparationMethodName != null && !ServiceClient.isHiddenPreparationMethod(preparationMethodName)) {
                        if (!TextUtils.isEmpty(brandName))
                            brandName = String.format("%s - %s", brandName, preparationMethodName);
                        else
                            brandName = preparationMethodName;
                    }

                    // Items without a product name get no row and do not count as processed.
                    if (productName==null || productName.equals("")) {
                        continue;
                    }

                    MyDiaryConsumptionRow consumptionRow = new MyDiaryConsumptionRow(productName,
                            brandName,
                            amount + " " + unitName,
                            df.format(consumptionValue),
                            combinedProductItem.getCombinedProductItemID(),
                            ownProduct);
                    mRows.add(consumptionRow);
                    // Counts only the rows that are shown; a count of zero adds the empty-dish
                    // text below.
                    processedItems++;
                }
            }

            final DecimalFormat df = new DecimalFormat("0.0");

            String nutrientName = mCurrentNutrient.getName();
            // The total uses the same format as the item values, e.g. items of 120.0 and 35.5 give
            // "155.5", followed by the nutrient's unit expression.
            MyDiaryHeaderRow headerRow = new MyDiaryHeaderRow(nutrientName, String.format("%s %s", df.format(validConsumptionValuesSum), mCurrentNutrient.getExpression(this)));
            // Index 3 puts the total header after the spacer, the section header and the name row,
            // so it sits above the item rows already appended.
            mRows.add(3, headerRow);

            // i.e. non-general products are included
            if (ownProductsFound) {
                // Added once if any item uses an own product, including items whose rows were
                // skipped.
                mRows.add(new SpacerTableRow(R.color.White));
                mRows.add(new FooterRow(getResources().getString(R.string.unsureNutientValues), true));
            }

            if (processedItems == 0) {
                mRows.add(new TextRow(getResources().getString(R.string.DishWithoutProducts)));
            }

            mRows.add(new SpacerTableRow(R.color.White));

            mRows.add(new HeaderTableRow(R.string.HeaderPortion));
            // Like the name row, this row is created once and reused on every reload, so a portion
            // count typed but not yet saved survives a reload.
            if (mNumberOfPortionsRow == null) {
                mNumberOfPortionsRow = new EditTextSmallWithDescriptionTableRow(String.valueOf(mProduct.getNumberOfPortions()),
                        getString(R.string.mydish_portions_hint),
                        getString(R.string.mydish_portions_description));
            }
            mRows.add(mNumberOfPortionsRow);

            mRows.add(new SpacerTableRow(R.color.White));
            mRows.add(new TextRow(getResources().getString(R.string.mydish_portions_description_extra)));
            mRows.add(new SpacerTableRow(R.color.White));

            // Create an adapter and put it in the ListView
            MyDishAdapter adapter = new MyDishAdapter(MyDishActivity.this, mRows);
            // A new adapter on every reload binds the list to the fresh row list, which the click
            // handlers index by position.
            mListView.setAdapter(adapter);
        } catch (Exception e) {
            // Any failure while building the rows is logged and closes the screen; closing still
            // runs the save check in finish.
            Log.d("MyDishActivity - reload()", e.getMessage() + " - " + e.getStackTrace().toString());
            finish();
        }
    }

    /**
     * Updates or creates the current dish in the database.
     * @param callMainSync Whether a sync should be triggered after saving the product
     */
    protected void saveProduct(Boolean callMainSync) {

        // An empty name is replaced by the default dish name in the row itself, so that name is
        // the one stored.
        if (mMyDishNameRow.getText() == null || mMyDishNameRow.getText().length() == 0) {
            mMyDishNameRow.setText(getString(R.string.myDish));
        }

        // Only the first save of a new dish creates an id; later saves reuse mId and replace the
        // same record.
        if (mId == null) {

            String newId = dataStore().newGuid();
            mId = newId; // Save it, so the same ID is used if we enter the dish search and return immediately after
            mProduct.setCombinedProductID(newId);
            mProduct.setNeedsToBeDeleted(false);
        }
        mProduct.setName(mMyDishNameRow.getText());
        mProduct.setNumberOfPortions(getFilledInNumberOfPortions());
        // Flags the record for upload; insertOrReplace then writes it to the local database.
        mProduct.setNeedsToBeSynced(true);
        dataStore().getSession().getCombinedProductDao().insertOrReplace(mProduct);

        // Only finish passes true; the saves made before opening other screens do not start a
        // sync.
        if (callMainSync) {
            client().triggerSync();
        }
    }


    /**
     * Parses the portion field, uses 1 when the row does not exist or the text is not an integer,
     * and never returns less than 1. For example, "4" gives 4, while "0", "-2" and "abc" all give
     * 1.
     */
    private int getFilledInNumberOfPortions() {
        int numberOfPortions = 1;
        if (mNumberOfPortionsRow != null) {
            String portions = mNumberOfPortionsRow.getText();
            try {
                numberOfPortions = Integer.parseInt(portions);
            } catch (Exception ignored) {
            }
            numberOfPortions = Math.max(numberOfPortions, 1);
        }
        return numberOfPortions;
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {

        // Returning true marks the response as handled; all other response types return false.
        switch (response.responseType) {
            case CombinedProductList:
                reload();
                return true;
            case CombinedProductWithValues:
                // Caches the server's per-item values; reload builds the item rows and the total
                // from this object.
                mCombinedProductWithValues = (CombinedProductWithValues) response.item;
                reload();
                return true;
        }
        return false;
    }

    @Override
    public Boolean showProgressDialog() {
        return false;
    }

    /** What to do when the Done button is clicked. */
    private final View.OnClickListener mDoneButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closing goes through finish, which saves any changes.
            finish();
        }
    };

    /** What to do when rows in the dish list are clicked */
    private final AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

            try {

                // Saves the name and portions first, so a new dish gets its id and typed text is
                // kept when another screen opens.
                saveProduct(false);

                BaseTableRow item = mRows.get(position);

                if (MyDiaryConsumptionRow.class.isInstance(item)) {

                    MyDiaryConsumptionRow row = ((MyDiaryConsumptionRow) item);

                    CombinedProductItem currentProduct = null;
                    boolean foundProduct = false;
                    // The row carries only the item id, so the full item is looked up in the
                    // dish's own item list; if it is not found, nothing opens.
                    for (final CombinedProductItem combinedProductItem : mProduct.getCombinedProductItemList()) {
                        if (TextUtils.equals(combinedProductItem.getCombinedProductItemID(), row.consumptionId)) {
                            currentProduct = combinedProductItem;
                            foundProduct = true;
                            break;
                        }
                    }

                    if (!foundProduct)
                        return;

                    final Intent intent = ConsumptionEditBaseActivity.getIntentForCombinedProductItem(MyDishActivity.this, currentProduct);
                    // The edit screen is opened with the add-product code, so returning from it
                    // marks the dish changed and re-renders.
                    if (intent != null)
                        startActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT);
                } else if (MyDiaryHeaderRow.class.isInstance(item)) {

                    // Tapping the total header opens the nutrient picker, preselected with the
                    // current nutrient; onActivityResult re-renders on return.
                    Intent selectNutrientIntent = new Intent(MyDishActivity.this, NutrientSelectionActivity.class);
                    selectNutrientIntent.putExtra("nutrient", mCurrentNutrient.getValue());
                    startActivityForResult(selectNutrientIntent, REQUEST_CODE_SELECT_NUTRIENT);

                }
            } catch (Exception e) {
                // On failure the screen closes if the data store is gone, and it re-renders in
                // either case.
                if (dataStore() == null)
                    finish();
                reload();
            }
        }
    };

    /** What to do when products in the dish list are long-clicked. */
    private final AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {

            final BaseTableRow item = mRows.get(position);
            if (MyDiaryConsumptionRow.class.isInstance(item)) {

                final MyDiaryConsumptionRow row = ((MyDiaryConsumptionRow) item);

                AlertDialog dialog = new AlertDialog.Builder(MyDishActivity.this).create();
                dialog.setMessage(String.format(getString(R.string.deleteConfirmation), row.productName));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String consumptionId = row.consumptionId;
                                // Deletes the item from the local store and marks the dish
                                // changed, so finish saves and syncs it.
                                dataStore().removeCombinedProductItem(row.consumptionId, mProduct);
                                mChangesHaveBeenMade = true;
                                // Also removes the item from the cached server values, so the
                                // re-render shows the new total without another request. Breaking
                                // right after the removal stops the for-each before it moves on
                                // through the modified list.
                                for (CombinedProductItemWithValues itemWithValues : mCombinedProductWithValues.getCombinedProductItems()) {
                                    if (itemWithValues.getCombinedProductItemID().equals(consumptionId)) {
                                        mCombinedProductWithValues.getCombinedProductItems().remove(itemWithValues);
                                        break;
                                    }
                                }
                                reload();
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
                // Consuming the long press keeps the tap handler from also firing; rows that are
                // not items return false.
                return true;
            }

            return false;
        }
    };
}
