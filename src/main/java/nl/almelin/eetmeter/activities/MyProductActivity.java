/*
 * Screen for creating or editing one of the user's own products: its name, nutrient values per
 * field and the measuring units it may be logged in. onCreate decides between editing a stored
 * product (id extra) and creating one in a given product group, wires the views, then asks the
 * client for the product group list. That list comes back through responseReceived, which picks
 * the matching group and calls reload to fill the form and build one checkbox row per group unit.
 * mProduct, mProductGroup and mProductUnitsMap are shared between reload and saveProduct.
 * saveProduct validates the fields, writes the product and its units to the data store, triggers a
 * sync and closes the screen.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.OwnProductUnit;
import nl.almelin.eetmeter.dataobjects.ProductGroup;
import nl.almelin.eetmeter.dataobjects.ProductGroupUnit;
import nl.almelin.eetmeter.views.NutrientInputView;
import nl.almelin.eetmeter.views.TitleBarView;

/**
 * Implements IResponseHandler so that the asynchronous product group request made in onCreate is
 * answered in responseReceived.
 */
public class MyProductActivity extends MenuActivity implements IResponseHandler {

    /**
     * Intent extra holding the group for a new product; it is read only when EXTRA_ID is absent.
     */
    public static final String EXTRA_PRODUCT_GROUP_ID = "productGroupId";
    /**
     * Intent extra with the id of a stored product to edit; when present it wins over
     * EXTRA_PRODUCT_GROUP_ID.
     */
    public static final String EXTRA_ID = "id";

    private EditText mProductNameEditText;
    private TextView mProductGroupTextView;

    private NutrientInputView mEnergy;
    private NutrientInputView mFat;
    private NutrientInputView mSaturatedFat;
    private NutrientInputView mCarbohydrates;
    private NutrientInputView mSugars;
    private NutrientInputView mProtein;
    private NutrientInputView mFibers;
    private NutrientInputView mSalt;
    private NutrientInputView mAlcohol;
    private NutrientInputView mWater;
    private NutrientInputView mSodium;
    private NutrientInputView mPotassium;
    private NutrientInputView mCalcium;
    private NutrientInputView mMagnesium;
    private NutrientInputView mIron;
    private NutrientInputView mSelenium;
    private NutrientInputView mZinc;
    private NutrientInputView mVitaminA;
    private NutrientInputView mVitaminD;
    private NutrientInputView mVitaminE;
    private NutrientInputView mVitaminB1;
    private NutrientInputView mVitaminB2;
    private NutrientInputView mVitaminB6;
    private NutrientInputView mFolicAcid;
    private NutrientInputView mVitaminB12;
    private NutrientInputView mNicotinicAcid;
    private NutrientInputView mVitaminC;
    private NutrientInputView mIodine;
    private NutrientInputView mFosfor;
    private TableLayout mUnitsTable;

    private Button mDoneButton = null;

    /**
     * Stays null while a new product is being created, until the first successful save builds and
     * inserts it.
     */
    private OwnProduct mProduct = null;

    private String mId = null;
    private String mProductGroupId = null;
    /**
     * Set from the first product group list that contains mProductGroupId; while it is null,
     * saving writes nothing and no unit rows are shown.
     */
    private ProductGroup mProductGroup = null;

    /**
     * Maps each unit id of the current group to whether its checkbox is checked; reload fills it
     * and saveProduct reads it to decide which units to keep or store.
     */
    private Map<String, Boolean> mProductUnitsMap = new HashMap<String, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mId = getIntent().getStringExtra(EXTRA_ID);
        // Editing: the group comes from the stored product. If the id is unknown, the activity
        // closes before any layout is set.
        if (mId != null) {
            mProduct = dataStore().ownProduct(mId);
            if (mProduct == null) {
                finish();
                return;
            }
            else
                mProductGroupId = mProduct.getProductGroupId();
        }
        else {
            mProductGroupId = getIntent().getStringExtra(EXTRA_PRODUCT_GROUP_ID);
        }

        // Keeps the soft keyboard closed when the screen opens, even though the name field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_myproduct);

