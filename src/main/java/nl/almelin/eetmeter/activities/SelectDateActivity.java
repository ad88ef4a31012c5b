/*
 * Shows a month grid of day tiles, with optional week-number tiles, and returns the chosen day or
 * week to the calling activity as a result. onCreate reads the options from the intent extras and
 * calls setDate. setDate rebuilds the table, asks the server for day data the local store lacks,
 * and marks days that have data with a dot. Server replies arrive in responseReceived, which
 * redraws the same month. The month buttons and Today button also call setDate, and tapping an
 * enabled tile puts the date in the result and finishes.
 */
package nl.almelin.eetmeter.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.views.CalendarTileView;

public class SelectDateActivity extends MenuActivity implements IResponseHandler
{
    /**
     * Intent extra keys shared with callers: EXTRA_DATE carries a day as epoch milliseconds both
     * into and out of this screen, and EXTRA_WEEK_SELECTED marks both a preselected week and a
     * returned week choice.
     */
    public final static String EXTRA_DATE = "date";
    public final static String EXTRA_WEEK_SELECTED = "weekSelected";
    public final static String EXTRA_CALENDAR_TYPE = "type";
    public final static int CALENDAR_TYPE_CONSUMPTIONS = 1;
    public final static int CALENDAR_TYPE_EXERCISES = 2;
    public final static String EXTRA_SHOW_WEEK_NUMBERS = "showWeekNumbers";
    public final static String EXTRA_MAX_DAYS_IN_FUTURE = "maxDaysInFuture";

    /**
     * Chooses which day list is fetched and which stored data drives the dots; any value other
     * than CALENDAR_TYPE_EXERCISES behaves as consumptions.
     */
    private int mType = CALENDAR_TYPE_CONSUMPTIONS;
    private boolean mShowWeekNumbers;
    private int mMaxDaysInFuture;
    private TableLayout mTable = null;
    private TextView mDateLabel = null;
    private ImageButton mPreviousMonthButton = null;
    private ImageButton mNextMonthButton = null;
    private Button mTodayButton = null;
    private boolean mSelectionIsWeek = false;

