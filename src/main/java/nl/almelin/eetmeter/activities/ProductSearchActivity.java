package nl.almelin.eetmeter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.consumptionedit.ConsumptionEditBaseActivity;
import nl.almelin.eetmeter.adapters.SearchResultsAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.SearchResultItem;
import nl.almelin.eetmeter.views.SegmentedRadioButton;

/**
 * Searches a product for the diary, the daily consumptions or a dish. Favorites, own products and
 * own dishes are filtered locally while typing; the search key asks the server. A chosen item
 * opens its edit screen, and a saved consumption is passed back to this screen's caller.
 */
public class ProductSearchActivity extends BaseActivity
        implements
        TextWatcher,
        IResponseHandler {

    /**
     * Request code of the edit screen opened for a chosen item.
     */
    private static final int REQUEST_CODE_CONSUMPTION_EDIT = 0;

    /**
     * Read in onCreate. Missing extras give period 0, type 0, today and no dish id.
     */
    public static final String EXTRA_PERIOD = "period";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DAY = "day";
    public static final String EXTRA_COMBINED_PRODUCT_ID = "combinedProductId";

    private SearchResultsAdapter mAdapter = null;
    private ListView mListView = null;
    private EditText mSearchView = null;

    private Date mDay = null;
    private int mPeriod = 0;
    private int mEditType = 0;
    private String mCombinedProductId = null;
    private Boolean mUseRecipes = false;

    /**
     * Only RESULT_OK acts here, whatever the request code. A cancelled edit leaves the search open
     * and this screen's result as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The saved consumption is passed back to this screen's caller. After "Next" the
            // search stays open for the next product, and leaving it later still reports OK.
            setResult(RESULT_OK, data);
            if (data != null && data.getBooleanExtra(ConsumptionEditBaseActivity.EXTRA_CONTINUE_WITH_NEXT, false)) {
                mSearchView.setText("");
                mSearchView.requestFocus();
            } else {
                finish();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type decides which lists and buttons this screen offers, and it is passed on to
        // every edit screen.
        mEditType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mPeriod = getIntent().getIntExtra(EXTRA_PERIOD, 0);
        // Null when the caller sends none. It is passed on unchanged to the edit screens, except
        // those for dishes.
        mCombinedProductId = getIntent().getStringExtra(EXTRA_COMBINED_PRODUCT_ID);
        // The day defaults to today; DateUtilities.day normalises the passed time to a day value.
        mDay = DateUtilities.day(getIntent().getLongExtra(EXTRA_DAY, DateUtilities.day().getTime()));

        setContentView(R.layout.activity_productsearch);
        mSearchView = (EditText) findViewById(R.id.productsearch_searchfield);
        mListView = (ListView) findViewById(R.id.productsearch_listview);

        mAdapter = new SearchResultsAdapter(this);
        mAdapter.setOwnProducts(dataStore().ownProducts());
        // A dish cannot be added to a dish, so own dishes are only offered outside the dish
        // screen. Without them the adapter also hides favorite dishes.
        if (mEditType != ConsumptionEditBaseActivity.CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT) {
            mAdapter.setCombinedProducts(dataStore().combinedProducts());
        }
        mListView.setAdapter(mAdapter);
        // Favorites are still empty here; they arrive later with the FavoriteList response.
        mAdapter.notifyDataSetChanged();

        mSearchView.addTextChangedListener(this);
        // Only the search key asks the server. Returning false leaves other editor actions to the
        // default handling.
        mSearchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while building or starting the edit screen closes this screen
                // instead of propagating, and only goes to the debug log.
                try {
                    Intent intent = getIntentForItem(mAdapter.getItem(position));
                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_CODE_CONSUMPTION_EDIT);
                    }
                } catch (Exception e) {
                    Log.d("ProductSearchActivity.onItemClick", e.getMessage() + " - " + e.getStackTrace());
                    finish();
                }
            }
        });

        SegmentedRadioButton productsButton = (SegmentedRadioButton) findViewById(R.id.productsearch_products);
        productsButton.setButtonType(SegmentedRadioButton.SegmentedRadioButtonType.First);
        productsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button being unchecked fires as well. Acting only on the checked one makes
                // each switch search once.
                if (isChecked) {
                    setUseRecipes(false);
                }
            }
        });

        SegmentedRadioButton recipesButton = (SegmentedRadioButton) findViewById(R.id.productsearch_recipes);
        recipesButton.setButtonType(SegmentedRadioButton.SegmentedRadioButtonType.Last);
        recipesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setUseRecipes(true);
                }
            }
        });

        // A recipe is only ever added to the diary (RecipeConsumptionEditActivity), so recipes are
        // offered only when searching for the diary, not for a dish or the daily consumptions.
        if (mEditType != ConsumptionEditBaseActivity.CONSUMPTION_EDIT_TYPE_CONSUMPTION) {
            ((View) recipesButton.getParent()).setVisibility(View.GONE);
        }

        // Answered from the cache when it holds favorites, otherwise by the server.
        client().getFavorites(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.INVISIBLE);

        // Focus returns to the field every time the screen comes back, for example after a
        // cancelled edit.
        mSearchView.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen name is the key in the tracking reports; a different text is counted as
        // another screen.
        GoogleTracker.trackScreen(this, "Producten zoeken");
    }

    /**
     * Recipes are searched separately; switching drops the results of the other kind and searches
     * again for the current text.
     */
    private void setUseRecipes(Boolean useRecipes) {
        mUseRecipes = useRecipes;
        mAdapter.setUseRecipes(useRecipes);
        // Clearing first keeps products and recipes from mixing while the new search runs. With an
        // empty field the list stays without server results.
        mAdapter.setSearchResultItems(null);
        mAdapter.notifyDataSetChanged();
        search();
    }

    /**
     * Asks the server for products (or recipes) matching the text; an empty field asks nothing.
     */
    private void search() {
        String query = mSearchView.getText().toString().trim();
        // Text of only spaces counts as empty after the trim.
        if (query.length() > 0) {
            client().search(query, mUseRecipes, this);
        }
    }

    /**
     * The edit screen that belongs to the chosen item, with this screen's day, period, type and
     * dish; null for an item without one.
     */
    private Intent getIntentForItem(Object item) {
        if (item instanceof Favorite) {
            return ConsumptionEditBaseActivity.getIntentForFavorite(this, (Favorite) item, mDay, mPeriod, mEditType, mCombinedProductId);
        } else if (item instanceof OwnProduct) {
            return ConsumptionEditBaseActivity.getIntentForOwnProductWithId(this, ((OwnProduct) item).getProductID(), mDay, mPeriod, mEditType, mCombinedProductId);
        } else if (item instanceof CombinedProduct) {
            // Unlike the other kinds, a dish gets no dish id passed.
            return ConsumptionEditBaseActivity.getIntentForCombinedProductWithId(this, ((CombinedProduct) item).getCombinedProductID(), mDay, mPeriod, mEditType);
        } else if (item instanceof SearchResultItem) {
            SearchResultItem result = (SearchResultItem) item;
            // A result without a type opens nothing, so the click has no effect.
            if (result.type == null) {
                return null;
            }
            switch (result.type) {
                case SearchResultItemTypeBaseProduct:
                case SearchResultItemTypeSynonym:
                    // A synonym result carries the id of its base product and the synonym's own id.
                    return ConsumptionEditBaseActivity.getIntentForBaseProductWithId(this, result.entityId, result.synonymId, mDay, mPeriod, mEditType, mCombinedProductId);
                case SearchResultItemTypeBrandProduct:
                    return ConsumptionEditBaseActivity.getIntentForBrandProductWithId(this, result.entityId, mDay, mPeriod, mEditType, mCombinedProductId);
                case SearchResultItemTypeOwnProduct:
                    return ConsumptionEditBaseActivity.getIntentForOwnProductWithId(this, result.entityId, mDay, mPeriod, mEditType, mCombinedProductId);
                case SearchResultItemTypeOwnDish:
                    // As above, a dish is not offered for adding to a dish.
                    if (mEditType == ConsumptionEditBaseActivity.CONSUMPTION_EDIT_TYPE_EDIT_COMBINED_PRODUCT_UNIT) {
                        return null;
                    }
                    return ConsumptionEditBaseActivity.getIntentForCombinedProductWithId(this, result.entityId, mDay, mPeriod, mEditType);
                case SearchResultItemTypeRecipe:
                    return ConsumptionEditBaseActivity.getIntentForRecipeWithId(this, result.entityId, mDay, mPeriod, mEditType, mCombinedProductId);
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Local items are filtered at once; server results belong to the previous text and are
        // dropped until the next search.
        String query = s.toString().trim();
        // Empty or all-space text clears the filter with null, not with an empty string.
        mAdapter.setSearchString(query.length() > 0 ? query : null);
        mAdapter.setSearchResultItems(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Response types other than these two are reported as not handled.
        boolean resultHandled = false;

        switch (response.responseType) {
            case FavoriteList:
                mAdapter.setFavorites(response.items);
                mAdapter.notifyDataSetChanged();
                resultHandled = true;
                break;
            case SearchResultList:
                mAdapter.setSearchResultItems(response.items);
                mAdapter.notifyDataSetChanged();
                // A new result always starts back at the top of the list.
                mListView.setSelection(0);
                resultHandled = true;
                break;
        }
        return resultHandled;
    }

    public Boolean showProgressDialog() {
        return false;
    }
}
