/*
 * Asks the server to mail a password reset for an entered email address and reports the outcome.
 * The send button checks only that the field is not empty and shows an alert if it is. Otherwise
 * it hands the address to the application's client with this activity as handler. responseReceived
 * then shows a success or failure dialog whose OK closes the screen.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.views.TitleBarView;

import org.json.JSONException;

public class ForgotPasswordActivity extends BaseActivity implements IResponseHandler {
    private TextView mEmailAddress = null;
    private Button mSendButton = null;
    private TitleBarView mTitleBar = null;

    /**
     * Any non-empty text is sent as typed, without trimming or a format check.
     */
    private View.OnClickListener SendButton_Click = new View.OnClickListener() {
        public void onClick(View view) {
            final String emailAddress = mEmailAddress.getText().toString();
            String errorMsg = null;

            if (emailAddress.length() == 0)
                errorMsg = getString(R.string.enteremailaddress);

            if (errorMsg != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).create();
                alertDialog.setMessage(errorMsg);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                try {
                    // A JSONException thrown here is caught, and the click ends without any
                    // message to the user.
                    MyApplication.getApplication().getClient().forgotPassword(emailAddress, ForgotPasswordActivity.this);
                } catch (JSONException e) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_forgotpassword);
            mEmailAddress = (TextView) findViewById(R.id.forgotpassword_emailaddress);
            mSendButton = (Button) findViewById(R.id.forgotpassword_sendbutton);
            mSendButton.setOnClickListener(SendButton_Click);
            // Looked up from this screen's own layout; both of its buttons are hidden.
            mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
            mTitleBar.setLeftButtonVisibility(View.INVISIBLE);
            mTitleBar.setRightButtonVisibility(View.INVISIBLE);

    }

    @Override
    protected void onStart(){
        super.onStart();
        GoogleTracker.trackScreen(this, "Wachtwoord vergeten");
    }

    public Boolean responseReceived(ServerResponse response) {
        Boolean resultHandled = false;
        switch (response.responseType) {
            case ForgotPasswordMailResponse:
                String errorMsg;
                // Both outcomes use the same dialog and title, differing only in the message, and
                // OK closes the screen either way.
                if(response.success)
                    errorMsg = getResources().getString(R.string.forgotpasswordsuccess);
                else
                    errorMsg = getResources().getString(R.string.forgotpasswordfailed);

                AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).create();
                alertDialog.setMessage(errorMsg);
                alertDialog.setTitle(getResources().getString(R.string.forgotpasswordtitle));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                resultHandled = true;

                break;
        }
        return resultHandled;
    }

    public Boolean showProgressDialog(){
        return true;
    }
}
