/*
 * Diary page for one day that reacts to taps, long presses and pull-to-refresh, and reloads its
 * list whenever data changes. A refresh first pushes pending sync items. When nothing is pending,
 * it asks the server for consumptions from the day before to the day after, for the day's note
 * and, only when the page shows today, for the consumption days of the last 31 days. Each handled
 * server reply and each successful edit result ends in loadConsumptions. On its first call,
 * loadConsumptions requests the new balance status and stops there; on later calls it also updates
 * the buttons of the hosting MyFoodDiaryActivity, which it casts to, so the page must live in that
 * activity.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.about.ProductNotFoundDialog;
import nl.almelin.eetmeter.activities.consumptionedit.ConsumptionEditBaseActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.DailyConsumptionsAddToDateReply;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow;
import nl.almelin.eetmeter.listrows.MyDiaryHeaderRow;
import nl.almelin.eetmeter.listrows.SelectableTextHeaderTableRow;

public class MyFoodDiaryInteractivePage  extends MyFoodDiaryBasePage implements  IResponseHandler, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to pick what
     * to reload.
     */
    private static final int
            REQUEST_CODE_NUTRIENT_SELECTOR = 3
            ,REQUEST_CODE_CONSUMPTION_EDIT = 4
            ,REQUEST_CODE_EDIT_NOTE        = 5
    ;


    /**
     * Value returned by showProgressDialog; set only when adding daily consumptions and cleared by
     * a ConsumptionList or DailyConsumptionsAddToDateReply reply.
     */
    private Boolean mShowProgressDialog = false;
    /**
     * Time of the last consumption-days request; it starts a day back so the first throttle check
     * in loadConsumptions finds it older than 10 seconds.
     */
    private Date mConsumptionDaysRequestedOn = DateUtilities.addDays(DateUtilities.day() ,-1);
    /**
     * Makes the new-balance-status request happen once per page instance; its MyNewBalanceStatus
     * reply calls loadConsumptions again, and that call gets past the early return.
     */
    private Boolean myNewBalanceStatusRetrieved = false;

    @Override
    protected ServiceClient client() { return MyApplication.getApplication().getClient(); }

    /**
     * Puts the day into the fragment arguments under the "date" key.
     */
    public static MyFoodDiaryInteractivePage newInstance(Date day) {
        MyFoodDiaryInteractivePage page = new MyFoodDiaryInteractivePage();
        Bundle args = new Bundle();
        args.putSerializable("date" ,day);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setOnItemClickListener(mListViewItemClicked);

        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(mListViewItemClickedLong);

        mSwipeRefresh.setOnRefreshListener(this);

        // Loads data as soon as the view exists; setUserVisibleHint may trigger a second refresh
        // for a visible page.
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time the page becomes visible, so a page scrolled back into view shows
        // current data.
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    public void setDay(Date day) {
        super.setDay(day);
        // Only the visible page fetches on a day change; hidden pages fetch later through
        // setUserVisibleHint.
        if (getUserVisibleHint()) { onRefresh(); }
    }

    @Override
    protected void loadConsumptions() {
        // Edit mode is read before super.loadConsumptions rebuilds the list and is restored
        // afterwards, so a reload does not leave edit mode.
        boolean inEditMode = (mAdapter != null) && mAdapter.isInEditMode();

        super.loadConsumptions();

        if (mAdapter != null) { mAdapter.setEditMode(inEditMode); }

        // The first call only sends the balance request and returns; the button updates and the
        // day throttle wait for the reply.
        if (!myNewBalanceStatusRetrieved) {
            myNewBalanceStatusRetrieved = true;
            client().getMyNewBalanceStatus(this);
            return;
        }

        Date today = new Date();

        // Age of the last consumption-days request in seconds; at 12 seconds a new request goes
        // out, at 5 it is skipped, and getConsumptionDays still does nothing unless the page shows
        // today.
        long diff = (today.getTime() - mConsumptionDaysRequestedOn.getTime()) / 1000;
        if (diff > 10) { getConsumptionDays(); }

        ((MyFoodDiaryActivity) getActivity()).setDailyConsumptionButtonVisible(dataStore().dailyConsumptions().size() > 0 && !dataStore().hasDailyConsumptions(mDay));
        ((MyFoodDiaryActivity) getActivity()).setEditButtonVisible(dataStore().consumptions(mDay).size() > 0);
    }

    @Override
    public void onRefresh() {
        // Pending local changes are synced first and the spinner is stopped; this refresh fetches
        // nothing more.
        if (client().hasItemsToSync()) {
            client().triggerSync(this);
            mSwipeRefresh.setRefreshing(false);
            return;
        }

        // Window of one day on each side of mDay, so the day 10 asks for days 9 through 11.
        client().getConsumptions(DateUtilities.addDays(mDay ,-1) ,DateUtilities.addDays(mDay ,1) ,this);
        client().getConsumptionDayNote(mDay ,this);

        getConsumptionDays();
    }

    private final AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                BaseTableRow row = mAdapter.getRows().get(position);

                // In edit mode a tap on a consumption opens the same delete confirmation as a long
                // press; otherwise it opens the editor, and nothing happens when no editor intent
                // is built for the consumption.
                if (MyDiaryConsumptionRow.class.isInstance(row)) {//Edit consumption
                    Consumption consumption = dataStore().consumption(((MyDiaryConsumptionRow) row).consumptionId);

                    if (row.isInEditMode()) {
                        mListViewItemClickedLong.onItemLongClick(parent, view, position, id);
                    } else {
                        Intent intent = ConsumptionEditBaseActivity.getIntentForConsumption(getActivity(), consumption, mDay);
                        if (intent != null) {
                            startActivityForResult(intent, REQUEST_CODE_CONSUMPTION_EDIT);
                        }
                    }

                    return;
                }

                if (MyDiaryHeaderRow.class.isInstance(row)) { //Change nutrient in view
                    Intent i = new Intent(getActivity() ,NutrientSelectionActivity.class);
                    // Passes the current nutrient so the selector can start from it; a RESULT_OK
                    // reply reloads the list.
                    i.putExtra("nutrient" ,mCurrentNutrient.getValue());

                    startActivityForResult(i ,REQUEST_CODE_NUTRIENT_SELECTOR);

                } else if (row instanceof SelectableTextHeaderTableRow) { //Note
                    Intent i = new Intent(getActivity() ,EditConsumptionDayNoteActivity.class);
                    // Without a loaded note only the date is sent, so the note editor gets no id.
                    if (mNote != null) {
                        i.putExtra("id", mNote.getConsumptionDayNoteID());
                    }
                    i.putExtra("date"  ,DateUtilities.toIntDate(mDay));

                    startActivityForResult(i, REQUEST_CODE_EDIT_NOTE);
                }
            } catch (Exception e) {
                // Any failure while handling a tap ends in a reload. If the data store is gone,
                // the activity is finished instead.
                if (dataStore() == null) {
                    getActivity().finish();
                    return;
                }

                loadConsumptions();
            }
        }
    };

    /**
     * Handles only consumption rows; returning true consumes the long press, false leaves other
     * rows to default handling.
     */
    private final AdapterView.OnItemLongClickListener mListViewItemClickedLong = (parent, view, position, id) -> {
        BaseTableRow row = mAdapter.getRows().get(position);
        if ((row instanceof MyDiaryConsumptionRow)) {
            final MyDiaryConsumptionRow consumptionRow = (MyDiaryConsumptionRow) row;

            final AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity()).create();

            myQuittingDialogBox.setMessage(String.format(getString(R.string.deleteConfirmation), consumptionRow.productName));

            myQuittingDialogBox.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes on the server with a progress dialog, because showProgressDialog
                    // returns true in this handler.
                    client().deleteConsumption(consumptionRow.consumptionId, new IResponseHandler() {
                        @Override public Boolean responseReceived(ServerResponse response) {
                            // On a failed delete nothing is reloaded and false is returned.
                            if (!response.success) { return false; }

                            if (mDay.getTime() == DateUtilities.day().getTime()) { //reloading the days also reloads the consumptions
                                getConsumptionDays();
                            } else {
                                loadConsumptions();
                            }

                            dialog.dismiss();
                            return true;
                        }

                        @Override public Boolean showProgressDialog() { return true; }
                    });
                }
            });

            myQuittingDialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            myQuittingDialogBox.setCancelable(true);

            myQuittingDialogBox.show();

            return true;
        }
        return false;
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code reloads only on RESULT_OK; other results leave the list as it is.
        switch (requestCode) {
            case REQUEST_CODE_CONSUMPTION_EDIT :
                if (resultCode == Activity.RESULT_OK) {
                    loadConsumptions();
                }
                else if (resultCode == 1001) {
                    // A result code of 1001 from the consumption editor shows
                    // ProductNotFoundDialog instead of reloading.
                    new ProductNotFoundDialog().show(getChildFragmentManager(), "tag");
                }

                break;

            case REQUEST_CODE_NUTRIENT_SELECTOR :
                if (resultCode == Activity.RESULT_OK) { //Reload items from new nutrient selection
                    loadConsumptions();
                }
                break;

            case REQUEST_CODE_EDIT_NOTE :
                if (resultCode == Activity.RESULT_OK) {
                    if (dataStore() != null) {
                        // Reads the note again from the data store by the day's integer date
                        // before reloading, so the edited note shows.
                        mNote = dataStore().consumptionDayNote(DateUtilities.toIntDate(mDay));
                        loadConsumptions();
                    }
                }
                break;
        }
    }

    public void addDailyConsumptions() {
        try {
            // Set before the request so the service client shows progress while the daily
            // consumptions are added.
            mShowProgressDialog = true;
            client().addDialyConsumptionsToDiary(mDay, this);
        } catch (Exception e) {
            //Do nothing
        }
    }

    private void getConsumptionDays() {
        // Runs only when the page shows today; for other days the request is never sent and the
        // request time is kept.
        if (mDay.getTime() != DateUtilities.day().getTime()) { return; }

        // Updates the time that loadConsumptions compares against to throttle these requests to
        // one per 10 seconds.
        mConsumptionDaysRequestedOn = new Date();

        Date today  = DateUtilities.day();
        // Range of 31 days back to today.
        Date oneMonthAgo = DateUtilities.addDays(today, -31);

        client().getConsumptionDays(oneMonthAgo, today, this);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Every reply stops the pull-to-refresh spinner before it is handled.
        mSwipeRefresh.setRefreshing(false);

        switch (response.responseType) {
            case ConsumptionDayNote:
                // The note is read from the data store rather than from the response.
                mNote = dataStore().consumptionDayNote(DateUtilities.toIntDate(mDay));
                loadConsumptions();
                return true;

            case ConsumptionList:
                mShowProgressDialog = false;
                loadConsumptions();
                return true;

            case ConsumptionDaysResponse:
                // Replaces the known consumption days with the reply's items.
                mConsumptionDays = response.items;
                loadConsumptions();
                return true;

            case MyNewBalanceStatus:
                loadConsumptions();
                return true;

            case DailyConsumptionsAddToDateReply:
                mShowProgressDialog = false;

                DailyConsumptionsAddToDateReply failedMessage = (DailyConsumptionsAddToDateReply)response.item;

                // The dialog appears only when something failed; for example, 3 created and 2
                // failed with products Apple and Bread fill the message with 3, 2 and "Apple,
                // Bread".
                if (failedMessage.consumptionsFailed > 0) {
                    AlertDialog theAlertDialog = new android.app.AlertDialog.Builder(getContext()).create();
                    String failedProducts = String.join(", ", failedMessage.failedProducts);
                    String msg = getString(R.string.add_daily_consumptions_error);
                    theAlertDialog.setMessage
                    ( String.format
                        ( msg
                        , failedMessage.consumptionsCreated
                        , failedMessage.consumptionsFailed
                        , failedProducts
                        )
                    );


                    theAlertDialog.setTitle(R.string.add_daily_consumptions_error_title);
                    theAlertDialog.setButton
                    ( AlertDialog.BUTTON_POSITIVE
                    , getString(R.string.ok)
                    , (dialog, which) -> {
                        dialog.dismiss();
                    }
                    );
                    theAlertDialog.show();
                }

                // The list reloads whether or not some daily consumptions failed.
                loadConsumptions();
                return true;

            default:
                // Returns false for reply types this page does not handle.
                return false;
        }
    }

    @Override
    public Boolean showProgressDialog() { return mShowProgressDialog; }

    public void setEditMode(boolean inEditMode) {
        // Does nothing before an adapter exists; otherwise it redraws the rows.
        if ((mAdapter == null)) { return; }

        mAdapter.setEditMode(inEditMode);
        mAdapter.notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        // Reports false while no adapter exists.
        return mAdapter != null && mAdapter.isInEditMode();
    }
}
