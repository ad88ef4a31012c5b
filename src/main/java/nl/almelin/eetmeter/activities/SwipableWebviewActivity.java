/*
 * Base screen that shows a ViewPager of pages for a day or a week, with a date button that opens
 * SelectDateActivity and previous and next buttons. setDay is the single update path: it
 * normalises the date, relabels the date button, passes the day and week flag to mPagerAdapter and
 * returns the pager to page 1. Swipes, button taps and the picker result all end in setDay.
 * mPagerAdapter must be assigned before onStart, because onStart calls setDay when no day is set
 * yet.
 */
package nl.almelin.eetmeter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.IPagerAdapter;

public class SwipableWebviewActivity extends MenuActivity
{
    protected Boolean mAllowWeekSelection;
    protected Date mDay;
    protected IPagerAdapter mPagerAdapter;
    protected ViewPager mViewPager;

    private final int REQUEST_CODE_CALENDAR = 1;
    protected Boolean mSelectionIsWeek = false;

    private Button mCalendarButton;
    private ImageButton mPreviousDayButton;
    private ImageButton mNextDayButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CALENDAR)
        {
            // If the picker closes without setting a result, data is null; the exception is
            // swallowed and the current day stays.
            try
            {
                // Set before setDay, which passes the week flag on to the adapter.
                mSelectionIsWeek = data.getBooleanExtra(SelectDateActivity.EXTRA_WEEK_SELECTED, false);
                long dateInMilliseconds = data.getLongExtra(SelectDateActivity.EXTRA_DATE, DateUtilities.day().getTime());
                setDay(DateUtilities.day(dateInMilliseconds));
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swipablewebview);

        mCalendarButton = findViewById(R.id.sv5advice_calendarbutton);
        mPreviousDayButton = findViewById(R.id.previous_day_button);
        mNextDayButton = findViewById(R.id.next_day_button);

        mCalendarButton.setOnClickListener(mCalendarClicked);
        mPreviousDayButton.setOnClickListener(mPreviousDayClicked);
        mNextDayButton.setOnClickListener(mNextDayClicked);

        mViewPager = findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Only set when no day exists yet, so a day already chosen is kept across later starts.
        if (mDay == null)
        {
            setDay(DateUtilities.day());
        }
    }

    /**
     * Returning to page 1 puts the pager back on the position the swipe listener treats as the
     * current day.
     */
    protected void setDay(Date day)
    {
        mDay = DateUtilities.day(day);

        setCalendarButtonTextWithDate(mDay);
        mPagerAdapter.setDay(mDay, mSelectionIsWeek);
        mViewPager.setCurrentItem(1);
        mPagerAdapter.notifyDataSetChanged();
    }

    protected void setCalendarButtonTextWithDate(Date day)
    {
        if (day != null)
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            mCalendarButton.setText(df.format(day));
        }
    }

    private View.OnClickListener mCalendarClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent calendarIntent = new Intent();
            calendarIntent.setClass(SwipableWebviewActivity.this, SelectDateActivity.class);
            calendarIntent.putExtra(SelectDateActivity.EXTRA_SHOW_WEEK_NUMBERS, mAllowWeekSelection);
            calendarIntent.putExtra(SelectDateActivity.EXTRA_MAX_DAYS_IN_FUTURE, 0);
            calendarIntent.putExtra(SelectDateActivity.EXTRA_WEEK_SELECTED, mSelectionIsWeek);
            startActivityForResult(calendarIntent, REQUEST_CODE_CALENDAR);
        }
    };

    private View.OnClickListener mNextDayClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // In week mode the step is seven days, e.g. from the 10th to the 17th instead of the
            // 11th.
            setDay(DateUtilities.addDays(mDay, mSelectionIsWeek ? 7 : 1));
        }
    };

    private View.OnClickListener mPreviousDayClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            setDay(DateUtilities.addDays(mDay, mSelectionIsWeek ? -7 : -1));
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // Starts at 1 to match the page that setDay selects.
        int newPosition = 1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            newPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // Acting only when scrolling is idle waits until a swipe has settled; setDay then
            // takes the date of the page landed on and returns the pager to page 1.
            if (state == ViewPager.SCROLL_STATE_IDLE)
            {
                if (newPosition != 1)
                {
                    setDay(mPagerAdapter.getDateForPosition(newPosition));
                }
            }
        }
    };
}
