/*
 * Edit screen for adding a combined product, read from the local data store rather than the
 * server, to the daily consumptions or to the diary. retrieveAllData loads it and goes straight to
 * reloadConsumption. saveConsumption sends the amount through the client, and responseReceived
 * finishes the screen when a ConsumptionList or DailyConsumptionList reply arrives, using the flag
 * saved beforehand. Favorites are matched and stored by the combined product's entity id.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Favorite;

public class CombinedProductConsumptionEditActivity extends ConsumptionEditBaseActivity {

    public static final String EXTRA_COMBINED_PRODUCT_ID = "CombinedProductConsumptionEditActivity.combinedProductId";

    private String mCombinedProductId = null;
    /**
     * Kept until the list reply arrives in responseReceived.
     */
    private Boolean mContinueWithNextConsumption = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCombinedProductId = getIntent().getStringExtra(EXTRA_COMBINED_PRODUCT_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void retrieveAllData() {
        if (mProduct != null) {
            reloadConsumption();
        } else
        if (mCombinedProductId != null) {
            // Loaded synchronously from the data store, so no server reply is awaited before
            // reloadConsumption.
            mProduct = dataStore().combinedProduct(mCombinedProductId);
            reloadConsumption();
        }
    }

    @Override
    protected void saveConsumption(Boolean continueWithNextConsumption) {

        mContinueWithNextConsumption = continueWithNextConsumption;
        mAmount = getFilledInAmount();
        try {
            // Edit type 1 adds to the daily consumptions; any other type adds to the diary for
            // mDay and mPeriod.
            if (mEditType == 1) {
                client().addCombinedProductToDailyConsumptions (mCombinedProductId, mAmount, mPeriod, this);
            } else {
                client().addCombinedProductToDiary(mCombinedProductId, mAmount, mDay, mPeriod, this);
            }
        }catch (Exception ex){}

    }

    @Override
    protected boolean isFavorite() {
        if (mFavoriteItem != null)
            return true;
        if (mProduct == null)
            return false;

        if (mFavorites == null)
            return false;

        for (Favorite f : mFavorites) {
            // A match is cached and fills in only the amount, and only if none is set yet.
            if (TextUtils.equals(f.combinedProductID,mProduct.getEntityId())) {
                mFavoriteItem = f;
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

        Favorite f = (mFavoriteItem != null) ? mFavoriteItem : new Favorite();
        if (mFavoriteId != null)
            f.entityId = mFavoriteId;
        f.combinedProductID = mProduct.getEntityId();
        f.amount = mAmount;

        try {
            client().saveFavorite(f, CombinedProductConsumptionEditActivity.this);
        } catch (Exception ex) {
            Toast.makeText(CombinedProductConsumptionEditActivity.this, "Mislukt", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            case ConsumptionList: // we don't care this was a list for actual consumption
            case DailyConsumptionList://we don't care that was a list for actual consumption
            {
                finishWithSuccess(mContinueWithNextConsumption);
            }
            return true;
            default:
        }

        return super.responseReceived(response);
    }
}
