/*
 * Shows three fragment pages around one chosen date: position 0 is the previous day or week, 1 is
 * the chosen date and 2 is the next. setDay stores the date and the week flag, and
 * getDateForPosition derives every page's date from them, so setDay must come first; until then
 * getCount reports no pages. getItem builds an interactive page for the middle slot and keeps it
 * for getCurrentPage, and a base page for either side. updateItem pushes freshly derived dates
 * into fragments that already exist, so a new setDay can refresh pages without rebuilding them.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.activities.MyNutritionalValuesAdviceBasePage;
import nl.almelin.eetmeter.activities.MyNutritionalValuesAdviceInteractivePage;

public class MyNutritionalValuesAdvicePagerAdapter extends FragmentPagerAdapter implements IPagerAdapter {

	private Date mStartDate = null;
	private MyNutritionalValuesAdviceInteractivePage mPage;
	/**
	 * Picks the step between pages: seven days when true, one day when false.
	 */
	private Boolean mSelectionIsWeek = false;

	public MyNutritionalValuesAdvicePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setDay(Date day, Boolean isWeekSelection) {
		mStartDate = day;
		mSelectionIsWeek = isWeekSelection;
	}

	/**
	 * With a week selection the dates are mStartDate minus 7 days, mStartDate, and mStartDate plus
	 * 7 days; with a day selection the offsets are -1, 0 and +1. Any position outside 0 to 2
	 * throws.
	 */
	public Date getDateForPosition(int position) {
		switch (position) {
			case 0:
                // previous day or week
				return DateUtilities.addDays(mStartDate, mSelectionIsWeek ? -7 : -1);
			case 1:
                return mStartDate;
			case 2:
                // next day or week
				return DateUtilities.addDays(mStartDate, mSelectionIsWeek ? 7 : 1);
			default:
				throw new IllegalArgumentException("invalid position " + position);
		}
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 1:
				// mPage is replaced each time the middle page is built, so getCurrentPage returns
				// the most recent one, or null before the first build.
				mPage = MyNutritionalValuesAdviceInteractivePage.newInstance(getDateForPosition(position), mSelectionIsWeek);
				return mPage;
			default:
				return MyNutritionalValuesAdviceBasePage.newInstance(getDateForPosition(position), mSelectionIsWeek);
		}
	}

	@Override
	void updateItem(Fragment fragment, int position) {
		// The interactive page is tested first; both page types take the same date and week flag.
		if (fragment instanceof MyNutritionalValuesAdviceInteractivePage) {
			((MyNutritionalValuesAdviceInteractivePage) fragment).setDay(getDateForPosition(position), mSelectionIsWeek);
		} else if (fragment instanceof MyNutritionalValuesAdviceBasePage) {
			((MyNutritionalValuesAdviceBasePage) fragment).setDay(getDateForPosition(position), mSelectionIsWeek);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
        // Stays at zero pages until setDay has given a non-null date, so no page is requested
        // without a date to derive from.
        return (mStartDate == null ? 0 : 3);
	}

	@Override
	long getItemId(int position) {
		// Ids are the positions 0 to 2 and do not change when the date changes.
		return position;
	}

	public MyNutritionalValuesAdviceInteractivePage getCurrentPage() {
		return mPage;
	}

}
