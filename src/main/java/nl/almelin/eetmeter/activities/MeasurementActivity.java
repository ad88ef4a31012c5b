/*
 * Shows a form for entering a new BMI measurement or editing an existing one, and saves it through
 * the server client. The static getIntent factories put the date and, when editing, the stored
 * values into extras, which onCreate reads to fill the form. For a new measurement onCreate also
 * asks the server for past measurements. The first one returned pre-fills the length and is the
 * basis for a weight-jump check. The done button clamps the values, may ask for confirmation, then
 * saves. A successful save ends the activity with RESULT_OK, while each FAQ link ends it with
 * RESULT_CODE_FAQ instead.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.UserInfo;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.views.DatePickerView;
import nl.almelin.eetmeter.views.NumberInputView;
import nl.almelin.eetmeter.views.TitleBarView;

import org.json.JSONException;

public class MeasurementActivity extends BaseActivity implements IResponseHandler {


    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, MeasurementActivity.class);
        return intent;
    }

    /**
     * The date travels as the int form from DateUtilities.toIntDate, because onCreate reads
     * EXTRA_DATE with getIntExtra and treats 0 as no date.
     */
    public static Intent getIntent(Context context, Date date) {
        Intent intent = new Intent(context, MeasurementActivity.class);
        intent.putExtra(EXTRA_DATE, DateUtilities.toIntDate(date));
        return intent;
    }


    /**
     * Passing EXTRA_ID marks the form as an edit: onCreate then pre-fills these values and skips
     * fetching past measurements. The date is stored as given, since it is already in the int date
     * form that saveMeasurement also writes.
     */
    public static Intent getIntent(Context context, BmiMeasurement bmiMeasurement) {
        Intent intent = new Intent(context, MeasurementActivity.class);
        intent.putExtra(EXTRA_ID, bmiMeasurement.getMeasurementID());
        intent.putExtra(EXTRA_DATE, bmiMeasurement.getDate());
        intent.putExtra(EXTRA_LENGTH, bmiMeasurement.getLength());
        intent.putExtra(EXTRA_WEIGHT, bmiMeasurement.getWeight());
        intent.putExtra(EXTRA_WAIST, bmiMeasurement.getWaistCircumference());
        return intent;
    }

    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_LENGTH = "EXTRA_LENGTH";
    public static final String EXTRA_WEIGHT = "EXTRA_WEIGHT";
    public static final String EXTRA_WAIST = "EXTRA_WAIST";

    TitleBarView mTitleBar = null;
    /**
     * Result code the caller receives when a FAQ link was tapped, with a "KEY" extra naming the
     * FAQ entry to open.
     */
    public final static int RESULT_CODE_FAQ = 101010;


    DatePickerView mDatePicker = null;
    NumberInputView mLength = null;
    NumberInputView mWeight = null;
    NumberInputView mWaistCircumference = null;
    Button mDoneButton = null;
    /**
     * Set only from the BmiMeasurements response, which is requested only for new measurements, so
     * the weight-jump check never runs while editing.
     */
    BmiMeasurement mLastBmiMeasurement = null;
    UserInfo mUserInfo = null;
    String mMeasurementId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserInfo = dataStore().userInfo();

        setContentView(R.layout.activity_measurement);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mDatePicker = (DatePickerView) findViewById(R.id.measurement_date);
        mLength = (NumberInputView) findViewById(R.id.measurement_length);
        mWeight = (NumberInputView) findViewById(R.id.measurement_weight);
        mWaistCircumference = (NumberInputView) findViewById(R.id.measurement_waistCircumference);
        mDoneButton = (Button) findViewById(R.id.measurement_donebutton);

        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setLeftButtonVisibility(View.INVISIBLE);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);

        //retrieve measurement date && ID if available
        int intDate = getIntent().getIntExtra(EXTRA_DATE, 0);
        // Without a date extra the picker starts at today and stays editable.
        if (intDate == 0) {
            mDatePicker.setDate(new Date());
        } else {
            Date date = DateUtilities.fromIntDate(intDate);
            mDatePicker.setDate(date);
            mDatePicker.setEnabled(false); //a date passed in can't be edited
        }

        mMeasurementId = getIntent().getStringExtra(EXTRA_ID);

        if (mMeasurementId != null) //if it is existing measurement, load it, otherwise place default values.
        {
            int length = getIntent().getIntExtra(EXTRA_LENGTH, 0);
            double weight = getIntent().getDoubleExtra(EXTRA_WEIGHT, 0.0);
            double waist = getIntent().getDoubleExtra(EXTRA_WAIST, 0.0);

            // Only positive values are shown, so a missing extra (read as 0) leaves the field at
            // its own default.
            if (length > 0)
                mLength.setValue((double) length);
            if (weight > 0)
                mWeight.setValue(weight);
            if (waist > 0)
                mWaistCircumference.setValue(waist);
        }


        View faq = findViewById(R.id.measurement_faqWhy2);
        faq.setOnClickListener(view -> {
            Intent intent = new Intent();

            intent.putExtra("KEY", "middelomtreknietverplicht");
            setResult(RESULT_CODE_FAQ, intent);
            finish();
        });

        faq = findViewById(R.id.measurement_faqHowTo);
        faq.setOnClickListener(view -> {
            Intent intent = new Intent();

            intent.putExtra("KEY", "hoemeetjedemiddelomtrek");
            setResult(RESULT_CODE_FAQ, intent);
            finish();
        });

        faq = findViewById(R.id.measurement_faqMuscularOrAsianDescent);
        faq.setOnClickListener(view -> {
            Intent intent = new Intent();

            intent.putExtra("KEY", "mijn_bmi-meter");
            setResult(RESULT_CODE_FAQ, intent);
            finish();
        });

        // Waist circumference is not asked from users under 19, so the field and its FAQ links are
        // hidden; the done handler also drops any waist value for them.
        if (mUserInfo.getAge() < 19) {
            findViewById(R.id.measurement_faqWhy1).setVisibility(View.GONE);
            findViewById(R.id.measurement_faqWhy2).setVisibility(View.GONE);
            findViewById(R.id.measurement_faqHowTo).setVisibility(View.GONE);
            mWaistCircumference.setVisibility(View.GONE);
        }
        mDoneButton.setOnClickListener(view -> {
            //Read the values
            Date date = mDatePicker.getDate();
            int length = mLength.getValue().intValue();
            double weight = mWeight.getValue();
            Double waist =  mWaistCircumference.getValue();

            // A weight of 0 means nothing was entered, so saving stops here.
            if (weight == 0) {
                Toast.makeText(MeasurementActivity.this, "Voer je gewicht in.", Toast.LENGTH_LONG).show();
                return;
            }
            //Normalize them

            int normalizedLength = length;
            // Length is clamped to 60..250, e.g. 45 becomes 60 and 300 becomes 250.
            if (normalizedLength < 60)
                normalizedLength = 60;
            if (normalizedLength > 250)
                normalizedLength = 250;

            // Weight is clamped to 10.0..500.0, e.g. 7.5 becomes 10.0.
            double normalizedWeight = weight;
            if (normalizedWeight > 500.0)
                normalizedWeight = 500.0;
            else if (normalizedWeight < 10.0)
                normalizedWeight = 10.0;

            // An empty or zero waist is saved as null rather than 0. Otherwise it is clamped to
            // 40.0..175.0, e.g. 30 becomes 40.0.
            if (mUserInfo.getAge() < 19 || waist == null || waist == 0) {
                waist = null;
            } else {
                if (waist > 175.0)
                    waist = 175.0;
                else if (waist < 40.0)
                    waist = 40.0;
            }

            // The clamped values are written back so the form shows what is actually saved.
            mLength.setValue((double) normalizedLength);
            mWeight.setValue(normalizedWeight);
            if (waist != null)
                mWaistCircumference.setValue(waist);

            //save measurement. Check with the last one (if exists)
            final int finalNormalizedLength = normalizedLength;
            final double finalNormalizedWeight = normalizedWeight;
            final Double finalWaist = waist;


            // A change of more than 5 kg against the last measurement needs confirmation. For
            // example, going from 80.0 to 86.0 opens the dialog. Cancel closes it without saving
            // and keeps the form open.
            if (mLastBmiMeasurement != null && Math.abs(mLastBmiMeasurement.getWeight() - normalizedWeight) > 5.0) {
                new AlertDialog.Builder(MeasurementActivity.this)
                        .setTitle(R.string.weightDifferenceCheckTitle)
                        .setMessage(R.string.weightDifferenceCheck)
                        .setPositiveButton(R.string.ok, (dialog, which) -> saveMeasurement(date, finalNormalizedLength, finalNormalizedWeight, finalWaist))
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            } else {
                //save it
                saveMeasurement(date, normalizedLength, normalizedWeight, waist);
            }
        });

        // The reply arrives in responseReceived, which stores the first item and calls LoadBmi.
        if (mMeasurementId == null)
            client().getBmiMeasurements(this);
    }


    /**
     * The ID is null for a new measurement and set when editing. The result comes back through
     * responseReceived. Only a JSONException while building the request is handled here, with a
     * toast.
     */
    private void saveMeasurement(Date date, int length, double weight, Double waistCircumference) {
        BmiMeasurement bmiMeasurement = new BmiMeasurement();
        bmiMeasurement.setMeasurementID(mMeasurementId);
        bmiMeasurement.setLength(length);
        bmiMeasurement.setWeight(weight);
        bmiMeasurement.setWaistCircumference(waistCircumference);
        bmiMeasurement.setDate(DateUtilities.toIntDate(date));
        try {
            client().saveBmiMeasurement(bmiMeasurement, this);
        } catch (JSONException e) {
            Toast.makeText(MeasurementActivity.this, R.string.serverMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible, so returning to it counts as another screen
        // view.
        GoogleTracker.trackScreen(this, "BMI meting");
    }

    @Override
    public Boolean responseReceived(ServerResponse serverResponse) {
        // A save response closes the form with RESULT_OK and returns true. A list response is
        // handled and falls through to return false.
        if (serverResponse.responseType == ServerResponse.ServerResponseType.BmiMeasurement) {
            this.setResult(RESULT_OK);
            finish();
            return true;
        } else if (serverResponse.responseType == ServerResponse.ServerResponseType.BmiMeasurements) {
            // The first list item is taken as the last measurement; an empty list leaves it null.
            mLastBmiMeasurement = serverResponse.items.isEmpty() ? null : (BmiMeasurement) serverResponse.items.get(0);
            LoadBmi();
        }
        return false;
    }

    /**
     * Fills the length field from the last measurement, or from the user profile when there is
     * none. It uses the same 60..250 clamp as saving, e.g. a profile length of 0 shows 60.
     */
    private void LoadBmi() {
        double lastWeight;
        int length;
        Double waistCircumference = null;

        if (mLastBmiMeasurement != null) {

            lastWeight = mLastBmiMeasurement.getWeight();
            waistCircumference = mLastBmiMeasurement.getWaistCircumference();
            length = mLastBmiMeasurement.getLength();

        } else {
            lastWeight = mUserInfo.getWeight();
            length = mUserInfo.getLength();
        }


        int lengthToSet = length;
        if (lengthToSet < 60)
            lengthToSet = 60;
        else if (lengthToSet > 250)
            lengthToSet = 250;

        Double waistToSet = waistCircumference;
        if (waistToSet != null) {
            if (waistToSet > 175.0)
                waistToSet = 175.0;
            else if (waistToSet < 40.0)
                waistToSet = 40.0;
        }


        mLength.setValue((double) lengthToSet);

        if (mUserInfo.getDateOfBirth() <= 18)
            mWaistCircumference.setVisibility(View.GONE);
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }
}
