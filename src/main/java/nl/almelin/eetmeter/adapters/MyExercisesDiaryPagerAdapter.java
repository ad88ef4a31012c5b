/*
 * Pages the exercise diary as three days around mDay: the previous day, the current day and the
 * next day. The center position gets an interactive page, and the two sides get base pages. After
 * setDay, updateItem gives existing fragments their new dates, and getItemPosition marks every
 * page as changed so that all of them are rebuilt on each refresh. Until a day is set, the pager
 * reports zero pages.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.activities.MyExercisesDiaryBasePage;
import nl.almelin.eetmeter.activities.MyExercisesDiaryInteractivePage;

/**
 * PagerAdapter instance to handle 3 days at the same time
 */
public class MyExercisesDiaryPagerAdapter extends FragmentPagerAdapter {
    private MyExercisesDiaryInteractivePage mPage;
    private Date mDay = null;

    public MyExercisesDiaryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setDay(Date day) {
        mDay = day;
    }

    public Date getDateForPosition(int position) {
        switch(position) {
            case 0:
                // With mDay set to day D, positions 0, 1 and 2 map to D−1, D and D+1.
                return DateUtilities.addDays(mDay, -1);
            case 1:
                return mDay;
            case 2:
                return DateUtilities.addDays(mDay, 1);
            default:
                // Only positions 0 to 2 are valid, matching the count of 3.
                throw new IllegalArgumentException("invalid position "+position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Center page is interactive
        if (position==1) {
            // Keeps the most recently created center page for getCurrentPage, which returns null
            // before the first one is built.
            mPage = MyExercisesDiaryInteractivePage.newInstance(getDateForPosition(position));
            return mPage;
        }
        return MyExercisesDiaryBasePage.newInstance(getDateForPosition(position));
    }


    @Override
    void updateItem(Fragment f, int position) {
        // Gives an existing fragment the date of its position; fragments of any other type are
        // left unchanged.
        if (f instanceof MyExercisesDiaryInteractivePage)
            ((MyExercisesDiaryInteractivePage) f).setDay(getDateForPosition(position));
        else if (f instanceof MyExercisesDiaryBasePage)
            ((MyExercisesDiaryBasePage) f).setDay(getDateForPosition(position));
    }

    @Override
    public int getCount() {
        // No pages exist until setDay is called, so no date is computed from a null day.
        return (mDay == null) ? 0 : 3;        // 3 items (previous, current, next)
    }

    public MyExercisesDiaryInteractivePage getCurrentPage() { return mPage; }

    @Override
    long getItemId(int pos) {
        // The id equals the position, 0 to 2, so the ids stay the same when the day changes.
        return pos;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is the value PagerAdapter uses for POSITION_NONE, so every page counts as changed on
        // each notifyDataSetChanged.
        return -2;   // Always force reload
    }
}
