/*
 * Loads the user's goal as soon as the screen is created and lets one button act on it once it has
 * arrived. All server replies come back through responseReceived: the goal reply fills the text,
 * stores mGoal and enables the button; the button then asks the server to complete or to delete
 * the goal, and the reply confirming that closes the screen. mGoal and mCompleteRequested are
 * shared between the click handler and responseReceived.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.BaseActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceGoal;

/**
 * Shows the user's goal. Opened to complete it (the overview's "goal/complete" link) it offers
 * "goal reached"; otherwise it offers to delete the goal. A completed or deleted goal closes the
 * screen with RESULT_OK, so the overview reloads.
 */
public class MyNewBalanceGoalActivity extends BaseActivity implements IResponseHandler {

    /**
     * getIntent writes this extra and onCreate reads it back, so both depend on this one key.
     */
    private static final String EXTRA_COMPLETE = "complete";

    private TextView mGoalTextView = null;
    private Button mActionButton = null;
    private MyNewBalanceGoal mGoal = null;
    private boolean mComplete = false;
    /**
     * Set only when completion is asked for, so a reply without content can be told apart from an
     * empty goal reply.
     */
    private boolean mCompleteRequested = false;

    public static Intent getIntent(Context context, boolean complete) {
        Intent result = new Intent(context, MyNewBalanceGoalActivity.class);
        result.putExtra(EXTRA_COMPLETE, complete);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_mynewbalance_goal);

        // A missing extra gives false, so the screen then offers to delete.
        mComplete = getIntent().getBooleanExtra(EXTRA_COMPLETE, false);

        mGoalTextView = (TextView) findViewById(R.id.mnb_goal_text);
        mActionButton = (Button) findViewById(R.id.mnb_goal_action);
        Button cancelButton = (Button) findViewById(R.id.mnb_goal_cancel);

        mActionButton.setText(mComplete ? R.string.mnb_goal_complete : R.string.mnb_goal_delete);
        // The action waits for the goal, because deleting needs its id.
        mActionButton.setEnabled(false);

        mActionButton.setOnClickListener(v -> {
            if (mComplete) {
                // The flag is set before the request so that its reply without content is read as
                // completion, not as a missing goal.
                mCompleteRequested = true;
                client().setMyNewBalanceGoalComplete(this);
            } else {
                // mGoal is set by now, because the button is only enabled after a goal reply has
                // stored it.
                client().deleteMyNewBalanceGoal(mGoal.goalId, this);
            }
        });

        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        client().getMyNewBalanceGoal(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.titleBar.setRightButtonVisibility(View.INVISIBLE);
        this.titleBar.setLeftButtonVisibility(View.INVISIBLE);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            case MyNewBalanceGoal:
                mGoal = (MyNewBalanceGoal) response.item;
                // A null or empty goal text shows the mnb_goal_empty string, yet the button is
                // still enabled for that goal.
                mGoalTextView.setText(TextUtils.isEmpty(mGoal.goal) ? getString(R.string.mnb_goal_empty) : mGoal.goal);
                mActionButton.setEnabled(true);
                return true;
            case MyNewBalanceGoalDeleteConfirmation:
                setResult(RESULT_OK);
                finish();
                return true;
            case NotSet:
                // Completing the goal gets a reply without content. The same reply to the goal
                // request means there is no goal to show.
                if (mCompleteRequested) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mGoalTextView.setText(R.string.mnb_goal_empty);
                }
                return true;
        }
        // Other response types are not handled here and report false.
        return false;
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }
}
