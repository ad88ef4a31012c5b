/*
 * Lets the user pick small steps and then save the selection to the server, using two instances of
 * this activity. In the editable instance (mList true) every step is listed; Next opens a second,
 * review instance that receives the current items and lists only the active ones. Next in the
 * review instance sends one update item per step, and a successful response finishes with
 * RESULT_OK. That result reaches the editable instance's onActivityResult, which then closes too.
 * Steps are fetched from the server in onResume whenever mItems is empty, and each response
 * rebuilds the rows.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.BaseActivity;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStep;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStepUpdate;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStepUpdateItem;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.MyNewBalanceSmallStepRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.views.TitleBarView;

public class MyNewBalanceSmallStepsSettingsActivity extends BaseActivity implements IResponseHandler {

    /**
     * True selects the editable mode. The items overload sets it to false for the review instance.
     */
    public static final String EXTRA_IS_EDITABLE = "EXTRA_IS_EDITABLE";
    public static final String EXTRA_ITEMS = "EXTRA_ITEMS";

    /**
     * Request code for the review instance; onActivityResult acts on the result code only.
     */
    public static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * The same list instance is passed to every MyNewBalanceSmallStepRow. The save path reads
     * isActive and isHabit from these items.
     */
    private ArrayList<MyNewBalanceConfigurationStep> mItems;
    /**
     * Holds the EXTRA_IS_EDITABLE value: true lists all steps, false lists only the active ones
     * and saves.
     */
    private boolean mList;
    private ListView mListView;
    private ArrayList<BaseTableRow> mRows;

    /**
     * In editable mode the current items are put into the review intent. In review mode every step
     * becomes an update item, inactive ones included. Example: three steps with one active give
     * three items, and only one of them has isSet true.
     */
    private final View.OnClickListener NextButtonClicked = view -> {
        if(mList) {
            startActivityForResult(getIntent(this, mItems), REQUEST_CODE_CONFIRM);
        } else {
            MyNewBalanceConfigurationStepUpdate update = new MyNewBalanceConfigurationStepUpdate();
            for (MyNewBalanceConfigurationStep item : mItems) {
                MyNewBalanceConfigurationStepUpdateItem updateItem = new MyNewBalanceConfigurationStepUpdateItem();
                updateItem.stepId = item.stepId;
                updateItem.isSet = item.isActive;
                updateItem.isHabit = item.isHabit;
                update.items.add(updateItem);
            }
            client().saveMyNewBalanceSteps(update, this);
        }
    };

    private final View.OnClickListener PreviousButtonClicked = view -> {
        // No result is set, so a review instance closed here returns RESULT_CANCELED. The editable
        // screen then stays open with its choices.
        finish();
    };

    /**
     * Review mode: the items travel as a parcelable list extra and the screen cannot be edited.
     */
    public static Intent getIntent(Context context, ArrayList<MyNewBalanceConfigurationStep> items) {
        Intent result = new Intent(context, MyNewBalanceSmallStepsSettingsActivity.class);
        result.putExtra(EXTRA_ITEMS, items);
        result.putExtra(EXTRA_IS_EDITABLE, false);
        return result;
    }

    /**
     * Editable mode: no items are passed, so onResume fetches them.
     */
    public static Intent getIntent(Context context) {
        Intent result = new Intent(context, MyNewBalanceSmallStepsSettingsActivity.class);
        result.putExtra(EXTRA_IS_EDITABLE, true);
        return result;
    }

    public MyNewBalanceSmallStepsSettingsActivity() {
        mItems = new ArrayList<MyNewBalanceConfigurationStep>();
        mRows = new ArrayList<BaseTableRow>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null in editable mode, which keeps the empty list made by the constructor.
        ArrayList<MyNewBalanceConfigurationStep> items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        if(items != null) {
            this.mItems = items;
        }
        // Defaults to false, so a missing extra opens review mode.
        this.mList = getIntent().getBooleanExtra(EXTRA_IS_EDITABLE, false);
        setContentView(R.layout.activity_mynewbalance_smallstepssettings);

        TitleBarView titlebar = (TitleBarView) findViewById(R.id.title_bar);
        titlebar.setLeftButtonVisibility(View.INVISIBLE);
        titlebar.setRightButtonVisibility(View.INVISIBLE);

        this.mListView = (ListView) findViewById(R.id.settings_listview);

        Button nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(NextButtonClicked);
        Button previousButton = (Button) findViewById(R.id.previous_button);
        previousButton.setOnClickListener(PreviousButtonClicked);
        // In review mode the buttons are relabelled as save and back.
        if(!this.mList) {
            nextButton.setText(R.string.save);
            previousButton.setText(R.string.back);
        }

        // On a fresh editable start this shows only the text rows, because the steps arrive later
        // from onResume's fetch.
        reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen view to the analytics tracker each time the screen starts.
        GoogleTracker.trackScreen(this, "Mijn kleine stapjes");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after returning from the review instance. Because items are present
        // by then, no refetch happens and the user's edits are kept.
        if(this.mItems == null || this.mItems.isEmpty()) {
            client().getMyNewBalanceSteps(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful save in the child closes this screen; a cancel leaves it open.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Rebuilds all rows from mList and mItems and sets a new adapter. It runs once in onCreate and
     * again after each step fetch.
     */
    private void reload() {
        try {
            this.mRows = new ArrayList<BaseTableRow>();
            this.mRows.add(new SpacerTableRow(R.color.White));
            this.mRows.add(new HeaderTableRow(R.string.myNewBalance_SmallStepsSettingsTitle));
            this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            if(mList) {
                this.mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_SmallStepsSettingsExplanationShort)));
                this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
                this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

                // A clickable label that opens the read-only info screen.
                this.mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_SmallStepsSettingsReadAbout), v -> {
                    startActivity(MyNewBalanceSmallStepsInfoActivity.getIntent(this));
                }));
            } else {
                this.mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_SmallStepsSettingsExplanationShortOnSave)));
            }

            if(this.mItems != null && !this.mItems.isEmpty()) {
                this.mRows.add(new SpacerTableRow(R.color.White));
                this.mRows.add(new SpacerTableRow(R.color.White));
                for (int i = 0; i < this.mItems.size(); i++) {
                    MyNewBalanceConfigurationStep item = this.mItems.get(i);

                    // Editable mode lists every step; review mode skips steps whose isActive is
                    // false.
                    if(this.mList || item.isActive) {
                        this.mRows.add(new MyNewBalanceSmallStepRow(item, mList, this.mItems));
                    }
                }
            }
            this.mRows.add(new SpacerTableRow(R.color.White));
            this.mRows.add(new SpacerTableRow(R.color.White));

            TableRowAdapter adapter = new TableRowAdapter(this, mRows);
            mListView.setAdapter(adapter);

        } catch (Exception e) {
            // Any exception while building rows is logged and the screen closes.
            Log.d("SmallStepsSettings - reload()", e.getMessage() + " - " + e.getStackTrace());
            this.finish();
        }
    }

    // IResponseHandler
    @Override
    public Boolean responseReceived(ServerResponse response) {
        if(response.responseType == ServerResponse.ServerResponseType.MyNewBalanceSteps) {
            // Replaces the local list with the server's list, so any earlier local changes are
            // dropped.
            mItems = response.items;
            reload();
            return true;
        } else {
            // Any other response type comes from the save request.
            if(response.success) {
                setResult(RESULT_OK);
                finish();
                return true;
            } else {
                // A failed save keeps the screen open so the user can try again.
                return false;
            }
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

}
