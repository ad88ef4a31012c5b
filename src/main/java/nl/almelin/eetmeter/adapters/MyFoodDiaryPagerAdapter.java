/*
 * Pages the food diary as three days centered on mDay: yesterday, the chosen day and tomorrow.
 * Only the center page is interactive, and the outer pages are base pages. setDay moves the
 * window, updateItem gives existing fragments their new dates, and getItemPosition reports every
 * page as changed so all three refresh. The pager has no pages until a day is set, and
 * getCurrentPage returns the last center page built.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.activities.MyFoodDiaryBasePage;
import nl.almelin.eetmeter.activities.MyFoodDiaryInteractivePage;

/**
 * PagerAdapter instance to handle 3 days at the same time
 */
public class MyFoodDiaryPagerAdapter extends FragmentPagerAdapter {
    private MyFoodDiaryInteractivePage mPage;
    private Date mDay = null;

    public MyFoodDiaryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setDay(Date day) {
        mDay = day;
    }

    public Date getDateForPosition(int position) {
        switch(position) {
            case 0:
                // For day D, position 0 maps to D−1, position 1 to D and position 2 to D+1.
                return DateUtilities.addDays(mDay, -1);
            case 1:
                return mDay;
            case 2:
                return DateUtilities.addDays(mDay, 1);
            default:
                // Any position outside 0 to 2 is rejected, since getCount never exceeds 3.
                throw new IllegalArgumentException("invalid position "+position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Center page is interactive
        if (position==1) {
            // The new center page is remembered so callers can reach the interactive page for the
            // current day.
            mPage = MyFoodDiaryInteractivePage.newInstance(getDateForPosition(position));
            return mPage;
        }
        return MyFoodDiaryBasePage.newInstance(getDateForPosition(position));
    }


    @Override
    void updateItem(Fragment f, int position) {
        // Re-dates a fragment that is being reused; fragments of other types keep their old state.
        if (f instanceof MyFoodDiaryInteractivePage)
            ((MyFoodDiaryInteractivePage) f).setDay(getDateForPosition(position));
        else if (f instanceof MyFoodDiaryBasePage)
            ((MyFoodDiaryBasePage) f).setDay(getDateForPosition(position));
    }

    @Override
    public int getCount() {
        // Zero pages until setDay supplies a day, which keeps null out of the date arithmetic.
        return (mDay == null) ? 0 : 3;        // 3 items (previous, current, next)
    }

    public MyFoodDiaryInteractivePage getCurrentPage() { return mPage; }

    @Override
    long getItemId(int pos) {
        // Ids equal the positions, so each slot keeps the same id across day changes.
        return pos;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 matches PagerAdapter.POSITION_NONE, so all pages are treated as changed on every
        // refresh.
        return -2;   // Always force reload
    }
}
