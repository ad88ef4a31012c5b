/*
 * Lets the user see and save one account setting, whether multiple snack periods are used.
 * onResume requests the account, and the Account reply sets the checkbox to the stored value. Save
 * disables its button and sends the checkbox value. Any response other than a menu status or
 * Account is treated as the save reply: it shows a success or failure dialog, updates the cached
 * account on Ok, and enables the button again.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.views.CheckBoxView;

import org.json.JSONException;

public class SnackPeriodSettingActivity extends MenuActivity implements IResponseHandler
{
    private CheckBoxView     mUseMultipleSnackPeriods;
    private Button           mBtnSave;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_snackperiodsetting);
        mUseMultipleSnackPeriods = findViewById(R.id.snackPeriodSetting);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setEnabled(true);
        mBtnSave.setOnClickListener(x ->
        {
            // Stays disabled until a reply arrives, so repeated taps cannot send the setting
            // twice.
            mBtnSave.setEnabled(false);
            try
            {
                client().saveUserSettingMultipleSnackPeriods(mUseMultipleSnackPeriods.isChecked(), this);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Building the request failed, so no reply will come to enable the button again.
                mBtnSave.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume()
    {
        mNutrientsCollapsed = false;
        super.onResume();
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        setSelectedMenuItem(MenuItemType.SettingsSnackPeriods);

        // Fetched on every resume, so the checkbox shows the server value each time the screen
        // returns.
        client().getAccount(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleTracker.trackScreen(this, "Instellingen Tussendoormomenten");
    }

    @Override
    public Boolean responseReceived(ServerResponse response)
    {
        if (response.responseType == ServerResponseType.MyNewBalanceMenuStatus)
            return true;
        else if (response.responseType == ServerResponseType.Account)
        {
            Account account = (Account) response.item;
            mUseMultipleSnackPeriods.setChecked(account.useMultipleSnackPeriods);
            return true;
        } else
        {
            // Every response type other than the two above is treated as the reply to the save
            // request.
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            String title = getResources().getString(R.string.snackPeriodSettingTitle);
            dlg.setTitle(title);

            if (response.statusCode == ServerResponse.HttpStatusCode.Ok)
            {
                // On success the cached account is updated too, so later reads of
                // client().account() match what was saved.
                client().account().useMultipleSnackPeriods = mUseMultipleSnackPeriods.isChecked();
                String msg = getResources().getString(R.string.snackPeriodSettingSuccess);
                dlg.setMessage(msg);
            } else
            {
                String msg = getResources().getString(R.string.snackPeriodSettingFail);
                dlg.setMessage(msg);
            }
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (x,y)-> { dlg.dismiss(); });
            dlg.show();
            // The button is enabled again whatever the outcome of the save.
            mBtnSave.setEnabled(true);
        }
        return true;
    }

    @Override
    public Boolean showProgressDialog()
    {
        return true;
    }

}
