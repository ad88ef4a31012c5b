/*
 * Signs the user in with email and password and then preloads their recent data through a chain of
 * server requests before it finishes with RESULT_OK. In responseReceived each response type
 * triggers the next request: account, daily consumptions, consumption days, consumptions, daily
 * exercises, user exercise days, user exercises and finally BMI measurements, with the ranged
 * requests covering the last month. A MethodNotAllowed status opens a two-factor dialog, and on
 * success that dialog fetches the account again and re-enters the chain. When the account carries
 * a MyNewBalance activation status that needs action, handleMyNewBalanceActivationStatus and
 * onActivityResult run the onboarding, introduction and BMI screens before the chain resumes, and
 * they share _inMyNewBalanceIntroFlow and _bmiMeasurements.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceActivationStatus;
import nl.almelin.eetmeter.mynewbalance.DateTime;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceHelper;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceIntroActivity;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOnboardingActivity;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOverviewActivity;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceRequestBmiActivity;
import nl.almelin.eetmeter.twoFactor.TwoFactorVerificationDialog;
import nl.almelin.eetmeter.views.TitleBarView;

/**
 * Acts both as the server response handler and as the two-factor dialog listener, so login
 * responses and the verification result arrive at the same instance.
 */
public class LoginActivity extends BaseActivity implements IResponseHandler, TwoFactorVerificationDialog.TwoFactorVerificationDialogListener {
    // Datamembers
    private final int REQUEST_CODE_REGISTER = 0;
    /**
     * Request codes link each started screen to its branch in onActivityResult; the register code
     * 0 has no branch there, so coming back from registration triggers nothing.
     */
    private final int REQUEST_CODE_MNB_INTRO = 2;
    private final int REQUEST_CODE_MNB_ONBOARDING = 3;
    private final int REQUEST_CODE_MNB_REQUEST_BMI = 4;
    private final int REQUEST_CODE_MNB_BMI_MEASUREMENT = 5;

    private TextView mEmailAddress = null;
    private TextView mPassword = null;
    private TextView mForgotPassword = null;
    private Button mLoginButton = null;
    private Button mRegisterButton = null;

    private TitleBarView mTitleBar = null;

    /**
     * Becomes true once an Account response arrives; the NotFound error branch uses it to tell bad
     * credentials (before) from a server problem (after).
     */
    private Boolean mLoggedIn = false;
    /**
     * True while the MyNewBalance introduction path runs; it decides whether a BMI response
     * continues that path or ends the login, and whether a cancelled child screen resumes the data
     * chain.
     */
    private Boolean _inMyNewBalanceIntroFlow = false;
    /**
     * Cached measurements for the introduction path; null means they have not been fetched yet, so
     * handleMyNewBalanceActivationStatus requests them and waits.
     */
    private ArrayList<BmiMeasurement> _bmiMeasurements = null;

    // Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // UI Areas
        mEmailAddress = findViewById(R.id.login_emailaddress);
        mPassword = findViewById(R.id.login_password);
        mLoginButton = findViewById(R.id.login_loginbutton);
        mRegisterButton = findViewById(R.id.login_registerbutton);
        mForgotPassword = findViewById(R.id.login_forgotpassword);

        // Set-up listeners
        mLoginButton.setOnClickListener(LoginButton_Click);
        mRegisterButton.setOnClickListener(RegisterButton_Click);
        mForgotPassword.setOnClickListener(ForgotPassword_Click);

        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setLeftButtonVisibility(View.INVISIBLE);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling any child screen while the introduction path is active abandons that path and
        // resumes the chain at daily consumptions; input stays disabled because requests are still
        // pending. Outside that path a cancel reaches the switch like any other result.
        if (resultCode == RESULT_CANCELED && _inMyNewBalanceIntroFlow) {
            // Flow was cancelled, carry on with the login
            _inMyNewBalanceIntroFlow = false;
            setInputEnabled(false);
            MyApplication.getApplication().getClient().getDailyConsumptions(this);
            return;
        }

