/*
 * Lets the user choose which nutrients are set in their preferences. On creation it asks the
 * server for the nutrient preference list; the reply fills the adapter and enables Save only when
 * the list has items. Toggling a row copies its isSet value onto the adapter item with the same
 * key. Save sends the whole list when at least one item is set and shows a warning otherwise.
 * mIsSaving blocks repeated saves and makes the next list reply show a success dialog.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.recycler.NutrientSettingsItemDecoration;
import nl.almelin.eetmeter.adapters.recycler.NutrientsSettingsAdapter;
import nl.almelin.eetmeter.adapters.recycler.NutrientsSettingsItemViewHolder;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.NutrientsSettingsItem;

import org.json.JSONException;

/**
 * Displays a nutrients settings page.
 */
public class MyNutrientsSettingsActivity extends MenuActivity
        implements IResponseHandler, NutrientsSettingsItemViewHolder.OnNutrientsSettingsItemSetChanged{

    private RecyclerView mRecyclerView;
    private Button mBtnSave;
    private NutrientsSettingsAdapter mAdapter = new NutrientsSettingsAdapter();
    /**
     * True from sending a save until a list reply, an Error reply or a JSON failure clears it.
     */
    private boolean mIsSaving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mynutrientssettings);

        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(mOnSaveClickListener);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new NutrientSettingsItemDecoration());
        mAdapter.setOnNutrientsSettingsItemSetChanged(this);
        mRecyclerView.setAdapter(mAdapter);

        // The reply arrives in responseReceived as a NutrientsSettingsItemList or an Error.
        MyApplication.getApplication().getClient().getUserPreferenceNutrient(this);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume runs, so the base class sees the cleared value during its
        // resume.
        mNutrientsCollapsed = false;

        super.onResume();

        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        setSelectedMenuItem(MenuItemType.NutrientsSettings);
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleTracker.trackScreen(this ,"Voedingsstoffen instellingen");
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Only a list reply returns true; an Error reply and unhandled types return false.
        boolean success = false;

        switch(response.responseType) {
            case NutrientsSettingsItemList:
                mAdapter.setNutrientsSettingsItems(response.items);
                mAdapter.notifyDataSetChanged();
                success = true;

                // A save is also answered with a list, so mIsSaving tells a save reply from the
                // first load and shows the success dialog only for a save.
                if (mIsSaving) {
                    android.app.AlertDialog theAlertDialog = new android.app.AlertDialog.Builder(this).create();
                    theAlertDialog.setMessage(getResources().getString(R.string.changenutrients_settings_success));
                    theAlertDialog.setTitle(getResources().getString(R.string.changenutrients_settings_title));
                    theAlertDialog.setButton
                        (android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)
                         , new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                    );
                    theAlertDialog.show();
                }
                mIsSaving = false;

                // Save stays disabled when the server sends an empty list.
                mBtnSave.setEnabled(!response.items.isEmpty());
                break;

            case Error:
                mIsSaving = false;
                // After an error, Save is enabled again only if the adapter still holds items.
                mBtnSave.setEnabled(mAdapter != null && mAdapter.getNutrientsSettingsItems() != null && mAdapter.getNutrientsSettingsItems().size() > 0);
                break;
        }

        return success;
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    @Override
    public void onNutrientsSettingsItemSetChanged(NutrientsSettingsItem nutrientsSettingsItem, boolean isSet) {
        // Finds the first item with the same key and copies its isSet value; TextUtils.equals also
        // matches two null keys, and when nothing matches only a redraw happens.
        List<NutrientsSettingsItem> items = mAdapter.getNutrientsSettingsItems();

        for (NutrientsSettingsItem item : items) {
            if (TextUtils.equals(item.key, nutrientsSettingsItem.key)) {
                item.isSet = nutrientsSettingsItem.isSet;
                break;
            }
        }

        mAdapter.setNutrientsSettingsItems(items);
        mAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while a save is in progress or before any list has been loaded.
            if (!mIsSaving && mAdapter != null && mAdapter.getNutrientsSettingsItems() != null) {
                try
                {
                    // Counts the set items; with 0 set, no request goes out and the
                    // minimum-selection dialog is shown.
                    int sum = 0;
                    for (NutrientsSettingsItem item : mAdapter.getNutrientsSettingsItems()) {
                        sum += item.isSet ? 1 : 0;
                    }

                    if (sum > 0)
                    {
                        // Set before the request so the reply is handled as a save result.
                        mIsSaving = true;
                        MyApplication.getApplication().getClient().saveUserPreferenceNutrient(mAdapter.getNutrientsSettingsItems(), MyNutrientsSettingsActivity.this);
                    }
                    else
                    {
                        android.app.AlertDialog theAlertDialog = new android.app.AlertDialog.Builder(MyNutrientsSettingsActivity.this).create();
                        theAlertDialog.setMessage(getResources().getString(R.string.nutrients_settings_select_minimum));
                        theAlertDialog.setTitle(getResources().getString(R.string.nutrients_settings_select_minimum_title));
                        theAlertDialog.setButton
                            (android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)
                            , new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                        );
                        theAlertDialog.show();
                    }
                }
                catch (JSONException ex)
                {
                    // saveUserPreferenceNutrient can throw JSONException; clearing the flag lets
                    // Save be tapped again.
                    mIsSaving = false;
                }
            }
        }

    };
}
