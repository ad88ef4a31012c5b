/*
 * Lets the user say whether one configured small step has become a habit, then shows a success or
 * failure message. The step comes either as a parcelled object in the intent or as a configuration
 * step id, which is resolved by fetching all steps and matching on entityId. Screen state lives in
 * mStep, mCompleted and mFailed, and each change is followed by a full rebuild of the list rows.
 * The first successful save response switches the screen to the result view. The second successful
 * save response closes the screen with RESULT_OK.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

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
import nl.almelin.eetmeter.listrows.ButtonTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.views.TitleBarView;

public class MyNewBalanceSmallStepActivity extends BaseActivity implements IResponseHandler {

    /**
     * Intent key for the parcelled step; only the step-object getIntent overload sets it.
     */
    private static final String EXTRA_STEP = "EXTRA_STEP";
    /**
     * Intent key for the step id; only the id overload sets it, and onCreate reads it only when no
     * step extra is present.
     */
    private static final String EXTRA_CONFIGURATION_STEP_ID = "EXTRA_CONFIGURATION_STEP_ID";

    private ListView mListView;
    private ArrayList<BaseTableRow> mRows;
    private MyNewBalanceConfigurationStep mStep;
    /**
     * Three-state flag: null while the question is shown, then true or false after the first
     * successful save response. In responseReceived a non-null value marks any later save response
     * as the closing one.
     */
    private Boolean mCompleted = null;
    /**
     * Set by the No button before its request goes out, so that the success response turns into
     * mCompleted false.
     */
    private boolean mFailed = false;
    /**
     * True only when the activity was started by id; it decides whether the result view offers the
     * choose-a-new-step button.
     */
    private boolean mAllowNewStep = false;
    /**
     * Compared with the entityId of each fetched step in responseReceived.
     */
    private String mConfigurationStepId = null;

    /**
     * With the step already known, onCreate builds the rows straight away, makes no fetch and
     * shows no new-step button.
     */
    public static Intent getIntent(Context context, MyNewBalanceConfigurationStep step) {
        Intent result = new Intent(context, MyNewBalanceSmallStepActivity.class);
        result.putExtra(EXTRA_STEP, step);
        return result;
    }

    /**
     * With only an id, onCreate fetches every step, and the rows appear once a step with a
     * matching entityId arrives.
     */
    public static Intent getIntent(Context context, String configurationStepId) {
        Intent result = new Intent(context, MyNewBalanceSmallStepActivity.class);
        result.putExtra(EXTRA_CONFIGURATION_STEP_ID, configurationStepId);
        return result;
    }

    public MyNewBalanceSmallStepActivity() {
        mRows = new ArrayList<BaseTableRow>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mynewbalance_smallstep);

        this.mListView = (ListView) findViewById(R.id.step_listview);

        TitleBarView titlebar = (TitleBarView) findViewById(R.id.title_bar);
        titlebar.setLeftButtonVisibility(View.INVISIBLE);
        titlebar.setRightButtonVisibility(View.INVISIBLE);

        // Returns null when the id overload was used, which selects the fetch path below.
        this.mStep = getIntent().getParcelableExtra(EXTRA_STEP);
        if(this.mStep == null) {
            this.mAllowNewStep = true;
            this.mConfigurationStepId = getIntent().getStringExtra(EXTRA_CONFIGURATION_STEP_ID);
            // Until the response comes back, reload is not called and the list has no adapter.
            client().getMyNewBalanceSteps(this);
        } else {
            this.mAllowNewStep = false;
            reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are ignored: any returning child closes this screen with
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rebuilds every row from mStep, mCompleted and mAllowNewStep, then replaces the adapter. It
     * is called after every state change.
     */
    private void reload() {
        try {
            this.mRows = new ArrayList<BaseTableRow>();
            this.mRows.add(new SpacerTableRow(R.color.White));
            this.mRows.add(new HeaderTableRow(R.string.myNewBalance_SmallStepCompletedTitle));
            this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
            // This returns before the adapter is set, so the header rows built above are never
            // shown while no step is loaded.
            if(this.mStep == null) {
                return;
            }

            // Question view, shown while mCompleted is still null.
            if(this.mCompleted == null) {
                this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepCompletedHeader, true));
                this.mRows.add(new LabelTableRow(this.mStep.title));
                this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
                this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepCompleted, false));
                this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
                this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

                // Yes sends one update item with isSet false and isHabit true. Because mFailed
                // stays false, its success response sets mCompleted to true.
                this.mRows.add(new ButtonTableRow(getString(R.string.myNewBalance_SmallStepButtonConfirmYes), getColor(R.color.SmallStepsButtonBackground),
                        v -> {
                            MyNewBalanceConfigurationStepUpdate update = new MyNewBalanceConfigurationStepUpdate();
                            MyNewBalanceConfigurationStepUpdateItem item = new MyNewBalanceConfigurationStepUpdateItem();
                            update.items.add(item);
                            item.stepId = mStep.stepId;
                            item.isSet = false;
                            item.isHabit = true;
                            client().saveMyNewBalanceSteps(update, this);
                        }
                ));

                this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
                this.mRows.add(new ButtonTableRow(getString(R.string.myNewBalance_SmallStepButtonConfirmNo), getColor(R.color.SmallStepsButtonBackground),
                        v -> {
                            // Set before the request, so its success response gives mCompleted =
                            // !true = false and the failure text.
                            this.mFailed = true;
                            MyNewBalanceConfigurationStepUpdate update = new MyNewBalanceConfigurationStepUpdate();
                            MyNewBalanceConfigurationStepUpdateItem item = new MyNewBalanceConfigurationStepUpdateItem();
                            update.items.add(item);
                            item.stepId = mStep.stepId;
                            item.isSet = false;
                            item.isHabit = false;
                            client().saveMyNewBalanceSteps(update, this);
                        }
                ));
            } else {
                // Result view: the success text or the two failure lines, depending on the first
                // save outcome.
                if(this.mCompleted) {
                    this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepCompletedSuccess, true));
                    this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
                    this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepCompletedSuccessText));
                } else {
                    this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepCompletedFailedText1));
                    this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepCompletedFailedText2));
                }
                if(mAllowNewStep) {
                    this.mRows.add(new ButtonTableRow(getString(R.string.myNewBalance_SmallStepButtonConfirmNewStep), getColor(R.color.SmallStepsButtonBackground),
                            v -> {
                                Intent newIntent = MyNewBalanceSmallStepsSettingsActivity.getIntent(this);
                                // Finishing before the settings screen starts keeps this screen
                                // off the back stack.
                                this.finish();
                                startActivity(newIntent);
                            }
                    ));
                }

                // Sends an update with isSet and isHabit both false. Since mCompleted is already
                // set, its success response is the second one and finishes the screen.
                this.mRows.add(new ButtonTableRow(getString(R.string.myNewBalance_SmallStepButtonConfirmNoNewStep), getColor(R.color.SmallStepsButtonBackground),
                        v -> {
                            MyNewBalanceConfigurationStepUpdate update = new MyNewBalanceConfigurationStepUpdate();
                            MyNewBalanceConfigurationStepUpdateItem item = new MyNewBalanceConfigurationStepUpdateItem();
                            update.items.add(item);
                            item.stepId = mStep.stepId;
                            item.isSet = false;
                            item.isHabit = false;
                            client().saveMyNewBalanceSteps(update, this);
                        }
                ));
            }
            this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            TableRowAdapter adapter = new TableRowAdapter(this, mRows);
            mListView.setAdapter(adapter);

        } catch (Exception e) {
            // Any exception while building rows is logged and the screen closes, so no half-built
            // list is shown.
            Log.d("SmallStep - reload()", e.getMessage() + " - " + e.getStackTrace());
            this.finish();
        }
    }

    // IResponseHandler
    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Only the id launch path requests the step list. Any other response type is treated as a
        // save result.
        if(response.responseType == ServerResponse.ServerResponseType.MyNewBalanceSteps) {
            for (Object responseItem : response.items) {
                // Every item is cast to a configuration step, so any other item type would throw
                // here.
                MyNewBalanceConfigurationStep item = (MyNewBalanceConfigurationStep) responseItem;
                if (item.entityId.equals(this.mConfigurationStepId)) {
                    this.mStep = item;
                    reload();
                    return true;
                }
            }
            // No entityId matched: mStep stays null and the list stays empty.
            return false;
        } else {
            if(response.success) {
                if(this.mCompleted != null) { // Registered second response indicating completion
                    this.setResult(RESULT_OK);
                    finish();
                    return true;
                }
                // Example: after No, mFailed is true, so mCompleted becomes false and reload shows
                // the failed text.
                this.mCompleted = !this.mFailed;
                reload();
                return true;
            } else {
                // A failed save leaves mCompleted unchanged, so the same view stays up.
                return false;
            }
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

}