        // Apart from the cancel case above, the result code is ignored: each branch moves on by
        // request code alone.
        switch (requestCode) {
            case REQUEST_CODE_MNB_BMI_MEASUREMENT:
                // The flag is set again so that the BMI response re-enters
                // handleMyNewBalanceActivationStatus with the newly recorded measurement.
                _inMyNewBalanceIntroFlow = true;
                // Get latest measurements and carry on the flow
                client().getBmiMeasurements(this);
                break;
            case REQUEST_CODE_MNB_INTRO:
                startActivityForResult(MyNewBalanceOnboardingActivity.getIntent(this), REQUEST_CODE_MNB_ONBOARDING);
                break;
            case REQUEST_CODE_MNB_ONBOARDING:
                startActivity(new Intent(this, MyNewBalanceOverviewActivity.class));
                // Login ends here without setResult, so the caller gets the platform default of
                // RESULT_CANCELED while the overview screen takes over.
                finish();
                break;
            case REQUEST_CODE_MNB_REQUEST_BMI:
                // Now to the measurement screen:
                startActivityForResult(MeasurementActivity.getIntent(this, DateTime.today()), REQUEST_CODE_MNB_BMI_MEASUREMENT);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Aanmelden");
    }

    // Private Methods
    private void setInputEnabled(boolean enabled) {
        mEmailAddress.setEnabled(enabled);
        mForgotPassword.setEnabled(enabled);
        mLoginButton.setEnabled(enabled);
        mPassword.setEnabled(enabled);
        mRegisterButton.setEnabled(enabled);
    }

    private void handleMyNewBalanceActivationStatus() {
        // Reads the status from the client's current account; it is called from the Account
        // response and from the BMI response that resumes the introduction path.
        switch (client().account().myNewBalanceActivationStatus) {
            case StartOnboarding:
                // Start onboarding
                startActivityForResult(MyNewBalanceOnboardingActivity.getIntent(this), REQUEST_CODE_MNB_ONBOARDING);
                break;
            case ShowIntroduction:
                _inMyNewBalanceIntroFlow = true;

                // We need BMI measurements
                if (_bmiMeasurements == null) {
                    // Returns right after asking; the BmiMeasurements response stores the list and
                    // calls this method again with the flag still set.
                    client().getBmiMeasurements(this);
                    return;
                }

                // Last measurement made
                BmiMeasurement lastMeasurement = null;
                if (_bmiMeasurements.size() > 0) {
                    // The first element of the list is taken as the latest measurement; an empty
                    // list leaves it null, which triggers a new measurement request below.
                    lastMeasurement = _bmiMeasurements.get(0);
                }

                // Measurement may not be too old
                Date lastMeasurementDate = lastMeasurement != null ? DateUtilities.fromIntDate(lastMeasurement.getDate()) : null;

                // The cutoff is today minus one month, so a measurement five weeks old fails and
                // one three weeks old passes. The short-circuit means lastMeasurementDate is read
                // only when a measurement exists.
                if (lastMeasurement == null || lastMeasurementDate.getTime() < DateUtilities.addMonths(DateUtilities.day(), -1).getTime()) {
                    // Request new measurement
                    Intent intent = MyNewBalanceRequestBmiActivity.getIntent(this);
                    // Clearing the cache makes a later pass request fresh data; after the
                    // measurement screen, onActivityResult also fetches the measurements
                    // explicitly.
                    _bmiMeasurements = null;
                    startActivityForResult(intent, REQUEST_CODE_MNB_REQUEST_BMI);
                    return;
                }

                // User has a recent BMI measurement
                client().account().length = lastMeasurement.getLength();
                client().account().weight = lastMeasurement.getWeight();

                // Actual check if available:
                if (MyNewBalanceHelper.myNewBalanceIsAvailable(client().account())) {
                    startActivityForResult(MyNewBalanceIntroActivity.getIntent(this), REQUEST_CODE_MNB_INTRO);
                    return;
                }
                // Feature not available, carry on
                _inMyNewBalanceIntroFlow = false;
                // Leaving the path clears the flag first, so the chain's BMI response later
                // finishes the login instead of coming back here.
                client().getDailyConsumptions(this);
                break;
            case NoActionRequired:
                // Move on
                _inMyNewBalanceIntroFlow = false;
                client().getDailyConsumptions(this);
                break;
        }
    }
    // Events
    private final View.OnClickListener ForgotPassword_Click = view -> {
        // Goto forgotten password screen
        Intent intent = new Intent();
        intent.setClass(this, ForgotPasswordActivity.class);
        startActivity(intent);
    };