        mProductNameEditText = findViewById(R.id.myproduct_productname);
        mProductGroupTextView = findViewById(R.id.myproduct_productgroup);
        mEnergy = findViewById(R.id.myproduct_energy);
        mFat = findViewById(R.id.myproduct_fat);
        mSaturatedFat = findViewById(R.id.myproduct_saturatedfat);
        mCarbohydrates = findViewById(R.id.myproduct_carbohydrates);
        mSugars = findViewById(R.id.myproduct_sugars);
        mProtein = findViewById(R.id.myproduct_protein);
        mFibers = findViewById(R.id.myproduct_fibers);
        mSalt = findViewById(R.id.myproduct_salt);
        mAlcohol = findViewById(R.id.myproduct_alcohol);
        mWater = findViewById(R.id.myproduct_water);
        mSodium = findViewById(R.id.myproduct_sodium);
        mPotassium = findViewById(R.id.myproduct_potassium);
        mCalcium = findViewById(R.id.myproduct_calcium);
        mMagnesium = findViewById(R.id.myproduct_magnesium);
        mIron = findViewById(R.id.myproduct_iron);
        mSelenium = findViewById(R.id.myproduct_selenium);
        mZinc = findViewById(R.id.myproduct_zinc);
        mVitaminA = findViewById(R.id.myproduct_vitaminA);
        mVitaminD = findViewById(R.id.myproduct_vitaminD);
        mVitaminE = findViewById(R.id.myproduct_vitaminE);
        mVitaminB1 = findViewById(R.id.myproduct_vitaminB1);
        mVitaminB2 = findViewById(R.id.myproduct_vitaminB2);
        mVitaminB6 = findViewById(R.id.myproduct_vitaminB6);
        mFolicAcid = findViewById(R.id.myproduct_folicAcid);
        mVitaminB12 = findViewById(R.id.myproduct_vitaminB12);
        mNicotinicAcid = findViewById(R.id.myproduct_nicotinicAcid);
        mVitaminC = findViewById(R.id.myproduct_vitaminC);
        mIodine = findViewById(R.id.myproduct_iodine);
        mFosfor = findViewById(R.id.myproduct_fosfor);
        mUnitsTable = findViewById(R.id.myproduct_unitstable);

