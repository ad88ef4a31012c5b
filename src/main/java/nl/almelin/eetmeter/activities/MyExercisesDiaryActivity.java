/*
 * Shows one day of an exercise diary in a ViewPager, with item 1 as the selected day and any other
 * resting position turned into a neighbouring day through the pager adapter. Every day change goes
 * through setDay, which normalises the date, relabels the calendar button, leaves edit mode, hands
 * the day to the adapter and recentres the pager. Days change from the arrow buttons, a finished
 * swipe, the date picker's result, onStart when no day is set yet, and onResume after more than
 * ten minutes away or a clock jump. The bottom buttons act on whatever page the adapter reports as
 * current.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.MyExercisesDiaryPagerAdapter;

public class MyExercisesDiaryActivity extends MenuActivity
{
    /**
     * Request code for SelectDateActivity, read back in onActivityResult; the exercise search uses
     * the literal request code 3 instead.
     */
    private static final int REQUEST_CODE_CALENDAR = 1;

    private MyExercisesDiaryPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private Button mCalendarButton = null;
    private ImageButton mPreviousDayButton = null;
    private ImageButton mNextDayButton = null;
    private Button mDiaryEditButton = null;
    private Button mDailyExercisesButton = null;
    private AlertDialog mDailyExercisesDialog;
    /**
     * Stays null until the first setDay, which onStart uses to tell a first start from a restart;
     * once set it always holds a value normalised by DateUtilities.day(day).
     */
    private Date mDay = null;
    /**
     * Both pause markers start at construction time, so the first onResume sees a difference well
     * under ten minutes and keeps the day onStart has just chosen.
     */
    private Date mPausedDate = DateUtilities.day();
    private long mPausedTime = new Date().getTime();

    @Override
    public void onCreate(Bundle savedinstanceState){
        super.onCreate(savedinstanceState);
        setContentView(R.layout.activity_myexercisesdiary);
        mCalendarButton = (Button) findViewById(R.id.mydiary_calendarbutton);
        mPreviousDayButton = (ImageButton) findViewById(R.id.previous_day_button);
        mNextDayButton = (ImageButton) findViewById(R.id.next_day_button);
        mCalendarButton.setOnClickListener(mCalendarClicked);
        mPreviousDayButton.setOnClickListener(mPreviousDayClicked);
        mNextDayButton.setOnClickListener(mNextDayClicked);
        mViewPager = (ViewPager) findViewById(R.id.mydiary_viewpager);
        // Uses the platform fragment manager, matching the android.app.Fragment pages this diary
        // shows.
        mPagerAdapter = new MyExercisesDiaryPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mDailyExercisesButton = (Button) findViewById(R.id.mydiary_dailyconsumptions);
        mDailyExercisesButton.setOnClickListener(mDailyExercisesClicked);
        mDiaryEditButton = (Button) findViewById(R.id.mydiary_edit);
        mDiaryEditButton.setOnClickListener(mDiaryEditClicked);
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleTracker.trackScreen(this, "Mijn bewegingsdagboek");
        // Default to today if there is no data to restore
        if (mDay == null) setDay(DateUtilities.day());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The day and the wall-clock time at pause are both kept, so onResume can catch both a
        // long absence and a changed device clock.
        mPausedDate = DateUtilities.day();
        mPausedTime = new Date().getTime();
    }

    /**
     * The adapter gets the new day before the pager is moved to item 1 and told to refresh, so the
     * rebuilt pages are laid out around that day. setEditButtonVisible(false) also turns off edit
     * mode on the page the adapter reports as current at that moment.
     */
    private void setDay(Date day){
        mDay = DateUtilities.day(day);
        setCalendarButtonTextWithDate(mDay);
        setEditButtonVisible(false);
        mPagerAdapter.setDay(mDay);
        mViewPager.setCurrentItem(1);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // NOTA BENE - onStart() is for restoring data; onResume() is for updating UI
        mMyExercisesCollapsed = false;
        super.onResume();
        setSelectedMenuItem(MenuItemType.MyExercisesDiary);
        // if it has been a while (i.e. 10 minutes) since we were paused - reset the date to today
        // we're also resetting the day when the device's time has changed more than 10 minutes since the previous pause
        if (new Date().getTime() - mPausedTime > 600000 || new Date().getTime() - mPausedTime < -600000 || DateUtilities.day().getTime() - mPausedDate.getTime() > 600000 || DateUtilities.day().getTime() - mPausedDate.getTime() < -600000)
        {
            setDay(DateUtilities.day());
        }
    }

    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();
        // Opens the exercise search with type 0 and the shown day in milliseconds; onStart has
        // already set mDay by the time this button can be pressed.
        Intent intent=new Intent(this, ExerciseSearchActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("day", mDay.getTime());
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        switch (requestCode) {
            case REQUEST_CODE_CALENDAR:
                try {
                    // If the picker returns no Intent, i is null and this call throws; the catch
                    // leaves the day unchanged. A returned Intent without "date" falls back to
                    // today.
                    long time = i.getLongExtra("date", DateUtilities.day().getTime());
                    setDay(DateUtilities.day(time));
                } catch (Exception e) {
                    // Ignore, date was not set
                }
                break;
            case 3: // A user exercise may have been added, so refresh the pages
                // Only a successful search refreshes the pages; the shown day stays the same.
                if (resultCode == RESULT_OK)
                    mPagerAdapter.notifyDataSetChanged();
                break;
        }
    }

    private View.OnClickListener mCalendarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(MyExercisesDiaryActivity.this, SelectDateActivity.class);
            // The picker opens on the shown day, with type 2.
            intent.putExtra("date", mDay.getTime());
            intent.putExtra("type", 2);
            startActivityForResult(intent, REQUEST_CODE_CALENDAR);
        }
    };

    private View.OnClickListener mNextDayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // addDays works from the current day and setDay normalises the result, so the arrows
            // always land on a whole day.
            setDay(DateUtilities.addDays(mDay, 1));
        }
    };

    private View.OnClickListener mPreviousDayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setDay(DateUtilities.addDays(mDay, -1));
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){
        // Starts at 1 to match the item setDay centres on.
        private int newPosition = 1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            newPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is the idle state. When a swipe comes to rest on position 2, for example,
            // the adapter maps 2 to a date and setDay recentres on item 1. That fires
            // onPageSelected(1), so newPosition returns to 1 and the next idle state does nothing.
            if(state==0 && newPosition!=1) {
                // ViewPager has come to rest
                setDay(mPagerAdapter.getDateForPosition(newPosition));
            }
        }
    };

    private void setCalendarButtonTextWithDate(Date date)
    {
        if (date != null)
        {
            // Formats the day as two-digit day, two-digit month and four-digit year joined by
            // dashes; a null date leaves the old text in place.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            mCalendarButton.setText(sdf.format(date));
        }
    }

    private View.OnClickListener mDailyExercisesClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new dialog is built on each click and kept in the field, so
            // setDailyExercisesButtonVisible can dismiss it while it is open.
            mDailyExercisesDialog = new AlertDialog.Builder(MyExercisesDiaryActivity.this).create();
            mDailyExercisesDialog.setMessage(getString(R.string.adddailyexercisesconfirmation));
            mDailyExercisesDialog.setTitle(getString(R.string.adddailyexercisesconfirmationtitle));
            mDailyExercisesDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The page is looked up when OK is pressed, not when the dialog opened; if no
                    // page is current, nothing is added.
                    MyExercisesDiaryInteractivePage interactivePage = mPagerAdapter.getCurrentPage();
                    if (interactivePage != null)
                        interactivePage.addDailyConsumptions();
                }
            });
            mDailyExercisesDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDailyExercisesDialog.setCancelable(true);
            mDailyExercisesDialog.show();
        }
    };

    private View.OnClickListener mDiaryEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MyExercisesDiaryInteractivePage interactivePage = mPagerAdapter.getCurrentPage();
            if (interactivePage != null) {
                // Flips the page's mode and then reads it back, so the label follows what the page
                // actually reports.
                interactivePage.setEditMode(!interactivePage.isInEditMode());
                updateEditButtonText(interactivePage.isInEditMode());
            }
        }
    };

    /**
     * An open daily-exercises dialog is dismissed on every call, whether the button is being shown
     * or hidden. The null check covers calls made before onCreate has found the button. INVISIBLE
     * keeps the button's space in the layout.
     */
    public void setDailyExercisesButtonVisible(boolean visible) {
        if (mDailyExercisesDialog != null && mDailyExercisesDialog.isShowing()) {
            mDailyExercisesDialog.dismiss();
        }

        if (mDailyExercisesButton == null)
            return;

        mDailyExercisesButton.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hiding the button forces edit mode off on the current page. Showing it keeps the page's
     * mode, and the label then reflects that mode. With no current page, the label is the non-edit
     * one.
     */
    public void setEditButtonVisible(boolean visible) {
        if (mDiaryEditButton == null)
            return;

        mDiaryEditButton.setVisibility(visible? View.VISIBLE : View.INVISIBLE);

        boolean inEditMode = false;
        MyExercisesDiaryInteractivePage interactivePage = mPagerAdapter.getCurrentPage();
        if (interactivePage != null) {
            if (!visible) {
                interactivePage.setEditMode(false);
            }
            inEditMode = interactivePage.isInEditMode();
        }

        updateEditButtonText(inEditMode);
    }

    private void updateEditButtonText(boolean inEditMode) {
        // Shows the done label while editing and the delete label otherwise.
        mDiaryEditButton.setText(inEditMode ? R.string.bottom_bar_done : R.string.bottom_bar_delete);
    }
}