    private final View.OnClickListener LoginButton_Click = view -> {

        try {
            String emailAddress = mEmailAddress.getText().toString();
            String password = mPassword.getText().toString();

            // Perform input validation
            String inputMessage = null;
            // The email is checked first, so with both fields empty only the email prompt shows;
            // only emptiness is checked, not format.
            if (emailAddress.length() == 0) {
                inputMessage = getString(R.string.enteremailaddress);
            } else if (password.length() == 0) {
                inputMessage = getString(R.string.enterpassword);
            }

            if (inputMessage != null) {
                // Show message
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setMessage(inputMessage);
                ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ad.show();
            } else {
                // Hide keyboard
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null, and any failure here is swallowed so that
                    // the login still goes ahead.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }

                // Inputs stay disabled until an error response or the two-factor dialog enables
                // them again, or the activity finishes.
                setInputEnabled(false);
                // Log the user in
                MyApplication.getApplication().getClient().login(emailAddress, password, LoginActivity.this);
            }
        } catch (Exception e) {
            // General exception
            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setMessage(getString(R.string.serverMessage));
            ad.setTitle(getString(R.string.serverMessageTitle));
            ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.show();
        }
    };

    private final View.OnClickListener RegisterButton_Click = view -> {
        // Goto register screen
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterActivity.class);
        // Started for a result under REQUEST_CODE_REGISTER, which onActivityResult handles with no
        // branch.
        LoginActivity.this.startActivityForResult(intent, REQUEST_CODE_REGISTER);
    };


    // IResponseHandler
    @Override
    public Boolean responseReceived(final ServerResponse response) {

        try {
            // The window is recomputed on every response as one month before today through today,
            // and the four ranged requests of the chain all use it.
            Date end = DateUtilities.day();
            Date start = DateUtilities.addMonths(DateUtilities.day(), -1);
            // Checked before the response type, so this status always leads to the two-factor
            // dialog, whatever type the response carries.
            if (response.statusCode == ServerResponse.HttpStatusCode.MethodNotAllowed) {
                // 2-factor verification needed
                setInputEnabled(true);
                String email = mEmailAddress.getText().toString();
                String password = mPassword.getText().toString();
                // The dialog gets the credentials as currently typed; on success
                // onTwoFactorSuccess fetches the account.
                TwoFactorVerificationDialog tfvDialog = new TwoFactorVerificationDialog(this, email, password);
                tfvDialog.show();

                return true;
            }
            switch (response.responseType) {
                case Account: {
                    Account account = (Account) response.item;
                    // A token in the response replaces the stored one; without one the stored
                    // token is kept.
                    if(account.token != null) {
                        // API retend een nieuwe token, die moet opgeslagen worden
                        UserSettings.storeUserToken(account.token);
                    }
                    // Set before any further request so that a later NotFound error counts as a
                    // server problem rather than bad credentials.
                    mLoggedIn = true;
                    // Update DataStore with new user settings:
                    MyApplication.getApplication().getDataStore().storeUserInfo(account.length, account.weight, account.dateOfBirth, account.gender);
                    // Check what to do because of MyNewBalance status
                    if (account.myNewBalanceActivationStatus != MyNewBalanceActivationStatus.NoActionRequired) {
                        handleMyNewBalanceActivationStatus();
                    } else {
                        // No 'MyNewBalance' related actions required, move on to fetching monthly overview data
                        MyApplication.getApplication().getClient().getDailyConsumptions(this);
                    }
                    return true;
                }
                case DailyConsumptionList:
                    // Get the amounts of consumptions in the last month
                    MyApplication.getApplication().getClient().getConsumptionDays(start, end, this);
                    return true;
                case ConsumptionDaysResponse:
                    // Get the consumptions in the last month
                    MyApplication.getApplication().getClient().getConsumptions(start, end, this);
                    return true;
                case ConsumptionList:
                    // Get the daily exercises
                    MyApplication.getApplication().getClient().getDailyExercises(this);
                    return true;
                case DailyExerciseList:
                    // Get the amounts of user exercises in the last month
                    MyApplication.getApplication().getClient().getUserExerciseDays(start, end, this);
                    return true;
                case UserExerciseDaysResponse:
                    // Get the user exercises of the last month
                    MyApplication.getApplication().getClient().getUserExercises(start, end, this);
                    return true;
                case UserExerciseList:
                    // Get the bmi measurements
                    MyApplication.getApplication().getClient().getBmiMeasurements(this);
                    return true;
                case BmiMeasurements: {
                    if (_inMyNewBalanceIntroFlow) {
                        // Continue the My New Balance flow:
                        _bmiMeasurements = (ArrayList<BmiMeasurement>) response.items;
                        handleMyNewBalanceActivationStatus();
                    } else {
                        Log.d("Login", "OK");
                        // End of the chain outside the introduction path: the user is logged in
                        // and all preload requests have been answered.
                        setResult(RESULT_OK);
                        finish();
                    }
                    return true;
                }
                case Error: {
                    String message = null;
                    String title = null;
                    // Enabled again so that the user can correct the input and retry.
                    setInputEnabled(true);
                    switch (response.statusCode) {
                        case Unauthorized:
                            message = getString(R.string.invalidUsernameOrPassword);
                            title = getString(R.string.titleInvalidUsernameOrPassword);
                            break;
                        case NotFound:
                            if (!mLoggedIn) {
                                message = getString(R.string.invalidUsernameOrPassword);
                                title = getString(R.string.titleInvalidUsernameOrPassword);
                            } else {
                                message = getString(R.string.serverMessage);
                                title = getString(R.string.serverMessageTitle);
                            }
                            break;
                        case UpdateRequired:
                            message = getString(R.string.error426);
                            title = getString(R.string.titleError426);
                            break;
                        case NotAcceptable:
                            message = getString(R.string.error406);
                            title = getString(R.string.titleError406);
                            break;
                        default:
                            message = getString(R.string.serverMessage);
                            title = getString(R.string.serverMessageTitle);
                    }

                    // Show message
                    AlertDialog ad = new AlertDialog.Builder(this).create();
                    if (title != null) {
                        ad.setTitle(title);
                    }
                    ad.setMessage(message);
                    ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();

                    return true;
                }
                // Returning false reports the SSL error as not handled here.
                case SslError:
                    // Niet zelf afhandelen
                    return false;
                default: {
                    // There's something wrong with the API communication
                    setInputEnabled(true);
                    // Show message
                    AlertDialog ad = new AlertDialog.Builder(this).create();
                    ad.setMessage(getString(R.string.serverMessage));
                    ad.setTitle(getString(R.string.serverMessageTitle));
                    ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();

                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception while handling a response, such as a failed cast, unlocks the inputs
            // and shows the generic server message.
            setInputEnabled(true);
            // Show message
            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setMessage(getString(R.string.serverMessage));
            ad.setTitle(getString(R.string.serverMessageTitle));
            ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.show();

            return true;
        }
    }

    @Override
    public Boolean showProgressDialog() {
        // A progress dialog is requested for every request of the login chain.
        return true;
    }


    @Override
    public void onTwoFactorSuccess() {
        // The account response re-enters the Account branch, which stores the token and continues
        // the normal chain.
        client().getAccount(this);
    }

}