        mDoneButton = findViewById(R.id.myproduct_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProduct();
            }
        });

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setLeftButtonVisibility(View.INVISIBLE);
        titleBarView.setRightButtonVisibility(View.INVISIBLE);

        // The answer arrives later in responseReceived, which is the only caller of reload, so
        // fields and units stay empty until the group list arrives.
        client().getProductGroups(this);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a data store the screen cannot load or save, so it closes instead.
        if (dataStore() == null)
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any returned activity the parent's refresh runs directly, bypassing this class's
        // own onRefresh override.
        super.onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a view of this screen under a fixed screen name.
        GoogleTracker.trackScreen(this, "Mijn gerechten");
    }

    /**
     * Copies every stored value of mProduct into its input view, then rebuilds the unit table from
     * mProductGroup. The table is cleared first, so each new group list response does not add rows
     * twice.
     */
    private void reload() {

        LayoutInflater inflater = getLayoutInflater();

        if (mProduct != null) {
            mProductNameEditText.setText(mProduct.getProductName());
            mEnergy.setValue(mProduct.getEnergie());
            mFat.setValue(mProduct.getVet());
            mSaturatedFat.setValue(mProduct.getVerzadigdVet());
            mCarbohydrates.setValue(mProduct.getKoolhydraten());
            mSugars.setValue(mProduct.getSuikers());
            mProtein.setValue(mProduct.getEiwit());
            mFibers.setValue(mProduct.getVezels());
            mSalt.setValue(mProduct.getZout());
            mAlcohol.setValue(mProduct.getAlcohol());
            mWater.setValue(mProduct.getWater());
            mSodium.setValue(mProduct.getNatrium());
            mPotassium.setValue(mProduct.getKalium());
            mCalcium.setValue(mProduct.getCalcium());
            mMagnesium.setValue(mProduct.getMagnesium());
            mIron.setValue(mProduct.getIjzer());
            mSelenium.setValue(mProduct.getSelenium());
            mZinc.setValue(mProduct.getZink());
            mVitaminA.setValue(mProduct.getVitamineA());
            mVitaminD.setValue(mProduct.getVitamineD());
            mVitaminE.setValue(mProduct.getVitamineE());
            mVitaminB1.setValue(mProduct.getVitamineB1());
            mVitaminB2.setValue(mProduct.getVitamineB2());
            mVitaminB6.setValue(mProduct.getVitamineB6());
            mFolicAcid.setValue(mProduct.getFoliumzuur());
            mVitaminB12.setValue(mProduct.getVitamineB12());
            mNicotinicAcid.setValue(mProduct.getNicotinezuur());
            mVitaminC.setValue(mProduct.getVitamineC());
            mIodine.setValue(mProduct.getJodium());
            mFosfor.setValue(mProduct.getFosfor());
        }

        mUnitsTable.removeAllViews();

        if (mProductGroup != null) {

            mProductGroupTextView.setText(mProductGroup.name);

            // Units of one gram come first, the rest alphabetically
            Collections.sort(mProductGroup.units, new Comparator<ProductGroupUnit>() {
                @Override
                public int compare(ProductGroupUnit u1, ProductGroupUnit u2) {
                    // Example: units "piece" (50 g), "gram" (1 g) and "can" (400 g) sort as gram,
                    // can, piece.
                    return u1.gramsPerUnit == 1 ? -1 : u2.gramsPerUnit == 1 ? 1 : u1.unitName.compareToIgnoreCase(u2.unitName);
                }
            });

            for (ProductGroupUnit unit: mProductGroup.units) {
                // Every unit starts unchecked in the map, so saveProduct finds an entry for each
                // unit of the group.
                mProductUnitsMap.put(unit.unitID, false);

                TableRow row = (TableRow) inflater.inflate(R.layout.tablerow_myproduct_unit, null);
                CheckedTextView checkBox = (CheckedTextView) row.findViewById(R.id.tablerow_myproduct_unit_checkbox);

                // Label is the unit name followed by its gram weight in parentheses.
                checkBox.setText(unit.unitName + " (" + unit.gramsPerUnit + " " + getResources().getString(R.string.g) + ")");
                // The unit is stored on the view so the click listener can find which unit was
                // toggled.
                checkBox.setTag(unit);

                // One-gram units are always selected and locked, so every saved product keeps its
                // gram unit.
                if (unit.gramsPerUnit == 1) {
                    mProductUnitsMap.put(unit.unitID, true);
                    checkBox.setChecked(true);
                    checkBox.setEnabled(false);
                }
                else {
                    // For an existing product, a unit is pre-checked when its id matches one of
                    // the product's stored units.
                    if (mProduct != null) {
                        for (OwnProductUnit ownProductUnit: mProduct.getOwnProductUnitList()) {
                            if (ownProductUnit.getUnitID().equals(unit.unitID)) {
                                mProductUnitsMap.put(unit.unitID, true);
                                checkBox.setChecked(true);
                                break;
                            }
                        }
                    }
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductGroupUnit item = (ProductGroupUnit) v.getTag();
                        CheckedTextView checkBox = (CheckedTextView) v;
                        // CheckedTextView does not toggle itself on click, so the state is flipped
                        // here and mirrored into the map.
                        checkBox.setChecked(!checkBox.isChecked());
                        mProductUnitsMap.put(item.unitID, checkBox.isChecked());
                    }
                });

                mUnitsTable.addView(row);
            }
        }
    }

    /**
     * Runs when Done is pressed. It reads all inputs, reports any missing mandatory fields in one
     * dialog, and otherwise writes the product and its unit selection before closing with
     * RESULT_OK.
     */
    private void saveProduct() {
        try {
            String productName = mProductNameEditText.getText().toString();
            // getValue can return null for an empty field; the checks below rely on that.
            Number energie = mEnergy.getValue();
            Number vet = mFat.getValue();
            Number verzadigdVet = mSaturatedFat.getValue();
            Number koolhydraten = mCarbohydrates.getValue();
            Number eiwit = mProtein.getValue();
            Number vezels = mFibers.getValue();
            Number zout = mSalt.getValue();

            // Carriage return plus line feed. Each error message is prefixed with it, and the trim
            // below removes the leading one.
            String newline = new String(new char[] {13, 10});
            String error = "";

            // Only name, energy, fat, saturated fat, carbohydrates, protein, fibers and salt are
            // mandatory; every other nutrient may be empty and is saved as null.
            if (productName == null || productName.length() == 0)
                error += newline + getString(R.string.mandatoryProductName);
            if (energie == null)
                error += newline + getString(R.string.mandatoryEnergy);
            if (vet == null)
                error += newline + getString(R.string.mandatoryFat);
            if (verzadigdVet == null)
                error += newline + getString(R.string.mandatorySaturatedFat);
            if (koolhydraten == null)
                error += newline + getString(R.string.mandatoryCarbohydrates);
            if (eiwit == null)
                error += newline + getString(R.string.mandatoryProtein);
            if (vezels == null)
                error += newline + getString(R.string.mandatoryFibers);
            if (zout == null)
                error += newline + getString(R.string.mandatorySalt);

            // If any mandatory field is missing, all messages are shown together, nothing is
            // written and the screen stays open for correction.
            if (error.length() > 0) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage(error.trim());
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alert.show();
            } else {
                // Nothing is written until the product group list has arrived.
                if (mProductGroup == null)
                    return;
                // A new product gets a fresh id from the data store and is inserted right away,
                // before its units are stored against it. It is written again once all fields are
                // set.
                if (mProduct == null) {
                    mProduct = new OwnProduct();
                    mProduct.setNeedsToBeDeleted(false);
                    mProduct.setProductGroupId(mProductGroupId);
                    mProduct.setProductID(dataStore().newGuid());
                    dataStore().getSession().getOwnProductDao().insertOrReplace(mProduct);
                }

                mProduct.setProductName(productName);
                mProduct.setEnergie(energie.doubleValue());
                mProduct.setVet(vet.doubleValue());
                mProduct.setVerzadigdVet(verzadigdVet.doubleValue());
                mProduct.setKoolhydraten(koolhydraten.doubleValue());
                // Optional nutrient: an empty field stores null rather than zero.
                mProduct.setSuikers(mSugars.getValue() == null ? null : mSugars.getValue().doubleValue());
                mProduct.setEiwit(eiwit.doubleValue());
                mProduct.setVezels(vezels.doubleValue());
                mProduct.setZout(zout.doubleValue());
                mProduct.setAlcohol(mAlcohol.getValue() == null ? null : mAlcohol.getValue().doubleValue());
                mProduct.setWater(mWater.getValue() == null ? null : mWater.getValue().doubleValue());
                mProduct.setNatrium(mSodium.getValue() == null ? null : mSodium.getValue().doubleValue());
                mProduct.setKalium(mPotassium.getValue() == null ? null : mPotassium.getValue().doubleValue());
                mProduct.setCalcium(mCalcium.getValue() == null ? null : mCalcium.getValue().doubleValue());
                mProduct.setMagnesium(mMagnesium.getValue() == null ? null : mMagnesium.getValue().doubleValue());
                mProduct.setIjzer(mIron.getValue() == null ? null : mIron.getValue().doubleValue());
                mProduct.setSelenium(mSelenium.getValue() == null ? null : mSelenium.getValue().doubleValue());
                mProduct.setZink(mZinc.getValue() == null ? null : mZinc.getValue().doubleValue());
                mProduct.setVitamineA(mVitaminA.getValue() == null ? null : mVitaminA.getValue().doubleValue());
                mProduct.setVitamineD(mVitaminD.getValue() == null ? null : mVitaminD.getValue().doubleValue());
                mProduct.setVitamineE(mVitaminE.getValue() == null ? null : mVitaminE.getValue().doubleValue());
                mProduct.setVitamineB1(mVitaminB1.getValue() == null ? null : mVitaminB1.getValue().doubleValue());
                mProduct.setVitamineB2(mVitaminB2.getValue() == null ? null : mVitaminB2.getValue().doubleValue());
                mProduct.setVitamineB6(mVitaminB6.getValue() == null ? null : mVitaminB6.getValue().doubleValue());
                mProduct.setFoliumzuur(mFolicAcid.getValue() == null ? null : mFolicAcid.getValue().doubleValue());
                mProduct.setVitamineB12(mVitaminB12.getValue() == null ? null : mVitaminB12.getValue().doubleValue());
                mProduct.setNicotinezuur(mNicotinicAcid.getValue() == null ? null : mNicotinicAcid.getValue().doubleValue());
                mProduct.setVitamineC(mVitaminC.getValue() == null ? null : mVitaminC.getValue().doubleValue());
                mProduct.setJodium(mIodine.getValue() == null ? null : mIodine.getValue().doubleValue());
                mProduct.setFosfor(mFosfor.getValue() == null ? null : mFosfor.getValue().doubleValue());
                // Flags the product for the sync started right after the save.
                mProduct.setNeedsToBeSynced(true);

                // Deletes each stored unit of the product whose id is unchecked or has no entry in
                // the map for the current group.
                for (OwnProductUnit ownProductUnit: mProduct.getOwnProductUnitList()) {

                    Boolean selected = mProductUnitsMap.get(ownProductUnit.getUnitID());
                    if (selected == null || selected != true)
                        dataStore().deleteOwnProductUnit(ownProductUnit.getProductUnitID());
                }

                // Saving requires the product group to have arrived; before the group list response
                // the method returns above without storing anything.
                for (ProductGroupUnit unit: mProductGroup.units) {
                    // Stores each checked unit. The gram weight is cast to int, so for example
                    // 12.7 g becomes 12.
                    if (mProductUnitsMap.get(unit.unitID)) {
                        dataStore().setOwnProductUnit(mProduct, unit.unitID, (int) unit.gramsPerUnit, unit.unitName);
                    }
                }
                // Second write, which stores the field values set above.
                dataStore().getSession().getOwnProductDao().insertOrReplace(mProduct);

                // Starts a sync so the flagged product is sent, then reports success to the caller
                // and closes.
                client().triggerSync();
                setResult(RESULT_OK);
                finish();
            }
        }
        catch (Exception exception) {
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            case ProductGroupList:
                // The first matching group is kept, and later lists do not replace it.
                if (mProductGroup == null) {
                    for (Object item: response.items) {
                        ProductGroup productGroup = (ProductGroup) item;
                        // When mProductGroupId is null nothing matches, so mProductGroup stays
                        // null and saving never writes.
                        if (productGroup.productGroupID.equals(mProductGroupId)) {
                            mProductGroup = productGroup;
                            break;
                        }
                    }
                }
                reload();
                return true;
        }
        return false;
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }
}
