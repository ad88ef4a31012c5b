/*
 * Shows the food diary for one selected day and lets the user move between days, pick a date or
 * open the period selector. The day lives in mDay, and setDay is the only path that changes it: it
 * pushes the day into the pager adapter and recentres the ViewPager on item 1. Swiping to another
 * page is turned into a setDay call once scrolling stops. Each resume compares the clock with the
 * moment of the last pause and jumps back to today after long inactivity or a date change. On
 * start it may ask the server whether to request an app review, and the answer comes back through
 * responseReceived.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.AppReviewRequester;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.MyFoodDiaryPagerAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.RequestRatingReply;

import org.json.JSONException;

public class MyFoodDiaryActivity extends MenuActivity implements IResponseHandler {

    private Button mCalendarButton = null;
    private Button mDiaryEditButton = null;
    private Button mDailyConsumptionsButton = null;
    private static final int REQUEST_CODE_CALENDAR = 1;
    private static final int REQUEST_CODE_PERIOD_SELECTOR = 2;

    /**
     * Stays null until the first onStart, and is kept across stop and start so a chosen day
     * survives leaving the screen.
     */
    private Date mDay = null;
    /**
     * Set when the object is built, so the inactivity check in the first onResume sees almost no
     * elapsed time and does not reset the day a second time.
     */
    private Date mPausedDate = DateUtilities.day();
    private long mPausedTime = new Date().getTime();
    private MyFoodDiaryPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Kept in a field so setDailyConsumptionButtonVisible can dismiss a confirmation that is still
     * open.
     */
    private AlertDialog mDailyConsumptionsDialog;

    @Override
    protected ServiceClient client() {
        return MyApplication.getApplication().getClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myfooddiary);

        mCalendarButton = (Button) findViewById(R.id.mydiary_calendarbutton);
        ImageButton previousDayButton = (ImageButton) findViewById(R.id.previous_day_button);
        ImageButton nextDayButton = (ImageButton) findViewById(R.id.next_day_button);
        mCalendarButton.setOnClickListener(mCalendarClicked);
        previousDayButton.setOnClickListener(mPreviousDayClicked);
        nextDayButton.setOnClickListener(mNextDayClicked);

        mViewPager = (ViewPager) findViewById(R.id.mydiary_viewpager);
        mPagerAdapter = new MyFoodDiaryPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        mDailyConsumptionsButton = (Button) findViewById(R.id.mydiary_dailyconsumptions);
        mDailyConsumptionsButton.setOnClickListener(mDailyConsumptionsClicked);
        mDiaryEditButton = (Button) findViewById(R.id.mydiary_edit);
        mDiaryEditButton.setOnClickListener(mDiaryEditClicked);
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleTracker.trackScreen(this, "Mijn dagboek");

        if (mDay == null) {
            setDay(DateUtilities.day());
        }

        // This activity is passed as the response handler, so the server reply arrives in
        // responseReceived; a JSONException just skips the check.
        if (AppReviewRequester.shouldRequestReview(this)) {
            try {
                client().checkReviewRequest(this);
            } catch (JSONException e) {
                // Failed to check, just do nothing then.
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keep track of the moment the user left, to reset to today after inactivity
        mPausedDate = DateUtilities.day();
        mPausedTime = new Date().getTime();
    }

    /**
     * The order matters: the adapter must hold the new day before the pager moves to item 1 and
     * the pages are rebuilt, or the centre page would show the old day. Hiding the edit button
     * also switches edit mode off on the current page.
     */
    private void setDay(Date day) {
        mDay = DateUtilities.day(day);
        setCalendarButtonTextWithDate(mDay);
        setEditButtonVisible(false);
        mPagerAdapter.setDay(mDay);
        mViewPager.setCurrentItem(1);
        mPagerAdapter.notifyDataSetChanged();
    }

    private final View.OnClickListener mCalendarClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent selectIntent = new Intent();
            selectIntent.setClass(MyFoodDiaryActivity.this, SelectDateActivity.class);
            // Sends the current day as milliseconds under "date"; onActivityResult reads the
            // answer back under the same key.
            selectIntent.putExtra("date", mDay.getTime());
            startActivityForResult(selectIntent, REQUEST_CODE_CALENDAR);
        }
    };

    private final View.OnClickListener mNextDayClicked = new View.OnClickListener() {
        public void onClick(View v) {
            setDay(DateUtilities.addDays(mDay, 1));
        }
    };

    private final View.OnClickListener mPreviousDayClicked = new View.OnClickListener() {
        public void onClick(View v) {
            setDay(DateUtilities.addDays(mDay, -1));
        }
    };

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Starts at 1, the centre item that setDay always selects.
        private int newPosition = 1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int newPosition) {
            this.newPosition = newPosition;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Navigation waits until the pager is idle so the swipe animation can finish. A swipe
            // that ends back on item 1 does nothing. Calling setCurrentItem(1) inside setDay
            // brings newPosition back to 1 through onPageSelected.
            if (state == ViewPager.SCROLL_STATE_IDLE && newPosition != 1) {
                // When done moving pages, do actual navigation
                setDay(mPagerAdapter.getDateForPosition(newPosition));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Set menu item
        setSelectedMenuItem(MenuItemType.MyFoodDiary);

        // Check inactivity and reset to current day if necessary
        long msNow = new Date().getTime();
        // Resets to today when more than 600000 ms (10 minutes) passed since onPause, or the clock
        // moved back by as much. It also resets when today's DateUtilities.day() value differs
        // from the one saved at pause. That covers a pause at 23:55 with a resume at 00:02, where
        // only 7 minutes passed.
        if ((msNow - mPausedTime) > (1000 * 60 * 10) || (msNow - mPausedTime) < -(1000 * 60 * 10) || (DateUtilities.day().getTime() - mPausedDate.getTime()) > (1000 * 60 * 10) || (DateUtilities.day().getTime() - mPausedDate.getTime()) < -(1000 * 60 * 10)) {// 10 minutes of inactivity has passed
            setDay(DateUtilities.day());
        }
    }

    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();

        // Open period selector
        Intent intent = new Intent(this, PeriodSelectorActivity.class);
        // The meaning of the value 0 for "type" is defined by PeriodSelectorActivity.
        intent.putExtra("type", 0);
        intent.putExtra("day", mDay.getTime());
        startActivityForResult(intent, REQUEST_CODE_PERIOD_SELECTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_CALENDAR:
                // resultCode is not checked here. Null data, for example after a cancel, throws
                // and is caught, which keeps the day. A result without the extra falls back to
                // today.
                try {
                    Date date = DateUtilities.day(data.getLongExtra("date", DateUtilities.day().getTime()));
                    setDay(date);
                } catch (Exception ex) {
                    // No date returned: keep the current date
                }
                break;

            case REQUEST_CODE_PERIOD_SELECTOR:
                // Only a confirmed period selection rebuilds the pages; a cancel leaves them as
                // they are.
                if (resultCode == RESULT_OK) {
                    mPagerAdapter.notifyDataSetChanged();
                }
        }
    }

    private void setCalendarButtonTextWithDate(Date date) {
        if (date != null) {
            // Zero-padded day-month-year; a null date leaves the previous text on the button.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            mCalendarButton.setText(format.format(date));
        }
    }

    /**
     * Any open confirmation dialog is dismissed whenever this is called, also when showing the
     * button. The null check covers calls made before onCreate has found the button.
     */
    public void setDailyConsumptionButtonVisible(final boolean visible) {
        if (mDailyConsumptionsDialog != null && mDailyConsumptionsDialog.isShowing()) {
            mDailyConsumptionsDialog.dismiss();
        }
        if (mDailyConsumptionsButton == null) {
            return;
        }

        mDailyConsumptionsButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mDailyConsumptionsButton.setEnabled(visible);
    }

    /**
     * The text follows the current page's edit mode, and falls back to the not-editing label when
     * the adapter has no current page.
     */
    public void setEditButtonVisible(final boolean visible) {
        if (mDiaryEditButton == null) {
            return;
        }
        mDiaryEditButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // Update edit button text
        boolean isInEditMode = false;
        MyFoodDiaryInteractivePage page = mPagerAdapter.getCurrentPage();
        if (page != null) {
            if (!visible) {
                // Edit button is hidden, so switch edit mode off
                page.setEditMode(false);
            }

            isInEditMode = page.isInEditMode();
        }

        updateEditButtonText(isInEditMode);
    }

    private final View.OnClickListener mDailyConsumptionsClicked = new View.OnClickListener() {
        public void onClick(View v) {
            mDailyConsumptionsDialog = new AlertDialog.Builder(MyFoodDiaryActivity.this).create();
            mDailyConsumptionsDialog.setMessage(getString(R.string.adddailyconsumptionsconfirmation));
            mDailyConsumptionsDialog.setTitle(getString(R.string.adddailyconsumptionsconfirmationtitle));
            // The button stays disabled after confirming until setDailyConsumptionButtonVisible is
            // called again, so a second tap cannot add the daily consumptions twice.
            mDailyConsumptionsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                MyFoodDiaryInteractivePage page = mPagerAdapter.getCurrentPage();
                if (page != null) {
                    // Disable the button to avoid double clicks
                    mDailyConsumptionsButton.setEnabled(false);
                    page.addDailyConsumptions();
                }
            });
            mDailyConsumptionsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            mDailyConsumptionsDialog.setCancelable(true);
            mDailyConsumptionsDialog.show();
        }
    };

    private final View.OnClickListener mDiaryEditClicked = new View.OnClickListener() {
        public void onClick(View v) {
            MyFoodDiaryInteractivePage currentPage = mPagerAdapter.getCurrentPage();
            if (currentPage != null) {
                // Switch edit mode
                currentPage.setEditMode(!currentPage.isInEditMode());

                // And adjust the edit button accordingly
                updateEditButtonText(currentPage.isInEditMode());
            }
        }
    };

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Returns true only for the review reply it handles; every other response type yields
        // false.
        if (response.responseType == ServerResponse.ServerResponseType.RequestRatingReply) {
            RequestRatingReply requestRatingReply = (RequestRatingReply) response.item;

            if (requestRatingReply.request) {
                // Request the app rating on the UI thread
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        AppReviewRequester.requestReview(MyFoodDiaryActivity.this);
                    }
                });
            }

            return true;
        }

        return false;
    }

    private void updateEditButtonText(boolean isInEditMode) {
        // While editing the button offers "done", otherwise the delete action.
        mDiaryEditButton.setText(isInEditMode ? R.string.bottom_bar_done : R.string.bottom_bar_delete);
    }

    @Override
    public Boolean showProgressDialog() {
        return false;
    }
}
