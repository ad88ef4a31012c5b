/*
 * Asks the user to enter a BMI measurement and reports the choice to the caller. OK returns
 * RESULT_OK at once. Cancel first sends activation status 0 to the server, and only when a reply
 * arrives does the screen mark the cached account as needing no action and close with
 * RESULT_CANCELED.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.BaseActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceActivationStatus;

public class MyNewBalanceRequestBmiActivity extends BaseActivity implements IResponseHandler {

    public static Intent getIntent (Context context) {
        return new Intent (context, MyNewBalanceRequestBmiActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mynewbalance_requestbmi);

        findViewById(R.id.mnb_requestbmi_ok).setOnClickListener((v) -> {
            setResult (RESULT_OK);
            finish();
        });

        findViewById(R.id.mnb_requestbmi_cancel).setOnClickListener((v) ->
                client().setMyNewBalanceActivationStatus(0, this));
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Whatever response type arrives, it is treated as confirming the cancel.
        client().account().myNewBalanceActivationStatus = MyNewBalanceActivationStatus.NoActionRequired;
        setResult (RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    public Boolean showProgressDialog () {
        return true;
    }
}
