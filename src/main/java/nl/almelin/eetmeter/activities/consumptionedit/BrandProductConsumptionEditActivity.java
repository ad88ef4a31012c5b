/*
 * Edit screen for a consumption of a product looked up on the server by EAN or by product id.
 * retrieveAllData requests the product with this activity as callback; responseReceived either
 * reports it missing or stores it and calls retrieveAllData again, which then goes to
 * reloadConsumption. saveConsumption sends the amount to a combined product item, a daily
 * consumption or the inherited save overload. The first two finish only when the matching reply
 * arrives, so the continue flag is kept in a field until then. Favorites are matched and saved by
 * the product's entity id.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dataobjects.BrandProduct;
import nl.almelin.eetmeter.dataobjects.ConsumptionInputTipType;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.ProductUnit;

import org.json.JSONException;

public class BrandProductConsumptionEditActivity extends ConsumptionEditBaseActivity {

    public static final String EXTRA_BRAND_PRODUCT_ID = "BrandProductConsumptionEditActivity.brandProductId";
    public static final String EXTRA_EAN =              "BrandProductConsumptionEditActivity.ean";

    /**
     * Ids from the launching intent; when both are set, the EAN is used for loading.
     */
    private String mBrandProductId = null;
    private String mEan = null;

    /**
     * Set before the combined-product or daily-consumption request and read when its reply arrives
     * in responseReceived.
     */
    private boolean mContinueWithNextConsumption;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mBrandProductId = getIntent().getStringExtra(EXTRA_BRAND_PRODUCT_ID);
        mEan            = getIntent().getStringExtra(EXTRA_EAN);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void fillPreparationVariantRows() {
        super.fillPreparationVariantRows();

        // mSelectedPreparationVariant must be set here. None hides the tip, Portion is shown under
        // the units by fillProductUnitRows instead, and any other type appears under the
        // preparation method.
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
        // The first call asks the server, preferring the EAN over the product id; the second, from
        // responseReceived, reaches reloadConsumption. With neither id set nothing is loaded.
        if (mProduct != null) {
            reloadConsumption();
        } else if (mEan != null) {
            client().getBrandProductOnEan(mEan, this);
        } else if (mBrandProductId != null) {
            client().getBrandProduct(mBrandProductId, this);
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            case BrandProduct:
            {
                BrandProduct p = (BrandProduct)response.item;
                // A reply without a product, or with a product that has no entity id, counts as
                // not found.
                if (p == null || p.entityId == null)
                    productNotFound();
                else {
                    mProduct = (BrandProduct)response.item;
                    retrieveAllData();
                }
            }
            return true;
            case DailyConsumption:
                // assume this was a close action - so closing activity
            case CombinedProduct:
            {
                // Both the daily-consumption reply and the combined-product reply end the screen
                // with the flag stored in saveConsumption.
                finishWithSuccess(mContinueWithNextConsumption);
            }
            return true;
            default:
        }

        return super.responseReceived(response);
    }

    @Override
    protected void saveConsumption(Boolean continueWithNextConsumption) {

        mAmount = getFilledInAmount();

        // Updates the item with mCombinedProductItemId or creates one with a new id, stores this
        // product's entity id and the chosen unit on it, flags the product for sync, resets the
        // cached item list and sends the product to the server.
        if(mAddToCombinedProductId!= null)
        {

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
            cpiSel.setBrandProductID(mProduct.getEntityId());
            cpiSel.setProductUnitID(mSelectedProductUnitId);
            combinedProduct.setNeedsToBeSynced(true);
            dataStore().getSession().getCombinedProductDao().insertOrReplace(combinedProduct);
            dataStore().getSession().getCombinedProductItemDao().insertOrReplace(cpiSel);
            combinedProduct.resetCombinedProductItemList();


            mContinueWithNextConsumption = continueWithNextConsumption;
            try {
                client().saveCombinedProduct(combinedProduct, this);
            }catch (JSONException ex){}
        } else
        if (mEditType == 1) {
            try {
                // Finds the unit object for the selected id; it stays null if none matches.
                ProductUnit mSelectedProductUnit = null;
                for (IProductUnit pu : mSelectedPreparationVariant.getProductUnits()) {
                    if (TextUtils.equals(pu.getEntityId(),mSelectedProductUnitId))
                        mSelectedProductUnit = (ProductUnit) pu;
                }

                // Stored before the call because this activity is passed as its callback, and a
                // DailyConsumption reply in responseReceived finishes the screen.
                mContinueWithNextConsumption = continueWithNextConsumption;
                dataStore().setDailyConsumption(mConsumptionId, (BrandProduct) mProduct, mSelectedProductUnit, null, null, mAmount, mPeriod, true, this);
            } catch (Exception ex) {
                // An exception from the unit lookup or the call shows the server message dialog
                // and leaves the screen open.
                AlertDialog dialog = new AlertDialog.Builder(BrandProductConsumptionEditActivity.this).create();
                dialog.setMessage(getString(R.string.serverMessage));
                dialog.setTitle(R.string.serverMessageTitle);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            final boolean continueWithNext = continueWithNextConsumption;
            // When the product was loaded by EAN, mBrandProductId is null and the product's entity
            // id is passed instead.
            String ean = (mBrandProductId == null) ? ((BrandProduct) mProduct).entityId : mBrandProductId;
            saveConsumption(mSelectedProductUnitId, null, ean, null, false, new IConsumptionSavedHandler() {
                @Override
                public void OnSuccess() {
                    finishWithSuccess(continueWithNext);
                }
            });
        }
    }

    @Override
    protected boolean isFavorite() {
        if (mFavoriteItem != null)
            return true;

        if (mFavorites == null)
            return false;

        for (Favorite f : mFavorites) {
            // Without a loaded product there is nothing to compare, so the loop stops and false is
            // returned.
            if (mProduct == null)
                break;

            // The first favorite with this product's id is cached and fills in the unit and amount
            // only where none is set yet.
            if (TextUtils.equals(f.brandProductID, mProduct.getEntityId())) {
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

        // An existing favorite is updated in place, with only the product id, unit and amount set;
        // mFavoriteId overrides its entity id when present.
        Favorite f = (mFavoriteItem != null) ? mFavoriteItem : new Favorite();
        if (mFavoriteId != null)
            f.entityId = mFavoriteId;
        f.brandProductID = mProduct.getEntityId();
        f.productUnitID = mSelectedProductUnitId;
        f.amount = mAmount;

        try {
            client().saveFavorite(f, BrandProductConsumptionEditActivity.this);
        } catch (Exception ex) {
            Toast.makeText(BrandProductConsumptionEditActivity.this, "Mislukt", Toast.LENGTH_SHORT).show();
        }

    }
}
