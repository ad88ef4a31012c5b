/*
 * Looks up a product by its EAN barcode and offers to save it as a favorite. onResume sends two
 * requests, one for the favorites list and one for the product, and responseReceived stores each
 * result. reload() runs only once both have arrived, or at once on a NotFound error, and builds
 * one of three states: not found, already a favorite, or ready to confirm. Confirming sends
 * saveFavorite, and the Favorite response opens MyFavoritesActivity in a cleared task. Continue
 * opens ProductGroupsActivity, and an OK result from it is passed back to whoever started this
 * screen.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.BrandProduct;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.views.TitleBarView;

public class AddFavoriteActivity extends MenuActivity implements IResponseHandler, View.OnClickListener {

    /**
     * Intent extra keys the caller uses to pass the barcode and the not-found behaviour.
     */
    public static final String EXTRA_EAN = "AddFavoriteActivity.ean";
    public static final String EXTRA_SHOULD_ADD_PRODUCT_IF_NOT_FOUND = "AddFavoriteActivity.shouldAddProductIfNotFound";

    private String mEan;
    private List<Favorite> mFavorites;
    private BrandProduct mBrandProduct;
    private View mContentView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private View mConfirmButton, mCancelButton, mContinueButton;

    /**
     * Request code for ProductGroupsActivity; onActivityResult checks for it.
     */
    private final int REQUEST_CODE_NEW_PRODUCT = 0;

    /**
     * When true, the not-found state shows the continue button so the user can add the product.
     */
    private boolean mShouldAddProductIfNotFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mEan = intent.getStringExtra(EXTRA_EAN);
        // A missing extra reads as false, so the continue button stays hidden.
        mShouldAddProductIfNotFound = getIntent().getBooleanExtra(EXTRA_SHOULD_ADD_PRODUCT_IF_NOT_FOUND, false);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_addfavorite);
        mContentView = findViewById(R.id.content);
        mTitleView = (TextView) findViewById(R.id.addfavorite_title);
        mDescriptionView = (TextView) findViewById(R.id.addfavorite_description);

        mConfirmButton = findViewById(R.id.addfavorite_confirm);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = findViewById(R.id.addfavorite_cancel);
        mCancelButton.setOnClickListener(this);
        mContinueButton = findViewById(R.id.addfavorite_continue);
        mContinueButton.setOnClickListener(this);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // INVISIBLE keeps the left button's space in the title bar, while GONE collapses the right
        // one.
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.GONE);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addfavorite_confirm:
                // Tapping before the product has loaded does nothing; reload also hides this
                // button whenever no product is known.
                if (mBrandProduct == null) return;

                Favorite favorite = new Favorite();
                favorite.brandName = mBrandProduct.brandName;
                favorite.productName = mBrandProduct.productName;
                // The entity id stored here is the same value reload compares against to detect an
                // existing favorite.
                favorite.brandProductID = mBrandProduct.getEntityId();

                // Any exception from saveFavorite is caught and dropped, so the screen stays as it
                // is and shows no message.
                try {
                    client().saveFavorite(favorite, this);
                } catch (Exception e) {

                }
                break;
            case R.id.addfavorite_cancel:
                finish();
                break;
            case R.id.addfavorite_continue:
                // The result comes back in onActivityResult under REQUEST_CODE_NEW_PRODUCT.
                startActivityForResult(new Intent(this, ProductGroupsActivity.class), REQUEST_CODE_NEW_PRODUCT);
                break;
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are sent on every resume and may answer in either order; responseReceived
        // waits for both before calling reload.
        client().getFavorites(this, false);
        client().getBrandProductOnEan(mEan, this);
    }

    @Override
    protected void onStart() {

        // Without a user token, MainActivity is started in a cleared task, but this method still
        // goes on to super.onStart and screen tracking.
        if (!UserSettings.hasUserToken()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onStart();

        GoogleTracker.trackScreen(this, "Maak favoriet");
    }

    /**
     * Continue is hidden first and shown again only in the not-found branch when the flag is set.
     * The content view is made visible only at the end of this method.
     */
    private void reload() {
        mContinueButton.setVisibility(View.GONE);
        if (mBrandProduct == null) {
            this.mTitleView.setText(null);
            this.mTitleView.setVisibility(View.GONE);

            if (mShouldAddProductIfNotFound) {
                this.mDescriptionView.setText(R.string.addFavoriteDescriptionNotFoundWithContinue);
                this.mContinueButton.setVisibility(View.VISIBLE);
            } else {

                this.mDescriptionView.setText(R.string.addFavoriteDescriptionNotFound);
            }
            this.mDescriptionView.setVisibility(View.VISIBLE);

            this.mConfirmButton.setVisibility(View.GONE);
        } else {
            // Linear scan by product id; TextUtils.equals also matches two null ids. A null
            // favorites list counts as not a favorite.
            boolean isFav = false;
            if (mFavorites != null) {
                for (Favorite favorite : mFavorites) {
                    if (TextUtils.equals(favorite.brandProductID, mBrandProduct.getEntityId())) {
                        isFav = true;
                        break;
                    }
                }
            }
            String title = mBrandProduct.productName;
            // With brand "B" and product "P", the title is addFavoriteTitle formatted with P and
            // B; with an empty brand it is just "P".
            if (!TextUtils.isEmpty(mBrandProduct.brandName)) {
                title = getString(R.string.addFavoriteTitle, title, mBrandProduct.brandName);
            }
            this.mTitleView.setText(title);
            this.mTitleView.setVisibility(View.VISIBLE);

            String description = isFav ? getString(R.string.addFavoriteDescriptionAlreadyFav) : getString(R.string.addFavoriteDescription, mBrandProduct.productName, mBrandProduct.brandName);
            this.mDescriptionView.setText(description);
            this.mDescriptionView.setVisibility(View.VISIBLE);

            // Hiding confirm for an existing favorite stops this screen from saving the same
            // product twice.
            this.mConfirmButton.setVisibility(isFav ? View.GONE : View.VISIBLE);
        }
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            case Error:
                // A NotFound answer means the barcode matched no product. The scan is logged as a
                // failure, and reload shows the not-found state without waiting for the favorites
                // list.
                if (response.statusCode == ServerResponse.HttpStatusCode.NotFound) {

                    if (mEan != null) {
                        GoogleTracker.trackBarcodeScan(mEan, false);
                    }
                    reload();
                } else if (response.statusCode == ServerResponse.HttpStatusCode.ServerMessage) {
                    // Returns false only for ServerMessage, reporting the response as unhandled
                    // here.
                    return false;
                } else {
                    // Every other error gets a generic server-message dialog with a single OK
                    // button.
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(getString(R.string.serverMessage));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                return true;
            case Favorite:
                Intent intent = new Intent();
                intent.setClass(this, MyFavoritesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                return true;
            case FavoriteList:
                // The list is stored in every case. reload runs only if the product has already
                // arrived; otherwise the BrandProduct case will call it.
                mFavorites = response.items;
                if (mBrandProduct != null) {
                    reload();
                }
                return true;

            case BrandProduct:
                // The item can be null. In that case the scan is logged as unsuccessful, as it is
                // for a product whose entityId is null.
                mBrandProduct = (BrandProduct) response.item;

                if (mEan != null) {
                    GoogleTracker.trackBarcodeScan(mEan, mBrandProduct != null && mBrandProduct.entityId != null);
                }
                // reload waits here for the favorites list, so the already-favorite check never
                // runs against a list that has not arrived.
                if (mFavorites != null) {
                    reload();
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from product creation is forwarded: the same code and data go to this
        // activity's caller, and this screen closes.
        if (requestCode == REQUEST_CODE_NEW_PRODUCT && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }
}
