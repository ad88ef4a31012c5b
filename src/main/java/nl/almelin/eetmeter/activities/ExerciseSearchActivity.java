/*
 * Lets the user pick an exercise for a day and opens UserExerciseEditActivity for it. The user
 * picks from the full exercise list, which is filtered as they type, or from a list of quick
 * picks. The day and type come from the launching intent and are passed on. Both lists are read
 * from the data store, and an empty list is requested from the server through client().
 * responseReceived rebuilds the list when the answer arrives. The nested adapter keeps all items
 * plus a filtered copy, and its filter scores each name against the typed text and re-sorts the
 * matches.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.predes.utilities.DateUtilities;
import nl.predes.utilities.StringUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.Exercise;
import nl.almelin.eetmeter.dao.SortableExercise;
import nl.almelin.eetmeter.dao.UserExerciseQuickPick;
import nl.almelin.eetmeter.views.SegmentedRadioButton;

public class ExerciseSearchActivity extends BaseActivity
        implements
        TextWatcher,
        IResponseHandler{

    private static final int REQUEST_CODE_EDIT_USER_EXERCISE = 0;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DAY = "day";

    /**
     * True only while responseReceived rebuilds the quick-pick list, so an empty server answer is
     * shown as empty instead of making reloadList ask the server again in a loop.
     */
    private Boolean mLoadingQuickPicks = false;
    private SortableExerciseAdapter mProductAdapter = null;
    private SortableExerciseAdapter mQuickPickAdapter = null;
    private Date mDay = null;

    private ListView mListView = null;
    private EditText mSearchView = null;
    private List<SortableExercise> mProducts = null;
    private int mEditType = 0;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Chooses which adapter the list shows and which tag type onItemClick expects: quick picks
     * when true, exercises otherwise.
     */
    private Boolean mUseQuickPicks = false;

    /**
     * Lets loadExerciseAdapter fetch exercises from the server at most once; a second load that
     * still finds none shows the no-exercises dialog instead.
     */
    private Boolean mExercisesRequestedFromApi = false;

    /**
     * Any OK result, whatever the request code, is handed on with its data to this screen's caller
     * and the search closes; any other result keeps the search open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored exercises are deleted before the adapter first reads them; loadExerciseAdapter
        // asks the server whenever the store yields none.
        dataStore().deleteAllExercises();

        mEditType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // A missing day extra falls back to DateUtilities.day(), and the long is turned back into
        // a Date through DateUtilities.day.
        mDay = DateUtilities.day(getIntent().getLongExtra(EXTRA_DAY, DateUtilities.day().getTime()));

        setContentView(R.layout.activity_exercisesearch);
        mSearchView = (EditText) findViewById(R.id.productsearch_searchfield);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mListView = (ListView) findViewById(R.id.productsearch_listview);

        mSearchView.addTextChangedListener(this);
        // Must come after the findViewById calls, since it sets the adapter on mListView.
        loadExerciseAdapter();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent i = new Intent(ExerciseSearchActivity.this, UserExerciseEditActivity.class);
                    i.putExtra("day", mDay.getTime());
                    i.putExtra("new", true);
                    i.putExtra("type", mEditType);

                    // getView tags each row with the SortableExercise it shows, so the tag's type
                    // follows the current mode; a tag of another type throws, and the catch logs
                    // it and closes the screen.
                    if (mUseQuickPicks) {
                        UserExerciseQuickPick userExerciseQuickPick = (UserExerciseQuickPick) view.getTag();
                        i.putExtra("quickPickId", userExerciseQuickPick.getId());
                    } else {
                        Exercise exercise = (Exercise) view.getTag();
                        i.putExtra("exercise_id", exercise.getExerciseID());
                    }

                    startActivityForResult(i, REQUEST_CODE_EDIT_USER_EXERCISE);
                } catch (Exception e) {
                    Log.d("ProductSearchActivity.onItemClick", e.getMessage() + " - " + e.getStackTrace());
                    finish();
                }
            }
        });

        // Pulling down re-requests the list for the current mode; responseReceived stops the
        // spinner and rebuilds the list.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mUseQuickPicks){
                    client().getExerciseQuickPicks(ExerciseSearchActivity.this);
                } else {
                    client().getExercises(mDay, ExerciseSearchActivity.this);
                }
            }
        });

        SegmentedRadioButton allButton = (SegmentedRadioButton) findViewById(R.id.productsearch_all);
        allButton.setButtonType(SegmentedRadioButton.SegmentedRadioButtonType.First);
        // Runs on any checked-state change of this segment, without reading isChecked, and puts
        // the list in quick-pick mode.
        allButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUseQuickPicks = true;
                reloadList();
            }
        });

        SegmentedRadioButton quickpickButton = (SegmentedRadioButton) findViewById(R.id.productsearch_quickpick);
        quickpickButton.setButtonType(SegmentedRadioButton.SegmentedRadioButtonType.Last);
        // Runs on any checked-state change of this segment, without reading isChecked, and puts
        // the list in exercise mode.
        quickpickButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUseQuickPicks = false;
                reloadList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.INVISIBLE);

        // Clearing the text fires onTextChanged, so the filter runs with an empty constraint,
        // resets every score to 0 and shows the full list again.
        mSearchView.setText("");
        mSearchView.requestFocus();
    }

    @Override
    protected void onStart(){
        super.onStart();
        GoogleTracker.trackScreen(this, "Activiteiten lijst");
    }

    /**
     * Rebuilds the exercise list and its adapter from the data store; it runs from onCreate and
     * again on each ExerciseList response. The list view gets the new adapter only outside
     * quick-pick mode. With no exercises, the first call asks the server and a later empty call
     * shows a dialog whose OK closes the screen.
     */
    private void loadExerciseAdapter(){
        mProducts = new ArrayList<SortableExercise>();
        mProducts.addAll(dataStore().exercises());

        mProductAdapter = new SortableExerciseAdapter(this, mProducts);
        if (!mUseQuickPicks) {
            mListView.setAdapter(mProductAdapter);
        }

        if(mProducts.size() == 0){
            if(!mExercisesRequestedFromApi){
                mExercisesRequestedFromApi = true;
                client().getExercises(mDay, this);
            } else {
                String errorMsg = getResources().getString(R.string.no_exercises_available);

                AlertDialog alertDialog = new AlertDialog.Builder(ExerciseSearchActivity.this).create();
                alertDialog.setMessage(errorMsg);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Quick-pick mode builds a fresh adapter from the stored quick picks and asks the server when
     * none are stored and no response is being handled. It hides the search field, since only
     * mProductAdapter is ever filtered. Exercise mode reuses mProductAdapter and shows the field
     * again.
     */
    private void reloadList() {
        if (mUseQuickPicks) {
            List<UserExerciseQuickPick> userExerciseQuickPicks = dataStore().userExerciseQuickPicks();

            if(userExerciseQuickPicks.size() == 0 && !mLoadingQuickPicks){
                client().getExerciseQuickPicks(this);
            }

            List<SortableExercise> list = new ArrayList<SortableExercise>();
            list.addAll(userExerciseQuickPicks);

            mQuickPickAdapter = new SortableExerciseAdapter(this, list);
            mUseQuickPicks = true;
            mListView.setAdapter(mQuickPickAdapter);
            mSearchView.setVisibility(View.GONE);
        } else {
            mListView.setAdapter(mProductAdapter);
            mSearchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs off the UI thread and ends in publishResults, which swaps the shown list.
        Filter filter = mProductAdapter.getFilter();
        filter.filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Holds mItems, the full list sorted by name, and mFiltered, the copy actually shown;
     * getCount, getItem and getView read only mFiltered.
     */
    private class SortableExerciseAdapter extends ArrayAdapter<SortableExercise> {
        private Activity mActivity;
        private List<SortableExercise> mItems;
        private ArrayList<SortableExercise> mFiltered = null;
        private Filter mFilter;

        public SortableExerciseAdapter(Activity activity, List<SortableExercise> items) {
            super(activity, R.layout.listitem, items);
            mActivity = activity;
            mItems = items;
            // The list passed here is mItems itself, so the sizes match and sort orders by name
            // only.
            sort(mItems);
            mFiltered = new ArrayList<SortableExercise>(mItems);
        }

        @Override
        public int getCount() {
            return mFiltered.size();
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null)
                mFilter = new SortableExerciseFilter();
            return mFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortableExercise data = mFiltered.get(position);
            String itemText;

            View row;
            if (convertView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                row = inflater.inflate(R.layout.selector_item_arrow, null);
            } else
                row = convertView;

            itemText = data.getName();

            TextView textView = (TextView) row.findViewById(R.id.listselector_item_textview);
            textView.setText(itemText);
            row.setTag(data);
            return row;
        }

        public SortableExercise getItem(int position) {
            return mFiltered.get(position);
        }

        /**
         * Sorts in place. Scores count only when the list differs in size from mItems, as a
         * filtered subset does, so a list where every item matches sorts by name. In name order, a
         * null left name sorts first, then names compare ignoring case, and equal names put the
         * shorter sorting duration first.
         */
        public void sort(List<SortableExercise> items) {
            final Boolean sortUsingScore = (items.size() != mItems.size());
            Collections.sort(items, new Comparator<SortableExercise>() {
                public int compare(SortableExercise lhs, SortableExercise rhs) {
                    int compValue = 0;
                    int lhsScore = lhs.searchScore;
                    int rhsScore = rhs.searchScore;

                    if (sortUsingScore && (lhsScore != rhsScore)) {
                        Integer intl = Integer.valueOf(rhsScore);
                        // Compares rhs with lhs so the higher score comes first, e.g. 100 before
                        // 50.
                        compValue = intl.compareTo(lhsScore);
                    } else {
                        if (lhs.getName() == null)
                            compValue = -1;
                        else if (rhs.getName() == null)
                            compValue = 1;
                        else {
                            compValue = lhs.getNameForSorting().compareToIgnoreCase(rhs.getNameForSorting());

                            if(compValue == 0){
                                if(lhs.getDurationForSorting() < rhs.getDurationForSorting()) {
                                    compValue = -1;
                                } else if(lhs.getDurationForSorting() > rhs.getDurationForSorting()){
                                    compValue = 1;
                                }
                            }
                        }
                    }
                    return compValue;
                }
            });
        }

        private class SortableExerciseFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<SortableExercise> filtered;

                if ((constraint != null) && (constraint.toString().length() > 0)) {
                    String filterString = constraint.toString().toLowerCase(Locale.getDefault());

                    filtered = new ArrayList<SortableExercise>();
                    for (SortableExercise product : mItems) {
                        // strip diacritical marks so accented names match plain input
                        String text = StringUtilities.removeDiacriticalMarks(product.getName()).toLowerCase(Locale.getDefault());

                        if (text.contains(filterString)) {
                            filtered.add(product);
                            if (text.equals(filterString))
                                product.searchScore = 100;
                            else if (text.startsWith(filterString.toString()))
                                product.searchScore = 50;
                            else if (text.contains(" " + filterString + " ") || text.endsWith(" " + filterString))
                                product.searchScore = 5;
                            else
                                product.searchScore = 0;
                        } else {
                            // Non-matching items are reset to 0 too, so no score from an earlier
                            // search stays on them.
                            product.searchScore = 0;
                        }
                    }
                } else {
                    for (SortableExercise product : mItems)
                        product.searchScore = 0;
                    // A null or empty constraint shows a copy of every item; with equal sizes,
                    // sort then orders it by name.
                    filtered = new ArrayList<SortableExercise>(mItems);
                }
                sort(filtered);
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering always stores an ArrayList in values, so this cast holds.
                mFiltered = (ArrayList<SortableExercise>) results.values;
                notifyDataSetChanged();

                // Each new result scrolls the list back to the top.
                mListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response){
        boolean resultHandled = false;

        // Every response stops the pull-to-refresh spinner, whatever its type.
        mSwipeRefresh.setRefreshing(false);

        switch (response.responseType) {
            case UserExerciseQuickPickList:
                // Set while reloadList runs so that an empty answer is not requested again; the
                // finally clears it even if reloadList throws.
                mLoadingQuickPicks = true;
                try {
                    reloadList();
                    resultHandled = true;
                } finally {
                    mLoadingQuickPicks = false;
                }
                break;
            case ExerciseList:
                // Rereads the store; if it is still empty, this second call shows the no-exercises
                // dialog.
                loadExerciseAdapter();
                resultHandled = true;
                break;
        }
        return resultHandled;
    }

    public Boolean showProgressDialog(){
        return false;
    }
}