    /**
     * mDate is the day whose month is on screen and is the base for month paging and redraws;
     * mSelectedDate is the highlighted day from the intent and stays the same while paging months.
     */
    private Date mDate = null;
    private Date mSelectedDate = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectdate);

        mTable = findViewById(R.id.calendarview_table);
        mDateLabel = findViewById(R.id.calendarview_datelabel);

        mPreviousMonthButton = findViewById(R.id.previous_day_button);
        mNextMonthButton = findViewById(R.id.next_day_button);
        mTodayButton = findViewById(R.id.calendar_today_button);

        mPreviousMonthButton.setOnClickListener(mPreviousMonthClicked);
        mNextMonthButton.setOnClickListener(mNextMonthClicked);
        mTodayButton.setOnClickListener(mTodayClicked);

        Intent intent = getIntent();
        mType = intent.getIntExtra(EXTRA_CALENDAR_TYPE, CALENDAR_TYPE_CONSUMPTIONS);
        mShowWeekNumbers = intent.getBooleanExtra(EXTRA_SHOW_WEEK_NUMBERS, false);
        mMaxDaysInFuture = intent.getIntExtra(EXTRA_MAX_DAYS_IN_FUTURE, 7); // Default one week
        mSelectionIsWeek = intent.getBooleanExtra(EXTRA_WEEK_SELECTED, false);

        // Use preselected date or today as default
        mSelectedDate = DateUtilities.day(intent.getLongExtra(EXTRA_DATE, DateUtilities.day().getTime()));

        // Draws the month that contains the preselected day.
        setDate(mSelectedDate);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The side buttons are hidden and the sliding menu is disabled below, so the only actions
        // left on this screen are the calendar's own.
        mTitleBar.setLeftButtonVisibility(View.INVISIBLE);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);

        // Configure layout based on type of selection (week or day)
        if (mShowWeekNumbers)
        {
            mTitleBar.setText(R.string.titleselectdateorweek);
            findViewById(R.id.calendar_weeknumber).setVisibility(View.VISIBLE);
            findViewById(R.id.select_week_description).setVisibility(View.VISIBLE);
        }

        SlidingMenu menu = getSlidingMenu();
        menu.setEnabled(false);
        menu.setSlidingEnabled(false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleTracker.trackScreen(this, "Kalender");
    }

    /**
     * Rebuilds the whole grid for the month of date. It works out the visible range and requests
     * server data when the store has fewer days than that range. It then adds one row per week
     * until the row start passes the last day of the month. responseReceived calls it again after
     * a reply, so it must be repeatable on the same month.
     */
    private void setDate(Date date)
    {
        mDate = DateUtilities.day(date);

        Date firstDayOfMonth = DateUtilities.firstDayOfMonth(date);
        Date lastDayOfMonth = DateUtilities.lastDayOfMonth(firstDayOfMonth);
        int firstWeekday = DateUtilities.dayOfWeek(firstDayOfMonth);
        // The grid is padded back by the weekday index of the first of the month; e.g. if
        // dayOfWeek gives 3, startDate is three days before the first and endDate is the last day
        // plus three.
        Date startDate = DateUtilities.addDays(firstDayOfMonth, 0 - firstWeekday);
        Date endDate = DateUtilities.addDays(lastDayOfMonth, 6 - firstWeekday);
        int numberOfVisibleDays = DateUtilities.daysBetween(startDate, endDate);
        // Only days up to today plus 14, plus the one-day margin below, become clickable.
        Date maxDate = DateUtilities.addDays(DateUtilities.day(), 14);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        mDateLabel.setText(dateFormat.format(firstDayOfMonth));

        // Clearing first keeps redraws from responseReceived or the month buttons from stacking
        // new rows under the old month.
        mTable.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        int technicalMarginDays = 1;   // Add a day margin, so if there is an issue with time zones, days on the calendar are not disabled

        // Request missing day data from server
        if (mType == CALENDAR_TYPE_EXERCISES)
        {
            // A stored count below the visible day count means some days are unknown, so the whole
            // range is requested; the reply reaches responseReceived, which redraws this month.
            if (dataStore().userExerciseDays(startDate, endDate).size() < numberOfVisibleDays)
            {
                client().getUserExerciseDays(startDate, endDate, this);
            }
        }
        else
        {
            if (dataStore().consumptionDays(startDate, endDate).size() < numberOfVisibleDays)
            {
                client().getConsumptionDays(startDate, endDate, this);
            }
        }

        // Re-enabled on every draw, then turned off again below as soon as any tile lies past the
        // allowed range.
        mNextMonthButton.setEnabled(true);

        // startDate advances seven days per row, so the last row can spill into the next month;
        // e.g. a 30-day month whose first has index 3 gets rows starting at the 1st minus 3, then
        // the 5th, 12th, 19th and 26th, and stops when day 33 passes the 30th.
        while (!startDate.after(lastDayOfMonth))
        {
            TableRow row = (TableRow) inflater.inflate(R.layout.calendarview_row, null, false);

            boolean weekSelected = false;

            // Fill week tile
            if (mShowWeekNumbers)
            {
                CalendarTileView weekTile = row.findViewById(R.id.calendar_weeknumber);

                weekTile.setVisibility(View.VISIBLE);
                weekTile.setText(String.format("%d", DateUtilities.weekOfYear(startDate)));
                weekTile.setTextColor(Color.argb(0xFF, 0x39, 0x47, 0x55));
                weekTile.setBackgroundResource(R.drawable.calendar_tile_week);

                // A week counts as selected only when the row's first day equals mSelectedDate;
                // the flag then draws all seven day tiles of that row as selected.
                if (DateUtilities.isSameDay(startDate, mSelectedDate) && mSelectionIsWeek)
                {
                    weekSelected = true;

                    weekTile.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                    weekTile.setBackgroundResource(R.drawable.calendar_tile_selected);
                }
                else
                {
                    if (!DateUtilities.isSameMonth(startDate, firstDayOfMonth))
                    {
                        weekTile.setTextColor(getResources().getColor(R.color.CalendarDarkGrey));
                    }
                }

                // The tag holds the row's first day, which mWeekTileClicked returns as the chosen
                // week.
                weekTile.setTag(startDate);
                weekTile.setOnClickListener(mWeekTileClicked);
            }

            // Fill day tiles
            for (int day = 0; day < 7; day++)
            {
                // Day tile ids are looked up by name, calendar_weekday_1 to calendar_weekday_7, so
                // the row layout must define all seven.
                String resourceId = "calendar_weekday_" + Integer.toString(day + 1);
                int id = getResources().getIdentifier(resourceId, "id", getPackageName());
                CalendarTileView tile = row.findViewById(id);
                tile.setText(String.format("%d", DateUtilities.dayOfMonth(startDate)));

                // Tiles past the allowed range get no click listener, so they cannot be chosen.
                if (!startDate.after(DateUtilities.addDays(maxDate, technicalMarginDays)))
                {
                    // Colour precedence: a selected day or a day in the selected week wins, then
                    // today, then days of this month, and days from neighbouring months get the
                    // darker grey.
                    tile.setBackgroundResource(R.drawable.calendar_tile_background);

                    // Color selected/today
                    if (!weekSelected && !DateUtilities.isSameDay(startDate, mSelectedDate))
                    {
                        // Color today
                        if (DateUtilities.isSameDay(startDate, DateUtilities.day()))
                        {
                            tile.setTextColor(getResources().getColor(R.color.White));
                            tile.setBackgroundResource(R.drawable.calendar_tile_today);
                        }
                        else if (DateUtilities.isSameMonth(startDate, firstDayOfMonth))
                        {
                            tile.setTextColor(getResources().getColor(R.color.CalendarBlueGrey));
                        }
                        else
                        {
                            tile.setTextColor(getResources().getColor(R.color.CalendarDarkGrey));
                        }
                    }
                    else
                    {
                        tile.setTextColor(getResources().getColor(R.color.White));
                        tile.setBackgroundResource(R.drawable.calendar_tile_selected);
                    }

                    tile.setTag(startDate);
                    tile.setOnClickListener(mDateClicked);
                }
                else
                {
                    tile.setTextColor(getResources().getColor(R.color.CalendarLightGrey));

                    // One unreachable tile is enough to block paging to later months.
                    mNextMonthButton.setEnabled(false);
                }

                // Show dot when the day has data
                if (mType == CALENDAR_TYPE_EXERCISES)
                {
                    // The dot reflects only what the local store holds; the redraw after a fetch
                    // updates it.
                    tile.dotVisible = dataStore().hasUserExercisesDayWithDate(startDate);
                }
                else
                {
                    tile.dotVisible = dataStore().hasConsumptionDayWithDate(startDate);
                }

                startDate = DateUtilities.addDays(startDate, 1);
            }

            mTable.addView(row);
        }
    }

    /**
     * Redraws the month in mDate after either day-list reply and reports the response as handled;
     * any other response type returns false.
     */
    public Boolean responseReceived(ServerResponse response)
    {
        Boolean result = false;

        if (response.responseType == ServerResponseType.ConsumptionDaysResponse || response.responseType == ServerResponseType.UserExerciseDaysResponse)
        {
            setDate(mDate);
            result = true;
        }

        return result;
    }

    @Override
    public Boolean showProgressDialog()
    {
        return false;
    }

    private View.OnClickListener mDateClicked = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // The tag is the tile's own date, normalised with DateUtilities.day, and is returned
            // in epoch milliseconds.
            Date date = DateUtilities.day((Date) view.getTag());

            Intent data = new Intent();
            data.putExtra(EXTRA_DATE, date.getTime());
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private View.OnClickListener mWeekTileClicked = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            Date date = DateUtilities.day((Date) view.getTag());

            Intent data = new Intent();
            data.putExtra(EXTRA_DATE, date.getTime());
            // The extra tells the caller to switch to week mode; the date is the first day of the
            // tapped week row.
            data.putExtra(EXTRA_WEEK_SELECTED, true);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private View.OnClickListener mNextMonthClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // setDate derives the month from the shifted day, so the grid moves one month;
            // mSelectedDate keeps its highlight whenever it falls in the shown range.
            setDate(DateUtilities.addMonths(mDate, 1));
        }
    };

    private View.OnClickListener mPreviousMonthClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            setDate(DateUtilities.addMonths(mDate, -1));
        }
    };

    private View.OnClickListener mTodayClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Jumps the grid to the current month without changing the selected highlight.
            setDate(DateUtilities.day());
        }
    };
}
