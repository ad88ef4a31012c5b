/*
 * Edits how many minutes an exercise takes, either as a one-off entry for a day or as a recurring
 * daily exercise on chosen weekdays. onCreate reads the intent extras to find the starting minutes
 * and exercise: from a stored quick pick, from an existing entry by id, or from an exercise id for
 * a new entry. For the daily type it fills seven weekday rows, and tapping a row toggles that
 * day's flag on mDailyExercise. The done button parses the minutes and assigns a new GUID when
 * there is no id. A daily exercise is then written to the local data store and the activity
 * finishes at once. A one-off entry is sent through the client instead, and the activity finishes
 * only when responseReceived gets the matching response.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.Exercise;
import nl.almelin.eetmeter.dao.UserExerciseQuickPick;
import nl.almelin.eetmeter.views.TitleBarView;

import org.json.JSONException;

public class UserExerciseEditActivity extends BaseActivity implements IResponseHandler{

    private EditText mAmountEditBox = null;
    private TextView mAmountLabel = null;
    private ViewGroup mDaysWrapper = null;
    private TableLayout mDaysTable = null;
    private Button mDoneButton = null;
    private TextView mNotQualifiesNote = null;

    /**
     * Minutes shown in and read back from the amount box; it stays 0 when no source branch sets
     * it.
     */
    private int mAmount = 0;
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_NEW = "new";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_QUICKPICK_ID = "quickPickId";
    public static final String EXTRA_DAY = "day";
    public static final String EXTRA_EXERCISE_ID = "exercise_id";

    private Boolean mNew = false;
    /**
     * Holds one of the EDIT_TYPE constants; a missing extra reads as 0, which is
     * EDIT_TYPE_USER_EXERCISE.
     */
    private int mType = 0;

    public static final int EDIT_TYPE_USER_EXERCISE = 0;
    public static final int EDIT_TYPE_DAILY_EXERCISE = 1;
    /**
     * A null id marks a new entry; the done button fills it with a new GUID, and it is returned to
     * the caller under EXTRA_ID.
     */
    private String mId = null;
    /**
     * Normalised through DateUtilities.day, falling back to DateUtilities.day() when the intent
     * carries no EXTRA_DAY; only the one-off save uses it, via toIntDate.
     */
    private Date mDay = null;
    private Exercise mExercise = null;

    /**
     * Set only for the daily type, in the existing-id branch or in the new branch when the
     * exercise was found; the weekday rows and the done button read its flags.
     */
    private DailyExercise mDailyExercise;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_userexerciseedit);

        mAmountEditBox = (EditText) this.findViewById(R.id.consumptionedit_amount);
        mAmountLabel = (TextView) this.findViewById(R.id.consumptionedit_amount_label);
        mNotQualifiesNote = (TextView) this.findViewById(R.id.consumptionedit_amount_footer_text);
        mDoneButton = (Button) this.findViewById(R.id.consumptionedit_donebutton);
        mDaysTable = (TableLayout) this.findViewById(R.id.consumptionedit_unitlist);
        mDaysWrapper = (ViewGroup) this.findViewById(R.id.exerciseedit_days);

        mNew = this.getIntent().getBooleanExtra(EXTRA_NEW, false);
        mType = this.getIntent().getIntExtra(EXTRA_TYPE, 0);
        mId = this.getIntent().getStringExtra(EXTRA_ID);
        mDay = DateUtilities.day(this.getIntent().getLongExtra(EXTRA_DAY, DateUtilities.day().getTime()));




        // A quick pick wins over the id and the new flag: even when EXTRA_ID is present, minutes
        // and exercise come from the stored pick.
        if(this.getIntent().getExtras().containsKey(EXTRA_QUICKPICK_ID)){
            long quickpickId = this.getIntent().getLongExtra(EXTRA_QUICKPICK_ID, 0);
            UserExerciseQuickPick pick = this.dataStore().userExerciseQuickPick(quickpickId);

            mAmount = pick.getDurationInMinutes();
            mExercise = this.dataStore().exercise(pick.getExerciseId());
        }else if(mId != null){



            // For a one-off entry the minutes and exercise id come from the intent extras, not
            // from a stored record.
            if(mType == EDIT_TYPE_USER_EXERCISE){
                mAmount = this.getIntent().getIntExtra(EXTRA_AMOUNT, 0);
                String exerciseId = this.getIntent().getStringExtra(EXTRA_EXERCISE_ID);

                mExercise = this.dataStore().exercise(exerciseId);
            }else if(mType == EDIT_TYPE_DAILY_EXERCISE){
                // An existing daily exercise is loaded by id, and its stored exercise id and
                // duration fill the screen.
                mDailyExercise = dataStore().dailyExercise(mId);
                mExercise = this.dataStore().exercise(mDailyExercise.getExerciseID());

                mAmount = mDailyExercise.getDurationInMinutes();
            }



        }else  if(mNew){
            String exerciseId = this.getIntent().getStringExtra(EXTRA_EXERCISE_ID);
            mExercise = this.dataStore().exercise(exerciseId);

            // A new daily exercise starts with all seven days cleared, so the user must tick at
            // least one before the done button accepts it.
            if(mType == EDIT_TYPE_DAILY_EXERCISE && mExercise != null){
                mDailyExercise = new DailyExercise();
                mDailyExercise.setMonday(false);
                mDailyExercise.setTuesday(false);
                mDailyExercise.setWednesday(false);
                mDailyExercise.setThursday(false);
                mDailyExercise.setFriday(false);
                mDailyExercise.setSaturday(false);
                mDailyExercise.setSunday(false);
                // Only reached for a known exercise; an unknown exercise id is left to the
                // not-found check below.
                mDailyExercise.setExerciseID(mExercise.getExerciseID());
                mDailyExercise.setExerciseName(mExercise.getName());
            }

        }

        // The first seven children of the days table are treated as the Monday to Sunday rows, in
        // that order.
        if (mType == EDIT_TYPE_DAILY_EXERCISE) {

            int stringResource = 0;
            boolean isSelected = false;

            // Each pass picks the label and the starting checkmark for weekday i; the checkmark
            // stays hidden when there is no daily exercise.
            for (int i = 0; i < 7; ++i) {

                switch (i) {
                    case 0:
                        isSelected = mDailyExercise != null && mDailyExercise.getMonday();
                        stringResource = R.string.monday;
                        break;
                    case 1:
                        isSelected = mDailyExercise != null && mDailyExercise.getTuesday();
                        stringResource = R.string.tuesday;
                        break;
                    case 2:
                        isSelected = mDailyExercise != null && mDailyExercise.getWednesday();
                        stringResource = R.string.wednessday;
                        break;
                    case 3:
                        isSelected = mDailyExercise != null && mDailyExercise.getThursday();
                        stringResource = R.string.thursday;
                        break;
                    case 4:
                        isSelected = mDailyExercise != null && mDailyExercise.getFriday();
                        stringResource = R.string.friday;
                        break;
                    case 5:
                        isSelected = mDailyExercise != null && mDailyExercise.getSaturday();
                        stringResource = R.string.saturday;
                        break;
                    case 6:
                        isSelected = mDailyExercise != null && mDailyExercise.getSunday();
                        stringResource = R.string.sunday;
                        break;

                }

                ViewGroup row = (ViewGroup) mDaysTable.getChildAt(i);

                TextView unitName = row.findViewById(R.id.tablerow_productunit_textview);
                unitName.setText(stringResource);

                View checkmark = row.findViewById(R.id.tablerow_productunit_checkmark);
                checkmark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

                // The tag carries the weekday index so one listener can tell which flag to flip;
                // for example, tapping the row tagged 2 while Wednesday is false sets it true and
                // shows its checkmark.
                row.setTag(i);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = v.findViewById(R.id.tablerow_productunit_checkmark);
                        
                        int tag = (int) v.getTag();
                        switch (tag) {
                            case 0:
                                mDailyExercise.setMonday(!mDailyExercise.getMonday());
                                view.setVisibility(mDailyExercise.getMonday() ? View.VISIBLE : View.INVISIBLE);
                                break;
                            case 1:
                                mDailyExercise.setTuesday(!mDailyExercise.getTuesday());
                                view.setVisibility(mDailyExercise.getTuesday() ? View.VISIBLE : View.INVISIBLE);
                                break;
                            case 2:
                                mDailyExercise.setWednesday(!mDailyExercise.getWednesday());
                                view.setVisibility(mDailyExercise.getWednesday() ? View.VISIBLE : View.INVISIBLE);
                                break;
                            case 3:
                                mDailyExercise.setThursday(!mDailyExercise.getThursday());
                                view.setVisibility(mDailyExercise.getThursday() ? View.VISIBLE : View.INVISIBLE);
                                break;
                            case 4:
                                mDailyExercise.setFriday(!mDailyExercise.getFriday());
                                view.setVisibility(mDailyExercise.getFriday() ? View.VISIBLE : View.INVISIBLE);
                                break;
                            case 5:
                                mDailyExercise.setSaturday(!mDailyExercise.getSaturday());
                                view.setVisibility(mDailyExercise.getSaturday()? View.VISIBLE : View.INVISIBLE);
                                break;
                            case 6:
                                mDailyExercise.setSunday(!mDailyExercise.getSunday());
                                view.setVisibility(mDailyExercise.getSunday()? View.VISIBLE : View.INVISIBLE);
                                break;
                        }
                    }
                });

            }


            // The weekday section is shown only for the daily type.
            mDaysWrapper.setVisibility(View.VISIBLE);
        }


        TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.INVISIBLE);

        // When no exercise was resolved (an unknown id, or no branch set one), a dialog is shown
        // whose OK button finishes the activity; the return skips setting up the amount box and
        // the done button.
        if(mExercise == null){
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(this.getString(R.string.productNotFound));
            dialog.setTitle(this.getString(R.string.productNotFoundTitle));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.ok), new  DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UserExerciseEditActivity.this.finish();
                    dialog.dismiss();
                }
            });
            dialog.show();

            return;
        }

        mNotQualifiesNote.setVisibility(View.INVISIBLE);

        mAmountEditBox.setHint("10");
        mAmountEditBox.setSelectAllOnFocus(true);
        // A new entry without minutes shows an empty box so the hint "10" appears; otherwise the
        // stored value is shown, including 0 for an existing entry.
        if(mNew  && mAmount == 0){
            mAmountEditBox.setText("");
        }else{
            mAmountEditBox.setText(String.valueOf(mAmount));
        }

        mAmountLabel.setText(mExercise.getName());

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input falls back to 10 minutes, matching the hint, and text that does not
                // parse also becomes 10 through the catch: "" gives 10, "30" gives 30, "1.5" gives
                // 10.
                String amountString = mAmountEditBox.getText().toString();
                if(amountString == null || amountString.length() == 0){
                    amountString = "10";
                }

                try{
                    mAmount = Integer.parseInt(amountString);
                }catch(Exception e){
                    mAmount = 10;
                }
                // The id is assigned only once, so a second tap after a failed or pending save
                // reuses the same id.
                if(mId == null){
                    mId = dataStore().newGuid();
                }

                if (mType == EDIT_TYPE_DAILY_EXERCISE) {
                    // Rejects a daily exercise with no weekday ticked; the dialog has only an OK
                    // button and the screen stays open for correction.
                    if (!mDailyExercise.getMonday() &&
                            !mDailyExercise.getTuesday() &&
                            !mDailyExercise.getWednesday() &&
                            !mDailyExercise.getThursday() &&
                            !mDailyExercise.getFriday() &&
                            !mDailyExercise.getSaturday() &&
                            !mDailyExercise.getSunday()) {

                        AlertDialog dialog = new AlertDialog.Builder(UserExerciseEditActivity.this).setPositiveButton(R.string.ok, null).create();
                        dialog.setMessage(UserExerciseEditActivity.this.getString(R.string.dailyexercise_needs_day));
                        dialog.setTitle(UserExerciseEditActivity.this.getString(R.string.dailyexercise_needs_day_title));
                        dialog.show();

                        return;
                    }

                    // The daily save is local and immediate: the id and minutes are copied onto
                    // the object, it is stored, and an OK result carrying the id is returned
                    // before finishing.
                    mDailyExercise.setDailyExerciseID(mId);
                    mDailyExercise.setDurationInMinutes(mAmount);

                    dataStore().setDailyExercise(mDailyExercise);

                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ID, mId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // This activity is passed as the response handler, so finishing waits for
                    // responseReceived; if the request cannot be built, the stack trace is printed
                    // and the screen stays open.
                    try {
                        UserExerciseEditActivity.this.client().saveUserExercise(mId, mExercise.getExerciseID(), DateUtilities.toIntDate(mDay), mAmount, false, UserExerciseEditActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleTracker.trackScreen(this, "Activiteit");
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Only a UserExercise response completes the edit, returning the id with an OK result and
        // true; any other response type returns false and leaves the screen open.
        switch(response.responseType){
            case UserExercise:{
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ID, mId);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean showProgressDialog(){
        return true;
    }
}
