/*
 * Edits one diary consumption of an own product. It resolves the product either from the id passed
 * in the intent or through the owner of the selected unit. On save, it writes the amount and unit
 * in one of three ways: as an item of a combined product followed by a sync, as a synchronous
 * update of an existing consumption when mEditType is 1, or as a new consumption through the base
 * class's asynchronous save. Favorite detection compares the loaded favorites against the ids of
 * the product's units and may prefill the unit and amount.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dao.OwnProductUnit;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.IProductUnit;

/**
 * Activity to allow editing of the consumption of a ownproduct
 */
public class OwnProductConsumptionEditActivity extends ConsumptionEditBaseActivity {
    /**
     * Intent extra key whose value becomes mOwnProductId; when absent, the product is found
     * through mSelectedProductUnitId instead.
     */
    public final static String EXTRA_OWN_PRODUCT_ID = "OwnProductConsumptionEditActivity.ownProductId";

    private String mOwnProductId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id is already set during the base class's setup.
        mOwnProductId = getIntent().getStringExtra(EXTRA_OWN_PRODUCT_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void retrieveAllData() {
        // A product that is already resolved only needs its consumption view refreshed, so no
        // lookup is done.
        if (mProduct != null) {
            reloadConsumption();
            return;
        }
        // The intent id takes precedence; the unit lookup is used only when no product id was
        // given.
        if (mOwnProductId != null) {
            mProduct = dataStore().ownProduct(mOwnProductId);
        }
        else if (mSelectedProductUnitId != null) {
            OwnProductUnit mSelectedProductUnit = dataStore().ownProductUnit(mSelectedProductUnitId);
            if (mSelectedProductUnit != null && mSelectedProductUnit.getOwnProduct() != null) {
                mProduct = mSelectedProductUnit.getOwnProduct();
            }
        }
        // If neither lookup finds a product, mProduct stays null and nothing is reloaded.
        if (mProduct != null) {
            reloadConsumption();
        }
    }

    @Override
    protected void saveConsumption(final Boolean continueWithNextConsumption) {
        // The amount is re-read from the form on every save, so any earlier value in mAmount is
        // overwritten.
        mAmount = getFilledInAmount();

        // Find selected unit of product
        OwnProductUnit unit = null;
        // Linear scan over the units; if several ids match, the last one wins, and with no match
        // unit stays null for the update branch.
        for(IProductUnit u : mProduct.getProductUnits()) {
            if (TextUtils.equals(u.getEntityId(), mSelectedProductUnitId)) {
                unit = (OwnProductUnit)u;
            }
        }

        if (mAddToCombinedProductId != null) {
            // We are editing a ownproduct within a combinedproduct (not consumption)
            CombinedProduct cp = dataStore().combinedProduct(mAddToCombinedProductId);

            // Remember item that we were already editing before
            CombinedProductItem itemBeingEdited = null;
            for (CombinedProductItem item : cp.getCombinedProductItemList()) {
                // If mCombinedProductItemId is null or unknown, no item matches and a new item is
                // created below.
                if (item.getCombinedProductItemID().equals(mCombinedProductItemId)) {
                    itemBeingEdited = item;
                }
            }
            // No item, create a new one
            if (itemBeingEdited == null) {
                itemBeingEdited = new CombinedProductItem();
                // A new item gets a fresh id and is linked to the parent combined product before
                // it is stored.
                itemBeingEdited.setCombinedProductItemID(dataStore().newGuid());
                itemBeingEdited.setCombinedProductId(cp.getId());
            }

            itemBeingEdited.setAmount(mAmount);
            itemBeingEdited.setOwnProductUnitID(mSelectedProductUnitId);

            // Save the combined product item
            cp.setNeedsToBeSynced(true);
            // The parent is flagged for sync and stored before its item, and then its item list is
            // reset so a later read of the list reflects the saved item.
            dataStore().getSession().getCombinedProductDao().insertOrReplace(cp);
            dataStore().getSession().getCombinedProductItemDao().insertOrReplace(itemBeingEdited);
            cp.resetCombinedProductItemList();

            client().triggerSync();
        }
        else if (mEditType == 1) {
            // Save changes
            dataStore().setDailyConsumption(mConsumptionId, null, null, null, unit, mAmount, mPeriod, true);
        }
        else {
            // The handler calls finishWithSuccess once the save has succeeded, so this path
            // returns without finishing here.
            saveConsumption(null, null, null, mSelectedProductUnitId, false, new IConsumptionSavedHandler() {
                @Override
                public void OnSuccess() {
                    finishWithSuccess(continueWithNextConsumption);
                }});
            return;
        }
        // This runs on the synchronous branches only.
        finishWithSuccess(continueWithNextConsumption);
    }


    @Override
    protected boolean isFavorite() {
        // A cached favorite short-circuits the check, and without a loaded favorites list the
        // answer is false.
        if (mFavoriteItem != null) return true;
        if (mFavorites == null) return false;

        // The first favorite in mFavorites order whose unit id belongs to this product wins; it
        // fills the unit and amount only where they are still unset.
        HashSet<String> productUnitIds = new HashSet<String>();
        // First we get the unique products. Then see if there is a favorite matching one of the productunits
        for(IProductUnit unit : mProduct.getProductUnits()) {
            String unitId = unit.getEntityId();
            productUnitIds.add(unitId);
        }

        for(Favorite fav : mFavorites) {
            if (productUnitIds.contains(fav.ownProductUnitID)) {
                mFavoriteItem = fav;

                if (mSelectedProductUnitId == null)
                    mSelectedProductUnitId = mFavoriteItem.ownProductUnitID;
                if (mAmount == null && mFavoriteItem.amount != null)
                    mAmount = mFavoriteItem.amount;

                return true;
            }
        }

        return false;
    }

    @Override
    protected void saveFavorite() {
        mAmount = getFilledInAmount();
        // An existing favorite object is reused, so the save updates it instead of adding a second
        // favorite.
        Favorite f = (mFavoriteItem != null) ? mFavoriteItem : new Favorite();
        if (mFavoriteId != null) {
            f.entityId = mFavoriteId;
        }

        f.ownProductUnitID = mSelectedProductUnitId;
        f.amount = mAmount;

        // save favorite
        try {
            // Any exception from the client is caught and reported to the user with a short toast
            // only.
            client().saveFavorite(f, this);
        }
        catch(Exception e) {
            Toast.makeText(this,"Mislukt", Toast.LENGTH_SHORT).show();
        }
    }

}
