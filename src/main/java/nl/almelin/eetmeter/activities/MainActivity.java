package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.communication.ResponseHandlerProvidingProgressMessage;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.Application;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.ExercisesChecksum;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceActivationStatus;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.NewsMessage;
import nl.almelin.eetmeter.dataobjects.ServerError;
import nl.almelin.eetmeter.mynewbalance.DateTime;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceHelper;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceIntroActivity;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOnboardingActivity;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOverviewActivity;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceRequestBmiActivity;
import nl.almelin.eetmeter.mynewbalance.NotificationManager;

import org.json.JSONException;

public class MainActivity extends Activity implements ResponseHandlerProvidingProgressMessage {

    protected ServiceClient client() {
        return MyApplication.getApplication().getClient();
    }

    protected DataStore dataStore() {
        return MyApplication.getApplication().getDataStore();
    }

    // Extra key and helper method for passing navigation intent into the main activity.
    private static final String EXTRA_SHOW_MY_NEW_BALANCE = "SHOW_MNB";

    public static Intent getIntent(Context context, boolean showMyNewBalance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SHOW_MY_NEW_BALANCE, showMyNewBalance);
        return intent;
    }

    private final int REQUEST_CODE_LOGIN = 1;
    private final int REQUEST_CODE_MNB_ONBOARDING = 2;
    private final int REQUEST_CODE_MNB_INTRO = 3;
    private final int REQUEST_CODE_MNB_REQUEST_BMI = 4;
    private final int REQUEST_CODE_MNB_BMI_MEASUREMENT = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the navigation intent delivers an extra indicating mShowMyNewBalanceOverview
        // then remember this for later processing.
        mShowMyNewBalanceOverview = getIntent().getBooleanExtra(EXTRA_SHOW_MY_NEW_BALANCE, false);

        // Initialize application settings and application data store.
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        // Hide the app title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the layout.
        setContentView(R.layout.activity_main);

        // Fetch references to the various views (labels, buttons etc.).
        mProgressLabel = (TextView) findViewById(R.id.progress_label);
        mMessageLabel = (TextView) findViewById(R.id.message_label);
        mRetryButton = (Button) findViewById(R.id.retry_button);
        mCloseButton = (Button) findViewById(R.id.close_button);
        mFruit = (ImageView) findViewById(R.id.fruit);

        // Assign OnClick event handlers for the retry- and close buttons.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step();
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brute-force quit the app.
                System.exit(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Main", "onActivityResult");

        switch (requestCode) {
            case REQUEST_CODE_LOGIN:

                // Login successful, step() continues from onResume().
                if (resultCode == RESULT_OK) {
                    mInMyNewBalanceFlow = false;
                }

                // Login activity was cancelled. Exit the app.
                else {
                    mInMyNewBalanceFlow = false;
                    // Finishing here instead of restarting login prevents a login loop when the
                    // user backs out.
                    finish();
                }
                break;

            case REQUEST_CODE_MNB_ONBOARDING:

                // Onboarding activity finished and OK pressed, remove this as an activity and set the MNB overview
                // activity as the new MainActivity.
                if (resultCode == RESULT_OK) {
                    // User has pressed OK -- switch to MyNewBalance overview.
                    mInMyNewBalanceFlow = true;
                    startActivity(new Intent(MainActivity.this, MyNewBalanceOverviewActivity.class));
                    finish();
                }
                else {
                    // User has aborted the onboarding -- continue with navigation.
                    mInMyNewBalanceFlow = true;
                    showActivity();
                }
                break;

            case REQUEST_CODE_MNB_INTRO:

                // User pressed "Start onboarding", continue with the onboarding.
                mInMyNewBalanceFlow = true;
                if (resultCode == RESULT_OK) {
                    startActivityForResult(MyNewBalanceOnboardingActivity.getIntent(this),
                            REQUEST_CODE_MNB_ONBOARDING);
                }

                // Intro activity was cancelled, continue with navigation.
                else {
                    showActivity();
                }
                break;

            case REQUEST_CODE_MNB_REQUEST_BMI:

                // The flag is set before the branch so the onResume() after this result skips
                // step(). The cancel path keeps it set while leaving.
                mInMyNewBalanceFlow = true;
                // User pressed "yes", continue to BMI-measurement.
                if (resultCode == RESULT_OK) {
                    startActivityForResult(MeasurementActivity.getIntent(this, DateTime.today()),
                            REQUEST_CODE_MNB_BMI_MEASUREMENT);
                }
                else {
                    mInMyNewBalanceFlow = true;
                    showActivity();
                }
                break;

            case REQUEST_CODE_MNB_BMI_MEASUREMENT:

                // BMI-measurement terminated normally, re-retrieve the BMI measurements and continue with step().
                if (resultCode == RESULT_OK) {
                    // Reloading the measurements sends the response to case 17, which calls step()
                    // and continues the chain. The flag stays true, so the onResume() after this
                    // result does not call step() as well.
                    client().getBmiMeasurements(this);
                }

                // BMI measurement screen was cancelled. Try again later.
                else {
                    mInMyNewBalanceFlow = true;
                    showActivity();
                }
                break;

           // An unknown request code closes the activity rather than continuing the download.
           default:
                mInMyNewBalanceFlow = false;
                finish();
                break;
        }
    }

    /**
     * Every return here, including after login and from finished child activities, resumes the
     * download where the member flags left it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Re-initialize application settings and application data store.
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        // While in the My NewBalance flow, onActivityResult() handles the navigation. Skip execution for now.
        if (!mInMyNewBalanceFlow) {
            step();
        }
    }

    // Called when the activity is started.
    @Override
    protected void onStart() {
        super.onStart();

        // Re-initialize application settings and application data store.
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);
    }

    /**
     * Runs one download step per call. Each branch issues at most one request or starts one
     * screen, and the matching response in responseReceived() calls step() again. The branch order
     * is therefore the download order; moving a branch changes what is fetched before what.
     */
    private void step() {

        // Read once at entry, so a token stored in this call is first seen on the next call.
        Boolean hasUserToken = UserSettings.hasUserToken();

        // Make the progress views visible.
        setMaintenanceModeOff();

        // Check if we have settings and if not retrieve them.
        if (client().settings == null) {
            client().getSettings(this);
            return;
        }

        if (hasUserToken && client().account() == null) {
            // Validate user token with the server.
            mProgressLabel.setText(R.string.connect_checkingtoken);
            // A JSONException is swallowed, so no request goes out and no response calls step()
            // again. The screen then stays on the checking-token message until the activity
            // resumes.
            try {
                client().login(UserSettings.getUserToken(), this);
            } catch (JSONException e) {
                // Ignore this exception.
            }
        }
        else if (client().account() == null) {
            // Start the Login-activity.
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            return;
        }
        else if (client().myNewBalanceStatus() == null) {

            // We have user info available. Check the user's status for My NewBalance.
            client().getMyNewBalanceStatus(this);
        }
        else if (client().myNewBalanceMenuStatus() == null) {
            client().getMyNewBalanceMenuStatus(this);
        }
        else if (client().hasItemsToSync()) {
            // There are items to sync, so skip the rest of the download and proceed to the next screen.
            showActivity();
        }
        else if (mExercisesChecksum == null) {
            Log.d("JSON", "retreive exrecise checksum");
            mProgressLabel.setText(R.string.connect_exercises_checksum);
            client().getExercisesChecksum(this);
        }
        else if (!mExercisesChecksum.equals(UserSettings.getSetting(UserSettings.Setting.ExerciseUnitsChecksum))) {

            mProgressLabel.setText(R.string.connect_retrievingexercises);
            Log.d("JSON", "retrieve exercises");
            // These two calls discard their results and only read state.
            dataStore().exercisesCount();
            UserSettings.getSetting(UserSettings.Setting.ExerciseUnitsChecksum);
            client().getExercises(DateUtilities.day(), this);
        }
        else if (!mDailyUserExercisesRequested) {
            mProgressLabel.setText(R.string.connect_retrievingexercises);
            mDailyUserExercisesRequested = true;
            client().getDailyExercises(this);
        }
        else if (!mDailyConsumptionsRequested) {
            mProgressLabel.setText(R.string.connect_retrievingdailyconsumptions);
            mDailyConsumptionsRequested = true;
            client().getDailyConsumptions(this);
        }
        else if (!mOwnProductsRequested) {
            mProgressLabel.setText(R.string.connect_retrievingownproducts);
            mOwnProductsRequested = true;
            client().getOwnProducts(this);
        }
        else if (!mCombinedProductsRequested) {
            mProgressLabel.setText(R.string.connect_retrievingcombinedproducts);
            mCombinedProductsRequested = true;
            client().getCombinedProducts(this);
        }
        else if (!mApplicationsRetrieved) {
            mProgressLabel.setText(R.string.connect_retrievingusersettings);
            Log.d("JSON", "retrieve applications");
            client().getApplications(this);
        }
        else if (!mFavoritesRequested) {
            mProgressLabel.setText(R.string.connect_retrievingfavorites);
            mFavoritesRequested = true;
            client().getFavorites(this, true);
        }
        else if (mBmiMeasurements == null) {
            client().getBmiMeasurements(this);
        }
        else if (!mNewsMessageRequested &&
                client().account().myNewBalanceActivationStatus == MyNewBalanceActivationStatus.NoActionRequired)  {
            mProgressLabel.setText(R.string.connect_retrievingnews);
            mNewsMessageRequested = true;
            // News is only retrieved when no My NewBalance action is required.
            client().getNews(this);
        }
        else if (client().account().myNewBalanceActivationStatus == MyNewBalanceActivationStatus.ShowIntroduction &&
                MyNewBalanceHelper.noRecentBmiMeasurement(mBmiMeasurements)) {
            mProgressLabel.setText(R.string.connect_retrievingBmi);
            startActivityForResult(MyNewBalanceRequestBmiActivity.getIntent(this), REQUEST_CODE_MNB_REQUEST_BMI);
        }
        else if (client().account().myNewBalanceActivationStatus == MyNewBalanceActivationStatus.ShowIntroduction &&
                MyNewBalanceHelper.myNewBalanceIsAvailable(client().account())) {
            mProgressLabel.setText(R.string.connect_introductionMnb);
            startActivityForResult(MyNewBalanceIntroActivity.getIntent(this), REQUEST_CODE_MNB_INTRO);
        }
        else if (client().account().myNewBalanceActivationStatus == MyNewBalanceActivationStatus.StartOnboarding) {
            mProgressLabel.setText(R.string.connect_startingMnb);
            startActivityForResult(MyNewBalanceOnboardingActivity.getIntent(this), REQUEST_CODE_MNB_ONBOARDING);
        }
        // Retrieve the My NewBalance configuration if we don't have it yet.
        else if (mMyNewBalanceConfiguration == null) {
            mProgressLabel.setText(R.string.connect_retrievingMnbConfiguration);
            client().getMyNewBalanceConfiguration(this);
        }
        // At this point we know the MyNewBalance configuration has been retrieved so schedule or update the
        // notifications before proceeding. Note that this step only happens once with the result stored in a member
        // variable (mMyNewBalanceNotificationsConfigured).
        else if (mMyNewBalanceConfiguration != null && !mMyNewBalanceNotificationsConfigured) {
            mProgressLabel.setText(R.string.connect_configuringNotifications);
            new NotificationManager(this).scheduleNotifications(mMyNewBalanceConfiguration);
            mMyNewBalanceNotificationsConfigured = true;
            step();
        }
        else {
            mProgressLabel.setText(R.string.connect_done);
            showActivity();
        }
    }

    private void setMaintenanceModeOff() {

        if (mProgressLabel.getVisibility() == View.VISIBLE) {
            return;
        }

        // Show the progress-label and hide the error message and buttons.
        mProgressLabel.setVisibility(View.VISIBLE);

        mMessageLabel.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mCloseButton.setVisibility(View.GONE);
        mFruit.setAlpha(1f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * This is the single place that resets the download progress. The retry button's step() then
     * repeats the exercise checksum and all flagged requests. BMI measurements and the
     * configuration are kept. Any news message already picked up stays in mMessage.
     */
    private void setMaintenanceModeWithMessage(String message) {

        // Reset the download progress so a retry starts over.
        mExercisesChecksum = null;
        mOwnProductsRequested = false;
        mCombinedProductsRequested = false;
        mDailyConsumptionsRequested = false;
        mDailyUserExercisesRequested = false;
        mApplicationsRetrieved = false;
        mFavoritesRequested = false;
        mNewsMessageRequested = false;

        // Fade out the background and display the error message.
        mProgressLabel.setVisibility(View.GONE);
        mMessageLabel.setText(message);
        mMessageLabel.setAlpha(0f);
        mMessageLabel.setVisibility(View.VISIBLE);
        mMessageLabel.animate().setDuration(1000).alpha(1f);

        mRetryButton.setAlpha(0f);
        mRetryButton.setVisibility(View.VISIBLE);
        mRetryButton.animate().setDuration(1000).alpha(1f);

        mCloseButton.setAlpha(0f);
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.animate().setDuration(1000).alpha(1f);

        // The fruit only dims to 0.1 here and is restored to full opacity by
        // setMaintenanceModeOff().
        mFruit.animate().setDuration(1000).alpha(0.1f);
    }

    private void showActivity() {

        Intent intent = new Intent();

        // The overview extra takes precedence over a pending news message.
        if (mShowMyNewBalanceOverview) {
            intent.setClass(this, MyNewBalanceOverviewActivity.class);
        } else if (mMessage != null) {
            intent.setClass(this, NewsMessageActivity.class);
        } else {
            intent.setClass(this, MyFoodDiaryActivity.class);
        }

        startActivity(intent);
        // MainActivity is finished, so the chosen screen replaces it on the back stack.
        finish();
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {

        Boolean success = true;

        switch (response.responseType) {

            case Account: {

                //  Store the user's token and personal data.
                Account account = (Account) response.item;
                UserSettings.storeUserToken(account.token);
                // The server's length field is stored as-is; no unit conversion happens here.
                dataStore().storeUserInfo(account.length, account.weight, account.dateOfBirth, account.gender);

                step();
                break;
            }

            case ExercisesChecksum:
                // Remember the exercises checksum reported by the server.
                mExercisesChecksum = ((ExercisesChecksum) response.item).checksum;

                step();
                break;

            case ExerciseList:
                // Exercises retrieved; mark the local data as up-to-date.
                if (mExercisesChecksum != null) {
                    UserSettings.saveSetting(UserSettings.Setting.ExerciseUnitsChecksum, mExercisesChecksum);
                }
                step();
                break;

            case BmiMeasurements:
                mBmiMeasurements = response.items;
                step();
                break;

            case DailyExerciseList:
            case DailyConsumptionList:
            case CombinedProductList:
            case OwnProductList:
            case FavoriteList:
            case MyNewBalanceMenuStatus:
            case MyNewBalanceStatus:
                step();
                break;

            case MyNewBalanceConfiguration:
                mMyNewBalanceConfiguration =  (MyNewBalanceConfiguration) response.item;
                // For now, just proceed onward down the step() chain.
                step();
                break;

            case ApplicationList: {

                // Only the application with this identifier is used. If it is absent, the stored
                // value keeps its previous state.
                for (Object item : response.items) {
                    Application app = (Application) item;

                    if (app.applicationID.equalsIgnoreCase("24E2339E-3612-400F-AB18-A1D40CCA6E0B")) {
                        UserSettings.storeSv5Enabled(app.enabled);
                    }
                }

                mApplicationsRetrieved = true;
                step();
                break;
            }

            case NewsMessage:

                NewsMessage message = (NewsMessage) response.item;

                // Only show messages newer than the last one shown.
                if (message.messageDate.after(UserSettings.getLastNewsDate())) {

                    // Not previously presented, store it as the most recent.
                    UserSettings.setLastNewsDate(message.messageDate);
                    mMessage = message;
                }

                step();
                break;

            case Settings:
                // Just continue.
                step();
                break;

            case Error:
                switch (response.statusCode) {

                    case Unauthorized:
                    case NotFound:
                        // After news has been requested, a 401 or 404 is assumed to come from the
                        // news call and does not wipe the token or data store.
                        if (!mNewsMessageRequested) {

                            // The token is either invalid or the user has been deleted, so clear the user's token
                            // and the local data store.
                            UserSettings.clearUserToken();
                            dataStore().removeStore();
                        }

                        // Ok to continue.
                        step();
                        break;

                    case ServerMessage:
                        // Show the server's message with retry and close options.
                        setMaintenanceModeWithMessage(((ServerError) response.item).errorMessage);
                        break;

                    // Other errors are left to the caller by returning false. Clearing the
                    // checksum makes the next pass fetch it again.
                    default:
                        success = false;
                        mExercisesChecksum = null;
                        break;
                }
                break;

            default:
                success = false;
                break;
        }

        return success;
    }

    @Override
    public Boolean showProgressDialog() {
        return false;
    }

    @Override
    public CharSequence getProgressMessage() {
        // Can be called before onCreate() has bound the views, so null is returned then.
        return mProgressLabel == null ? null : mProgressLabel.getText();
    }

    // The various views.
    private TextView mProgressLabel = null;

    private TextView mMessageLabel = null;
    private Button mRetryButton = null;
    private Button mCloseButton = null;
    // The fruit as background.
    private ImageView mFruit = null;

    // Progress of the data download.
    private String mExercisesChecksum;
    private boolean mOwnProductsRequested;
    private boolean mCombinedProductsRequested;
    private boolean mDailyConsumptionsRequested;
    private boolean mDailyUserExercisesRequested;
    private boolean mApplicationsRetrieved;
    private boolean mFavoritesRequested;
    private boolean mNewsMessageRequested;

    /**
     * Set during the My NewBalance screens; see onResume().
     */
    private boolean mInMyNewBalanceFlow = false;

    // News message to show, if any.
    private NewsMessage mMessage;

    // My NewBalance specific data.
    private ArrayList<BmiMeasurement> mBmiMeasurements = null;
    private MyNewBalanceConfiguration mMyNewBalanceConfiguration = null;
    /**
     * Set once per activity instance and never reset by a retry.
     */
    private boolean mMyNewBalanceNotificationsConfigured = false;
    private boolean mShowMyNewBalanceOverview = false;
}
