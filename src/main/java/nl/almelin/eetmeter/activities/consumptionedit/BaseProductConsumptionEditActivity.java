/*
 * Edit screen for a consumption of a product fetched by product id or by product unit id,
 * optionally shown under one of its synonyms. Loading takes two passes: retrieveAllData asks the
 * client for the product with this activity as callback, and responseReceived stores it, resolves
 * the synonym and calls retrieveAllData again, which then goes to reloadConsumption.
 * saveConsumption writes the entered amount into a combined product item, a daily consumption or
 * the inherited save overload, and each path ends in finishWithSuccess. isFavorite and
 * saveFavorite match and store favorites by the product unit ids of all preparation variants.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dataobjects.BaseProduct;
import nl.almelin.eetmeter.dataobjects.BaseProductSynonym;
import nl.almelin.eetmeter.dataobjects.ConsumptionInputTipType;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.Product;
import nl.almelin.eetmeter.dataobjects.ProductUnit;

import org.json.JSONException;

public class BaseProductConsumptionEditActivity extends ConsumptionEditBaseActivity {

    public static final String EXTRA_BASE_PRODUCT_ID = "BaseProductConsumptionEditActivity.baseProductId";
    public static final String EXTRA_BASE_PRODUCT_SYNONYM_ID = "BaseProductConsumptionEditActivity.baseProductSynonymId";

    /**
     * Ids from the launching intent. Either may be null: without a product id retrieveAllData
     * falls back to mSelectedProductUnitId, and without a synonym id no synonym is used.
     */
    private String mBaseProductId = null;
    private String mBaseProductSynonymId = null;
    private BaseProductSynonym mBaseProductSynonym = null;

    /**
     * Holds the continue flag across the asynchronous combined-product save, because
     * finishWithSuccess only runs later in responseReceived.
     */
    private boolean mContinueWithNextConsumption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the ids are already set when the base class's
        // onCreate runs.
        mBaseProductId = getIntent().getStringExtra(EXTRA_BASE_PRODUCT_ID);
        mBaseProductSynonymId = getIntent().getStringExtra(EXTRA_BASE_PRODUCT_SYNONYM_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getProductName() {
        // A resolved synonym replaces the name the base class would return.
        if (mBaseProductSynonym != null) {
            return mBaseProductSynonym.name;
        }

        return super.getProductName();
    }

    @Override
    protected String getBrandName() {
        return null;
    }

    @Override
    protected void fillPreparationVariantRows() {
        super.fillPreparationVariantRows();
        // There is no tip to show until a preparation variant is selected.
        if (mSelectedPreparationVariant == null)
            return;

        // Tips are split between two footnotes: None hides them, Portion is shown under the units
        // by fillProductUnitRows, and any other type is shown here under the preparation method.
        if (mSelectedPreparationVariant.getConsumptionInputTipType() == ConsumptionInputTipType.None ||
                mSelectedPreparationVariant.getConsumptionInputTipType() == ConsumptionInputTipType.Portion) {
            mPreparationMethodFootNote.setVisibility(View.GONE);
        } else {
            mPreparationMethodFootNote.setVisibility(View.VISIBLE);
            mPreparationMethodFootNoteText.setText(mSelectedPreparationVariant.getConsumptionInputTipType().getText());
        }
    }

    @Override
    protected void fillProductUnitRows() {
        super.fillProductUnitRows();

        if (mSelectedPreparationVariant.getConsumptionInputTipType() == ConsumptionInputTipType.Portion) {
            mUnitFootNote.setVisibility(View.VISIBLE);
            mUnitFootNoteText.setText(mSelectedPreparationVariant.getConsumptionInputTipType().getText());
        } else {
            mUnitFootNote.setVisibility(View.GONE);
        }
    }

    @Override
    protected void retrieveAllData() {
        // Called twice during loading: first with mProduct null to request the product, then from
        // responseReceived once mProduct is set, which leads to reloadConsumption. The product id
        // takes precedence over the unit id, and with neither set nothing is requested.
        if (mProduct != null) {
            reloadConsumption();
        } else if (mBaseProductId != null){
            client().getBaseProduct(mBaseProductId, false, this);
        } else if (mSelectedProductUnitId != null){
            client().getBaseProductOnProductUnitId(mSelectedProductUnitId, false, this);
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            case BaseProduct:
            {
                // The synonym is looked up only when an id was passed; otherwise
                // mBaseProductSynonym stays null and the product's own name is used.
                mProduct = (BaseProduct)response.item;
                if (mBaseProductSynonymId != null)
                    mBaseProductSynonym = ((BaseProduct)mProduct).getSynonymWithId(mBaseProductSynonymId);

                // Second pass: mProduct is now set, so this goes to reloadConsumption.
                retrieveAllData();
            }
            return true;
            case CombinedProduct:
            {
                // Reply to saveCombinedProduct; the flag was stored in saveConsumption before the
                // request was sent.
                finishWithSuccess(mContinueWithNextConsumption);
            }
            return true;
            case Error:
            {
                // Unlike the other cases, this one does not return true and goes on to the base
                // handler after reporting.
                productNotFound();
            }
            break;
            default:

        }

        return super.responseReceived(response);
    }

    @Override
    protected void saveConsumption(Boolean continueWithNextConsumption) {

        // The amount is read from the input first so every save path uses the same value.
        mAmount = getFilledInAmount();

        // Without a preparation variant there are no units to choose from, so the user is told and
        // nothing is saved.
        if (mSelectedPreparationVariant == null) {
            AlertDialog dialog = new AlertDialog.Builder(BaseProductConsumptionEditActivity.this)
                    .setIcon(R.drawable.appicon)
                    .setTitle(R.string.consumptionInputErrorNoPreparationMethodSelectedTitle)
                    .setMessage(R.string.consumptionInputErrorNoPreparationMethodSelected)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setCancelable(false).create();
            dialog.show();
            return;
        }

        ProductUnit mSelectedProductUnit = null;
        // Finds the unit object for the selected id; it stays null if none matches. Only the
        // daily-consumption path uses it.
        for (IProductUnit pu : mSelectedPreparationVariant.getProductUnits()) {
            if (TextUtils.equals(pu.getEntityId(),mSelectedProductUnitId))
                mSelectedProductUnit = (ProductUnit) pu;
        }

        // An existing item with mCombinedProductItemId is updated, otherwise a new item with a
        // fresh id is created. For example, with mCombinedProductItemId null no item's id equals
        // it, so a new item is added.
        if(mAddToCombinedProductId!= null) {
            CombinedProduct combinedProduct = dataStore().combinedProduct(mAddToCombinedProductId);
            CombinedProductItem cpiSel = null;
            for(CombinedProductItem cpi: combinedProduct.getCombinedProductItemList())
            {
                if (cpi.getCombinedProductItemID().equals(mCombinedProductItemId))
                    cpiSel = cpi;
            }

            if (cpiSel == null) {
                cpiSel = new CombinedProductItem();
                cpiSel.setCombinedProductItemID(dataStore().newGuid());
                cpiSel.setCombinedProductId(combinedProduct.getId());
            }
            cpiSel.setAmount(mAmount);
            cpiSel.setBaseProductSynonymID(mBaseProductSynonymId);
            cpiSel.setProductUnitID(mSelectedProductUnitId);

            // Both rows are written locally with the product flagged for sync, and then the cached
            // item list is reset so the next getCombinedProductItemList call reads it again.
            combinedProduct.setNeedsToBeSynced(true);
            dataStore().getSession().getCombinedProductDao().insertOrReplace(combinedProduct);
            dataStore().getSession().getCombinedProductItemDao().insertOrReplace(cpiSel);
            combinedProduct.resetCombinedProductItemList();

            // Stored for responseReceived, which finishes the activity when the CombinedProduct
            // reply arrives.
            mContinueWithNextConsumption = continueWithNextConsumption;
            try {
                client().saveCombinedProduct(combinedProduct, this);
            }catch (JSONException ex){}
        } else if (mEditType == 1) {
            // Edit type 1 writes the daily consumption through the data store and finishes at
            // once, without waiting for a reply.
            dataStore().setDailyConsumption(mConsumptionId, null, mSelectedProductUnit, mBaseProductSynonym, null, mAmount, mPeriod, true);
            finishWithSuccess(continueWithNextConsumption);
        } else {
            // Copied into a final local so the anonymous handler can use it; the handler finishes
            // the activity once the inherited save reports success.
            final boolean continueWithNext = continueWithNextConsumption;

            saveConsumption(mSelectedProductUnitId, mBaseProductSynonymId, null, null, false, new IConsumptionSavedHandler() {
                @Override
                public void OnSuccess() {
                    finishWithSuccess(continueWithNext);
                }
            });
        }
    }

    @Override
    protected boolean isFavorite() {
        // A cached match short-circuits the search on later calls.
        if (mFavoriteItem != null)
            return true;

        if (mFavorites == null)
            return false;

        // This method requires productUnitId's
        Set<String> productUnitIds = new HashSet<String>();

        // These favorites are matched by unit id rather than by product id, so the unit ids of
        // every preparation variant are gathered first.
        for(Product product : mProduct.getPreparationVariantProducts()) {
            for(IProductUnit pu:product.productUnits)
                productUnitIds.add(pu.getEntityId());
        }

        for (Favorite f : mFavorites) {
            // Favorites with a brand product id are skipped. The first match wins and fills in the
            // unit and the amount only where none is set yet.
            if ((f.brandProductID == null) &&
                productUnitIds.contains(f.productUnitID)) {
                mFavoriteItem = f;
                if (mSelectedProductUnitId == null)
                    mSelectedProductUnitId = mFavoriteItem.productUnitID;
                if ((mAmount == null) && (mFavoriteItem.amount != null))
                    mAmount = mFavoriteItem.amount;
                return true;
            }
        }

        return false;
    }

    @Override
    protected void saveFavorite() {
        mAmount = getFilledInAmount();

        ProductUnit mSelectedProductUnit = null;
        for (IProductUnit pu : mSelectedPreparationVariant.getProductUnits()) {
            if (TextUtils.equals(pu.getEntityId(),mSelectedProductUnitId))
                mSelectedProductUnit = (ProductUnit) pu;
        }

        // An existing favorite is updated in place; mFavoriteId, when set, overrides its entity
        // id.
        Favorite f = (mFavoriteItem != null) ? mFavoriteItem : new Favorite();
        if (mFavoriteId != null)
            f.entityId = mFavoriteId;
        f.productUnitID = mSelectedProductUnitId;
        f.baseProductSynonymID = mBaseProductSynonymId;
        f.amount = mAmount;
        // The brand name is the product's name, and so is the product name unless a synonym is in
        // use; the preparation method and unit names come from the matched unit.
        f.brandName = mProduct.getProductName();
        f.productName = mBaseProductSynonym != null ? mBaseProductSynonym.name : mProduct.getProductName();
        f.preparationMethodName = mSelectedProductUnit.product.preparationMethodName;
        f.unitName = mSelectedProductUnit.unitName;

        try {
            client().saveFavorite(f, BaseProductConsumptionEditActivity.this);
        } catch (Exception ex) {
            // If the save throws, the user only sees a short toast.
            Toast.makeText(BaseProductConsumptionEditActivity.this, "Mislukt", Toast.LENGTH_SHORT).show();
        }
    }

}
