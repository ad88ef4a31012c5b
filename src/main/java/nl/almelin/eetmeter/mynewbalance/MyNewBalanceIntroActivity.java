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

/**
 * Introduces My NewBalance. OK only returns RESULT_OK, and the caller then starts the onboarding.
 * Cancel first tells the server status 0, so the introduction is not offered again, and closes
 * when the reply arrives.
 */
public class MyNewBalanceIntroActivity extends BaseActivity implements IResponseHandler {

    /**
     * The caller waits for the result: RESULT_OK means the onboarding should start.
     */
    public static Intent getIntent (Context context) {
        return new Intent (context, MyNewBalanceIntroActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mynewbalance_intro);

        // OK sends nothing to the server.
        findViewById(R.id.mnb_intro_ok).setOnClickListener((v) -> {
            setResult (RESULT_OK);
            finish();
        });

        // The screen stays open until the server replies.
        findViewById(R.id.mnb_intro_cancel).setOnClickListener((v) ->
                client().setMyNewBalanceActivationStatus(0, this));
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Any response is taken as confirmation: the local status is updated to match and the
        // screen closes as cancelled.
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
