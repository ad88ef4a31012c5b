/*
 * Edits the amount, unit and preparation variant of one logged food item: a consumption on a day
 * and period, a daily consumption, an item inside a combined dish, or a favorite. The static
 * factories choose the concrete edit screen from whichever id the source record carries, then add
 * the shared extras; onCreate reads those extras back, preloads amount and unit from the stored
 * record and wires the buttons. Each onStart requests the favorites list, and its reply stores the
 * list and calls the abstract retrieveAllData hook. reloadConsumption redraws the amount box,
 * variant table and unit table from mProduct and the selection fields, which the row click
 * handlers change. Saves go through the server client, and finishWithSuccess hands the consumption
 * id and a continue flag back to the caller.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.BaseActivity;
import nl.almelin.eetmeter.activities.about.AboutMyDishActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.IProduct;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.Product;
import nl.almelin.eetmeter.views.HeaderView;
import nl.almelin.eetmeter.views.TitleBarView;

public abstract class ConsumptionEditBaseActivity extends BaseActivity implements IResponseHandler {

    // ***** EXTRAS *****
    public static final String EXTRA_PERIOD = "period";
    public static final String EXTRA_DAY = "day";
    public static final String EXTRA_CONSUMPTION_ID = "id";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRODUCT_UNIT_ID = "productUnitId";
    /**
     * Unlike the other keys, this one carries the class name as a prefix; it holds the favorite's
     * entityId and is read into mFavoriteId at the end of onCreate.
     */
    public static final String EXTRA_FAVORITE_ID = "ConsumptionEditBaseActivity.favoriteId";

    /**
     * Written into the result Intent by finishWithSuccess; this class never reads it from the
     * launching Intent.
     */
    public static final String EXTRA_CONTINUE_WITH_NEXT = "continueWithNext";
    /**
     * addBaseExtras sets this to true on every Intent built by these factories, even when a
     * consumption id is added afterwards.
     */
    public static final String EXTRA_NEW = "new";
    public static final String EXTRA_TYPE = "type";
    /**
     * Id of the combined dish an item is added to or edited in; with
     * EXTRA_COMBINED_PRODUCT_ITEM_ID it makes onCreate load amount and unit from that dish item.
     */
    public static final String EXTRA_ADD_TO_COMBINED_PRODUCT_ID = "addToCombinedProductId";
    public static final String EXTRA_COMBINED_PRODUCT_ITEM_ID = "combinedProductItemId";
    /**
     * Result code set by productNotFound, which finishes the screen without any result data.
     */
    public static final int RESULT_PRODUCT_NOT_FOUND = 1001;

    // ***** WIDGETS *****
    private EditText mAmountEditBox = null;
    /**
     * Heart icon that toggles the favorite; it is visible only for the plain consumption edit
     * type.
     */
    private ImageView mFavIconView = null;
    private TextView mAmountLabel = null;

    protected TableLayout mPreparationVariantsTable = null;
    private View mPreparationVariantsHeader = null;

    private TableLayout mProductUnitTable = null;

    private HeaderView mProductUnitTableHeader = null;

    private Button mDoneButton = null;
    private Button mNextButton = null;

    protected TextView mConsumptionNote = null;

    protected LinearLayout mPreparationMethodFootNote = null;
    protected TextView mPreparationMethodFootNoteText = null;

    protected RelativeLayout mUnitFootNote = null;
    protected TextView mUnitFootNoteText = null;

    private Boolean mNew = false;
    /**
     * Cleared when an existing record is opened, which hides the Next button.
     */
    private Boolean mNextButtonAvailable = true;
    /**
     * One of the CONSUMPTION_EDIT_TYPE_ values; it picks the title, which buttons show, and
     * whether Done saves a favorite or a consumption.
     */
    protected int mEditType = 0;
    /**
     * Favorite returned by the server after a save and cleared on a delete confirmation;
     * deleteFavorite reads its entityId.
     */
    protected Favorite mFavoriteItem;
    /**
     * Latest list from the favorites request made in onStart and after each favorite change.
     */
    protected List<Favorite> mFavorites;

    protected int mPeriod = 0;
    /**
     * Day only, without time of day; when the Intent carries no day, onCreate sets it to today.
     */
    protected Date mDay = null;
    protected String mConsumptionId = null;
    /**
     * Amount as stored or as last typed; null or zero makes fillAmountData leave the box empty so
     * the hint 1 shows.
     */
    protected Double mAmount = null;
    protected IProduct mProduct = null;
    /**
     * Entity id of the checked unit; fillProductUnitRows replaces it with the first non-obsolete
     * unit when it is null or not among the shown units.
     */
    protected String mSelectedProductUnitId = null;
    /**
     * Checked preparation variant; when set, its units replace the product's own units in the unit
     * table.
     */
    protected IProduct mSelectedPreparationVariant;
    /**
     * Kept next to the variant object so the same variant can be matched again when the list is
     * rebuilt.
     */
    protected String mSelectedPreparationVariantProductId;
    protected String mAddToCombinedProductId = null;

    protected String mCombinedProductItemId = null;
    protected String mFavoriteId;

    // ***** EDIT TYPE CONSTANTS *****
    public static final int CONSUMPTION_EDIT_TYPE_CONSUMPTION = 0;
    public static final int CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION = 1;
    public static final int CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT = 2;
    /**
     * getIntentForFavoriteEdit passes the literal 4, which equals this constant.
     */
    public static final int CONSUMPTION_EDIT_TYPE_FAVORITE = 4;

    // ***** INTENT CONSTRUCTORS *****
    private static Intent addBaseExtras(Intent intent, Date day, int period, int type, String addToCombinedProductId) {
        // ***** EXTRAS *****
        if (day != null) {
            // Stored as epoch milliseconds; when it is absent, onCreate falls back to today.
            intent.putExtra(EXTRA_DAY, day.getTime());
        }
        intent.putExtra(EXTRA_PERIOD, period);
        intent.putExtra(EXTRA_NEW, true);
        intent.putExtra(EXTRA_TYPE, type);
        // Added only when present, so onCreate reads null and skips the combined-dish lookup.
        if (addToCombinedProductId != null) {
            intent.putExtra(EXTRA_ADD_TO_COMBINED_PRODUCT_ID, addToCombinedProductId);
        }
        return intent;
    }

    /**
     * Picks the target screen from the first non-null id, checked in the order brand product, own
     * product unit, combined product, base product unit; a favorite with none of these yields
     * null. The combined product path does not pass addToCombinedProductId. The favorite's
     * entityId is attached so onCreate can keep it in mFavoriteId.
     */
    public static Intent getIntentForFavorite(Context context, Favorite favoriteItem, Date day, int period, int type, String addToCombinedProductId) {
        Intent intent = null;
        if (favoriteItem.brandProductID != null) {
            intent = getIntentForBrandProductWithId(context, favoriteItem.brandProductID, day, period, type, addToCombinedProductId);
        } else if (favoriteItem.ownProductUnitID != null) {
            intent = getIntentForOwnProductWithOwnProductUnitId(context, favoriteItem.ownProductUnitID, day, period, type, addToCombinedProductId);
        } else if (favoriteItem.combinedProductID != null) {
            intent = getIntentForCombinedProductWithId(context, favoriteItem.combinedProductID, day, period, type);
        } else if (favoriteItem.productUnitID != null) {
            intent = getIntentForBaseProductWithProductUnitId(context, favoriteItem.productUnitID, favoriteItem.baseProductSynonymID, day, period, type, addToCombinedProductId);
        }
        if (intent != null) {
            intent.putExtra(EXTRA_FAVORITE_ID, favoriteItem.entityId);
        }
        return intent;
    }

    public static Intent getIntentForFavoriteEdit(Context context, Favorite favoriteItem) {
        // Opens a favorite with no day, so onCreate uses today, with period 0 and the favorite
        // type; that type hides Next and the heart and makes Done call saveFavorite.
        return getIntentForFavorite(context, favoriteItem, null, 0, 4, null);
    }

    /**
     * Checks ids in the same order as for favorites but without the combined product case; a
     * consumption with no brand, own or base unit id returns null. The added consumption id makes
     * onCreate reload amount and unit and hide Next.
     */
    public static Intent getIntentForConsumption(Context context, Consumption consumption, Date day) {
        Intent intent = null;
        int period = consumption.getPeriod();
        if (consumption.getBrandProductID() != null) {
            intent = getIntentForBrandProductWithId(context, consumption.getBrandProductID(), day, period, CONSUMPTION_EDIT_TYPE_CONSUMPTION, null);
        } else if (consumption.getOwnProductUnitID() != null) {
            intent = getIntentForOwnProductWithOwnProductUnitId(context, consumption.getOwnProductUnitID(), day, period, CONSUMPTION_EDIT_TYPE_CONSUMPTION, null);
        } else if (consumption.getProductUnitID() != null) {
            intent = getIntentForBaseProductWithProductUnitId(context, consumption.getProductUnitID(), consumption.getBaseProductSynonymID(), day, period, CONSUMPTION_EDIT_TYPE_CONSUMPTION, null);
        }
        if (intent != null) {
            intent.putExtra(EXTRA_CONSUMPTION_ID, consumption.getConsumptionID());
        }
        return intent;
    }

    /**
     * Passes no day, so the opened screen uses today; the id travels under EXTRA_CONSUMPTION_ID,
     * and onCreate looks it up as a daily consumption because of the type.
     */
    public static Intent getIntentForDailyConsumption(Context context, DailyConsumption dailyConsumption) {
        Intent intent = null;
        int period = dailyConsumption.getPeriod();
        if (dailyConsumption.getBrandProductID() != null) {
            intent = getIntentForBrandProductWithId(context, dailyConsumption.getBrandProductID(), null, period, CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION, null);
        } else if (dailyConsumption.getOwnProductUnitID() != null) {
            intent = getIntentForOwnProductWithOwnProductUnitId(context, dailyConsumption.getOwnProductUnitID(), null, period, CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION, null);
        } else if (dailyConsumption.getProductUnitID() != null) {
            intent = getIntentForBaseProductWithProductUnitId(context, dailyConsumption.getProductUnitID(), dailyConsumption.getBaseProductSynonymID(), null, period, CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION, null);
        }
        if (intent != null) {
            intent.putExtra(EXTRA_CONSUMPTION_ID, dailyConsumption.getDailyConsumptionID());
        }
        return intent;
    }

    /**
     * Uses period 0 and no day; after the screen is chosen, the parent dish id and the item id are
     * added so onCreate can find the item in that dish and prefill amount and unit.
     */
    public static Intent getIntentForCombinedProductItem(Context context, CombinedProductItem cpi) {
        Intent intent = null;
        if (cpi.getBrandProductID() != null) {
            intent = getIntentForBrandProductWithId(context, cpi.getBrandProductID(), null, 0, CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT, null);
        } else if (cpi.getOwnProductUnitID() != null) {
            intent = getIntentForOwnProductWithOwnProductUnitId(context, cpi.getOwnProductUnitID(), null, 0, CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT, null);
        } else if (cpi.getProductUnitID() != null) {
            intent = getIntentForBaseProductWithProductUnitId(context, cpi.getProductUnitID(), cpi.getBaseProductSynonymID(), null, 0, CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT, null);
        }
        if (intent != null) {
            intent.putExtra(EXTRA_ADD_TO_COMBINED_PRODUCT_ID, cpi.getCombinedProduct().getCombinedProductID());
            intent.putExtra(EXTRA_COMBINED_PRODUCT_ITEM_ID, cpi.getCombinedProductItemID());
        }
        return intent;
    }

    /**
     * Both base product factories open the same screen; this one names the product itself, while
     * the next names a unit, which onCreate also preselects.
     */
    public static Intent getIntentForBaseProductWithId(Context context, String baseProductId, String baseProductSynonymId, Date day, int period, int type,
                                                       String addToCombinedProductId) {
        Intent intent = new Intent(context, BaseProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);

        // ***** EXTRAS *****
        intent.putExtra("BaseProductConsumptionEditActivity.baseProductId", baseProductId);
        intent.putExtra("BaseProductConsumptionEditActivity.baseProductSynonymId", baseProductSynonymId);
        return intent;
    }

    /**
     * The unit id goes under the shared EXTRA_PRODUCT_UNIT_ID key, so onCreate preselects it
     * before any stored record is consulted.
     */
    public static Intent getIntentForBaseProductWithProductUnitId(Context context, String productUnitId, String baseProductSynonymId, Date day, int period,
                                                                  int type, String addToCombinedProductId) {
        Intent intent = new Intent(context, BaseProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);

        // ***** EXTRAS *****
        intent.putExtra("BaseProductConsumptionEditActivity.baseProductSynonymId", baseProductSynonymId);
        intent.putExtra(EXTRA_PRODUCT_UNIT_ID, productUnitId);
        return intent;
    }

    /**
     * Opens the brand product screen by brand product id.
     */
    public static Intent getIntentForBrandProductWithId(Context context, String brandProductId, Date day, int period, int type, String addToCombinedProductId) {
        Intent intent = new Intent(context, BrandProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);

        // ***** EXTRAS *****
        intent.putExtra("BrandProductConsumptionEditActivity.brandProductId", brandProductId);
        return intent;
    }

    /**
     * Same screen as above, but it passes the ean string instead of a brand product id.
     */
    public static Intent getIntentForBrandProductWithEan(Context context, String ean, Date day, int period, int type,
                                                         String addToCombinedProductId) {
        Intent intent = new Intent(context, BrandProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);

        // ***** EXTRAS *****
        intent.putExtra("BrandProductConsumptionEditActivity.ean", ean);
        return intent;
    }

    /**
     * Own products also put their own unit id under EXTRA_PRODUCT_UNIT_ID, so onCreate preselects
     * it the same way as a base product unit.
     */
    public static Intent getIntentForOwnProductWithOwnProductUnitId(Context context, String ownProductUnitId, Date day, int period, int type,
                                                                    String addToCombinedProductId) {
        Intent intent = new Intent(context, OwnProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);

        // ***** EXTRAS *****
        intent.putExtra(EXTRA_PRODUCT_UNIT_ID, ownProductUnitId);
        return intent;
    }

    public static Intent getIntentForOwnProductWithId(Context context, String ownProductId, Date day, int period, int type, String addToCombinedProductId) {
        Intent intent = new Intent(context, OwnProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);
        // ***** EXTRAS *****
        intent.putExtra("OwnProductConsumptionEditActivity.ownProductId", ownProductId);
        return intent;
    }

    /**
     * Passes null as the dish id, so an Intent built here never carries
     * EXTRA_ADD_TO_COMBINED_PRODUCT_ID.
     */
    public static Intent getIntentForCombinedProductWithId(Context context, String combinedProductId, Date day, int period, int type) {
        Intent intent = new Intent(context, CombinedProductConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, null);

        // ***** EXTRAS *****
        intent.putExtra("CombinedProductConsumptionEditActivity.combinedProductId", combinedProductId);
        return intent;
    }

    /**
     * Opens the recipe screen with the same base extras as the other factories.
     */
    public static Intent getIntentForRecipeWithId(Context context, String recipeId, Date day, int period, int type, String addToCombinedProductId) {
        Intent intent = new Intent(context, RecipeConsumptionEditActivity.class);
        addBaseExtras(intent, day, period, type, addToCombinedProductId);

        // ***** EXTRAS *****
        intent.putExtra("RecipeConsumptionEditActivity.recipeId", recipeId);
        return intent;
    }

    // ***** BASE ACTIVITY INTERFACE *****
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNew = getIntent().getBooleanExtra(EXTRA_NEW, false);
        mEditType = getIntent().getIntExtra(EXTRA_TYPE, CONSUMPTION_EDIT_TYPE_CONSUMPTION);
        // Truncates the passed time to its day; with no extra, the default is today.
        mDay = DateUtilities.day(getIntent().getLongExtra(EXTRA_DAY, DateUtilities.day().getTime()));
        mPeriod = getIntent().getIntExtra(EXTRA_PERIOD, 0);
        mAddToCombinedProductId = getIntent().getStringExtra(EXTRA_ADD_TO_COMBINED_PRODUCT_ID);
        mCombinedProductItemId = getIntent().getStringExtra(EXTRA_COMBINED_PRODUCT_ITEM_ID);
        // The unit id from the Intent is read before any stored record, so a unit passed in
        // explicitly wins over the record's own unit.
        mSelectedProductUnitId = getIntent().getStringExtra(EXTRA_PRODUCT_UNIT_ID);
        mConsumptionId = getIntent().getStringExtra(EXTRA_CONSUMPTION_ID);
        // For an existing record, Next is hidden, and the amount plus, if none was passed, the
        // unit come from the stored daily consumption or consumption; a record that is not found
        // leaves both unchanged.
        if (mConsumptionId != null) {
            mNextButtonAvailable = false;
            Consumption consumption;
            if (mEditType == CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION) {
                DailyConsumption dailyConsumption = dataStore().dailyConsumption(mConsumptionId);
                if (dailyConsumption != null) {
                    mAmount = dailyConsumption.getAmount();
                    if (mSelectedProductUnitId == null) {
                        mSelectedProductUnitId = dailyConsumption.getProductUnitID();
                    }
                }
            } else {
                consumption = dataStore().consumption(mConsumptionId);
                if (consumption != null) {
                    mAmount = consumption.getAmount();
                    if (mSelectedProductUnitId == null) {
                        mSelectedProductUnitId = consumption.getProductUnitID();
                    }
                }
            }
        }

        // Editing an item inside a dish: the dish's items are scanned for the matching id, whose
        // amount overrides any amount loaded above and whose unit is used only if none is set yet.
        if (mAddToCombinedProductId != null && mCombinedProductItemId != null) {
            List<CombinedProductItem> combinedProductItemList = dataStore().combinedProduct(mAddToCombinedProductId).getCombinedProductItemList();
            for (CombinedProductItem cpi : combinedProductItemList) {
                if (cpi.getCombinedProductItemID().equals(mCombinedProductItemId)) {
                    mAmount = cpi.getAmount();
                    if (mSelectedProductUnitId == null) {
                        mSelectedProductUnitId = cpi.getProductUnitID();
                    }
                    break;
                }
            }
        }
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_consumptionedit);

        // ***** WIDGETFINDING *****
        mAmountEditBox = (EditText) findViewById(R.id.consumptionedit_amount);
        mFavIconView = (ImageView) findViewById(R.id.consumptionedit_fav_icon);
        mAmountLabel = (TextView) findViewById(R.id.consumptionedit_amount_label);

        mConsumptionNote = (TextView) findViewById(R.id.consumptionedit_amount_footer_text);

        mPreparationVariantsHeader = findViewById(R.id.consumptionedit_preparationlist_header);
        mPreparationVariantsTable = (TableLayout) findViewById(R.id.consumptionedit_preparationlist);

        mPreparationMethodFootNote = (LinearLayout) findViewById(R.id.consumptionEdit_preparationList_note);
        // Both footnotes start hidden, and this class does not show them again.
        mPreparationMethodFootNote.setVisibility(View.GONE);
        mPreparationMethodFootNoteText = (TextView) findViewById(R.id.tableRowPreparationMethodFootnoteText);

        mUnitFootNote = (RelativeLayout) findViewById(R.id.consumptionEdit_unitList_note);
        mUnitFootNote.setVisibility(View.GONE);
        mUnitFootNoteText = (TextView) findViewById(R.id.tableRowUnitFootnoteText);

        mProductUnitTableHeader = (HeaderView) findViewById(R.id.consumptionedit_unitlist_header);
        mProductUnitTable = (TableLayout) findViewById(R.id.consumptionedit_unitlist);
        mDoneButton = (Button) findViewById(R.id.consumptionedit_donebutton);
        mNextButton = (Button) findViewById(R.id.consumptionedit_nextbutton);

        // Next is hidden for dish items, favorites and existing records, so it appears only when a
        // new consumption or daily consumption is entered.
        if (mEditType == CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT || mEditType == CONSUMPTION_EDIT_TYPE_FAVORITE || !mNextButtonAvailable ) {
            mNextButton.setVisibility(View.GONE);
        }

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setLeftButtonVisibility(View.INVISIBLE);


        // ***** OTHERS *****
        if (mEditType != CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION && mEditType != CONSUMPTION_EDIT_TYPE_FAVORITE && mEditType != CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT) {
            mFavIconView.setVisibility(View.VISIBLE);
        } else {
            mFavIconView.setVisibility(View.GONE);
        }

        switch (mEditType) {
            case CONSUMPTION_EDIT_TYPE_CONSUMPTION:
                // The title is looked up by resource name; for example, period 2 reads the string
                // resource period_2.
                String periodName = String.format("period_%d", mPeriod);
                int resourceID = this.getResources().getIdentifier(periodName, "string", this.getPackageName());
                String period = getString(resourceID);
                titleBar.setText(period);
                break;

            case CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT:
                titleBar.setText(R.string.titlemydish);
                break;

            case CONSUMPTION_EDIT_TYPE_DIALY_CONSUMPTION:
                titleBar.setText(R.string.titledailyconsumption);
                break;

            case CONSUMPTION_EDIT_TYPE_FAVORITE:
                titleBar.setText(R.string.titlefavorite);
                break;
        }

        // Dish item edits get an info button in the title bar that opens the help screen for
        // dishes.
        if (mEditType == CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT) {
            titleBar.setRightButtonVisibility(View.VISIBLE);
            ImageButton rightButton = titleBar.getRightButton();
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.info_selected));
            drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.info_selected));
            // The empty state set matches every state, so it must come after the pressed and
            // focused entries or they would never be used.
            drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.info));
            rightButton.setImageDrawable(drawable);
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConsumptionEditBaseActivity.this, AboutMyDishActivity.class);
                    startActivity(intent);
                }

            });
        } else {
            titleBar.setRightButtonVisibility(View.INVISIBLE);
        }

        // Done saves a favorite in favorite mode and otherwise saves a consumption without
        // continuing; Next asks to continue and does nothing in favorite mode.
        mDoneButton.setOnClickListener(view -> {

            if (mEditType == CONSUMPTION_EDIT_TYPE_FAVORITE) {
                saveFavorite();
            } else {
                saveConsumption(false);
            }

        });

        mNextButton.setOnClickListener(view -> {

            if (mEditType != CONSUMPTION_EDIT_TYPE_FAVORITE) {
                saveConsumption(true);
            }

        });

        // The heart toggles: isFavorite decides between deleting the current favorite and saving a
        // new one, and both replies reach responseReceived, which requests the list again.
        mFavIconView.setOnClickListener(view -> {

            if (ConsumptionEditBaseActivity.this.isFavorite()) {
                deleteFavorite();
            } else {
                saveFavorite();
            }

        });

        // Only getIntentForFavorite sets this extra; other Intents leave mFavoriteId null.
        mFavoriteId = getIntent().getStringExtra(EXTRA_FAVORITE_ID);
    }

    // ***** CONSUMPTION MANIPULATION *****
    protected double getFilledInAmount() {
        // get amount
        String amountString = mAmountEditBox.getText().toString();
        // An empty box counts as 1, which matches the hint set by fillAmountData.
        if (amountString.length() == 0) amountString = "1";
        double amount;
        try {
            // A comma is accepted as the decimal separator, so 1,5 parses as 1.5; text that cannot
            // be parsed falls back to 1.
            amount = Double.parseDouble(amountString.replace(',', '.'));
        } catch (Exception ex) {
            amount = 1;
        }
        // Zero and negative values such as -2 also become 1.
        if (amount <= 0) {
            amount = 1;
        }
        return amount;
    }

    /**
     * Reports RESULT_PRODUCT_NOT_FOUND to the caller without result data and closes the screen.
     */
    protected void productNotFound() {
        setResult(RESULT_PRODUCT_NOT_FOUND);
        this.finish();
    }

    /**
     * Builds a full Consumption from the current fields and the ids the subclass passes in. It
     * sends mAmount, not the box contents, so callers must store the typed amount first. A missing
     * or empty id gets a new GUID, which stays in mConsumptionId so finishWithSuccess returns it.
     * A successful reply runs the handler's OnSuccess; a failed reply or an exception while
     * sending shows the same server alert.
     */
    protected void saveConsumption(String productUnitId, String baseProductSynonymId, String brandProductId, String ownProductUnitId, boolean daily, final IConsumptionSavedHandler consumptionSavedHandler) {
        Consumption consumption = new Consumption();
        if (mConsumptionId == null || mConsumptionId.isEmpty()) {
            mConsumptionId = dataStore().newGuid();
        }
        consumption.setConsumptionID(mConsumptionId);
        consumption.setAmount(mAmount);
        consumption.setBaseProductSynonymID(baseProductSynonymId);
        consumption.setBrandProductID(brandProductId);
        consumption.setOwnProductUnitID(ownProductUnitId);
        consumption.setProductUnitID(productUnitId);
        consumption.setDate(DateUtilities.toIntDate(mDay));
        consumption.setPeriod(mPeriod);
        consumption.setIsDaily(daily);
        try {
            client().saveConsumption(consumption, new IResponseHandler() {
                @Override
                public Boolean responseReceived(ServerResponse response) {
                    if (response.success) {
                        consumptionSavedHandler.OnSuccess();
                    } else {
                        showAlert(getString(R.string.serverMessage), getString(R.string.serverMessageTitle));
                    }
                    return true;
                }

                @Override
                public Boolean showProgressDialog() {
                    return true;
                }
            });
        } catch (Exception e) {
            showAlert(getString(R.string.serverMessage), getString(R.string.serverMessageTitle));
        }
    }

    /**
     * A single OK button with no listener only dismisses the dialog; a null title leaves it
     * untitled.
     */
    protected void showAlert(String message, String title) {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(ConsumptionEditBaseActivity.this).create();
        alertDialog.setMessage(message);
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * Decides the heart image and whether tapping the heart deletes or saves a favorite.
     */
    protected abstract boolean isFavorite();

    /**
     * Stores the typed amount in mAmount first so a later fillAmountData shows what was typed;
     * mFavoriteItem must be set, because its entityId names the favorite to delete.
     */
    private void deleteFavorite() {
        mAmount = getFilledInAmount();
        client().deleteFavorite(mFavoriteItem.entityId, this);
    }

    /**
     * Called by Done in favorite mode and by the heart when isFavorite is false.
     */
    protected abstract void saveFavorite();

    /**
     * Handles the favorite replies for this screen. A list reply stores the favorites and triggers
     * retrieveAllData. A saved favorite closes the screen in favorite mode; otherwise it is kept
     * and a new list is requested, and a delete confirmation does the same after clearing
     * mFavoriteItem. Any other response type returns false.
     */
    @Override
    public Boolean responseReceived(ServerResponse serverResponse) {
        Boolean result = false;
        switch (serverResponse.responseType) {
            case FavoriteList:
                // The list reply's items are used as Favorite objects.
                mFavorites = (List<Favorite>) serverResponse.items;
                retrieveAllData();
                result = true;
                break;

            case Favorite:
                if (mEditType == CONSUMPTION_EDIT_TYPE_FAVORITE) {
                    // In favorite mode, saving the favorite completes the edit, so the screen
                    // closes with RESULT_OK and no continue.
                    finishWithSuccess(false);
                } else {
                    mFavoriteItem = (Favorite) serverResponse.item;
                    client().getFavorites(this, false);
                }
                result = true;
                break;
            case FavoriteDeleteConfirmation:
                mFavoriteItem = null;
                client().getFavorites(this, false);
                result = true;
                break;
        }
        return result;
    }
    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    /**
     * Runs on every start, not only on creation, so returning to the screen fetches favorites
     * again and, through responseReceived, calls retrieveAllData again; the screen is also logged
     * under the name Consumptie.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Consumptie");
        client().getFavorites(this, false);
    }

    /**
     * Called each time the favorites list arrives in responseReceived.
     */
    protected abstract void retrieveAllData();

    /**
     * Called by Done with false and by Next with true.
     */
    protected abstract void saveConsumption(Boolean continueWithNext);

    /**
     * Redraws the whole form from the current fields; variant rows are filled before unit rows
     * because the unit list comes from the selected variant. mProduct must be set. The note is
     * made visible for custom products but is never hidden again here.
     */
    protected void reloadConsumption() {

        fillAmountData();
        fillPreparationVariantRows();
        fillProductUnitRows();

        if (mProduct.isCustom()) {
            mConsumptionNote.setVisibility(View.VISIBLE);
        }
    }

    // ***** VIEW POPULATION *****

    protected void fillAmountData() {
        // ***** FAV ICON *****
        mFavIconView.setImageResource(isFavorite() ? R.drawable.ic_heart : R.drawable.ic_heart_outline);

        // ***** AMOUNT DATA *****
        mAmountEditBox.setHint("1");
        // Zero also leaves the box empty. DecimalFormat #.## shows at most two decimals, so 2.0
        // shows as 2 and 0.333 as 0.33, and it uses the device locale's separator, which is why
        // getFilledInAmount accepts a comma.
        if (mAmount != null && mAmount != 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            mAmountEditBox.setText(decimalFormat.format(mAmount));
        } else {
            mAmountEditBox.setText("");
        }
        // ***** LABEL *****
        String labelString;
        // With a brand, the label is product then brand, so product A and brand B give "A, B";
        // otherwise it is only the product name.
        if (!TextUtils.isEmpty(getBrandName())) {
            labelString = String.format("%s, %s", getProductName(), getBrandName());
        } else {
            labelString = getProductName();
        }
        mAmountLabel.setText(labelString);
    }

    /**
     * Protected hooks for the label, so subclasses can override how the names are read.
     */
    protected String getBrandName() {
        return mProduct.getBrandName(this);
    }

    protected String getProductName() {
        return mProduct.getProductName();
    }

    protected void fillPreparationVariantRows() {

        // Rows are rebuilt from scratch on each reload; with no variants the table is left empty,
        // and its visibility is not changed here.
        mPreparationVariantsTable.removeAllViews();

        List<Product> preparationVariantProducts = mProduct.getPreparationVariantProducts();

        if (preparationVariantProducts == null || preparationVariantProducts.isEmpty()) {
            return;
        }

        // a single variant with a hidden preparation method is selected without showing the list
        if (preparationVariantProducts.size() == 1 && client().isHiddenPreparationMethod(preparationVariantProducts.get(0).preparationMethodName)) {
            mSelectedPreparationVariant = preparationVariantProducts.get(0);
            mSelectedPreparationVariantProductId = mSelectedPreparationVariant.getEntityId();
            return;
        }

        mPreparationVariantsHeader.setVisibility(View.VISIBLE);
        mPreparationVariantsTable.setVisibility(View.VISIBLE);
        // When no variant object is kept: with no remembered id, take the first variant that owns
        // a unit whose id equals mSelectedProductUnitId; with a remembered id, take the variant
        // with that id; if neither matches, take the first variant. For example, a selected unit
        // that belongs to the second variant selects the second variant.
        if (mSelectedPreparationVariant == null) {
            for (IProduct product : preparationVariantProducts) {
                if (mSelectedPreparationVariantProductId == null) {
                    for (IProductUnit productUnit : product.getProductUnits()) {
                        if (TextUtils.equals(mSelectedProductUnitId, productUnit.getEntityId())) {
                            mSelectedPreparationVariant = product;
                            break;
                        }
                    }
                    if (mSelectedPreparationVariant != null) {
                        break;
                    }
                } else if (TextUtils.equals(mSelectedPreparationVariantProductId, product.getEntityId())) {
                    mSelectedPreparationVariant = product;
                    break;
                }
            }
            if (mSelectedPreparationVariant == null) {
                mSelectedPreparationVariant = preparationVariantProducts.get(0);
            }
        }
        // Keeps the id in step with the object, whether it was just chosen above or set by a row
        // click, which changes only the object.
        if (mSelectedPreparationVariant != null) {
            mSelectedPreparationVariantProductId = mSelectedPreparationVariant.getEntityId();
        }

        for (final Product product : preparationVariantProducts) {
            TableRow row = new TableRow(this);
            row = (TableRow) getLayoutInflater().inflate(R.layout.tablerow_productunit, null);
            TextView rowText = (TextView) row.findViewById(R.id.tablerow_productunit_textview);
            ImageView checkmarkView = (ImageView) row.findViewById(R.id.tablerow_productunit_checkmark);
            if (TextUtils.equals(product.getEntityId(), mSelectedPreparationVariantProductId)) {
                checkmarkView.setVisibility(View.VISIBLE);
                rowText.setTextColor(getResources().getColor(R.color.Blue));
            } else {
                checkmarkView.setVisibility(View.INVISIBLE);
                rowText.setTextColor(getResources().getColor(R.color.Black));
            }

            String productName = product.preparationMethodName;

            rowText.setText(productName);
            // The variant is stored as the row tag so the click listener knows which row was
            // tapped.
            row.setTag(product);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product selectedProduct = (Product) v.getTag();
                    mSelectedPreparationVariant = selectedProduct;
                    // A typed amount is saved before redrawing, because fillAmountData rewrites
                    // the box from mAmount; an empty box leaves mAmount unchanged.
                    if (mAmountEditBox.getText().toString().length() > 0) {
                        mAmount = getFilledInAmount();
                    }
                    reloadConsumption();
                }
            });

            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            mPreparationVariantsTable.addView(row, params);
        }
    }

    protected void fillProductUnitRows() {

        mProductUnitTable.removeAllViews();

        List<? extends IProductUnit> productUnits = null;
        // Units come from the selected variant when there is one, otherwise from the product.
        if (mSelectedPreparationVariant != null) {
            productUnits = mSelectedPreparationVariant.getProductUnits();
        } else {
            productUnits = mProduct.getProductUnits();
        }

        // With no units, the table stays empty and the selected unit id is left as it was.
        if (productUnits == null || productUnits.isEmpty()) {
            return;
        }

        mProductUnitTableHeader.setVisibility(View.VISIBLE);
        mProductUnitTable.setVisibility(View.VISIBLE);

        // drop a selected unit that does not belong to the shown units
        Boolean selectedUnitFound = false;
        for (IProductUnit productUnit : productUnits) {
            if (mSelectedProductUnitId != null && TextUtils.equals(mSelectedProductUnitId, productUnit.getEntityId())) {
                selectedUnitFound = true;
                break;
            }
        }
        // For example, after a switch of variant, a unit id from the old variant is not found and
        // is cleared, so the first usable unit is chosen below.
        if (!selectedUnitFound) {
            mSelectedProductUnitId = null;
        }

        for (final IProductUnit productUnit : productUnits) {
            // Obsolete units get no row and never become the default selection.
            if (productUnit.isObsolete()) continue;



            // With no valid selection, the first non-obsolete unit becomes selected and gets the
            // checkmark.
            if (mSelectedProductUnitId == null) mSelectedProductUnitId = productUnit.getEntityId();

            TableRow row = new TableRow(this);
            row = (TableRow) getLayoutInflater().inflate(R.layout.tablerow_productunit, null);
            TextView rowText = (TextView) row.findViewById(R.id.tablerow_productunit_textview);
            ImageView checkmarkView = (ImageView) row.findViewById(R.id.tablerow_productunit_checkmark);
            if (productUnit.getEntityId().equals(mSelectedProductUnitId)) {
                checkmarkView.setVisibility(View.VISIBLE);
                rowText.setTextColor(getResources().getColor(R.color.Blue));
            } else {
                checkmarkView.setVisibility(View.INVISIBLE);
                rowText.setTextColor(getResources().getColor(R.color.Black));
            }
            String unitName = productUnit.getUnitName();

            // The unit named gram shows only its name. Other units add their weight with at most
            // one decimal, because the maximum fraction digits of 1 overrides the two-decimal
            // pattern: 12.5 shows as "name (12.5 g)" and 30.0 as "name (30 g)". A unit with
            // unknown weight shows its name alone.
            if (unitName.equals("gram")) {
                rowText.setText(unitName);
            } else {
                DecimalFormat weightFormat = new DecimalFormat("#.##");
                weightFormat.setMinimumFractionDigits(0);
                weightFormat.setMaximumFractionDigits(1);

                Double gramsPerUnit = productUnit.getGramsPerUnitDouble();
                if (gramsPerUnit == null) {
                    rowText.setText(unitName);
                } else {
                    rowText.setText(String.format("%s (%s g)", unitName, weightFormat.format(gramsPerUnit)));
                }
            }
            row.setTag(productUnit);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IProductUnit selectedProductUnit = (IProductUnit) v.getTag();
                    // Selects the tapped unit and, as the variant rows do, saves a typed amount
                    // before redrawing.
                    mSelectedProductUnitId = selectedProductUnit.getEntityId();
                    if (mAmountEditBox.getText().toString().length() > 0) {
                        mAmount = getFilledInAmount();
                    }
                    reloadConsumption();
                }
            });

            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            mProductUnitTable.addView(row, params);
        }
    }

    /**
     * Returns the consumption id and the continue flag to the caller with RESULT_OK, then closes
     * the screen.
     */
    protected void finishWithSuccess(Boolean continueWithNext) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_CONSUMPTION_ID, mConsumptionId);
        resultIntent.putExtra(EXTRA_CONTINUE_WITH_NEXT, continueWithNext);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
