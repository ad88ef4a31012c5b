/*
 * Shows three fragment pages for the day before, the chosen day and the day after. setDay stores
 * the day and ignores the week flag, and every page's date is derived from it by
 * getDateForPosition, so setDay must come first; until then getCount is zero. The middle slot gets
 * an interactive page that getCurrentPage returns, and the side slots get base pages. updateItem
 * pushes recalculated dates into existing fragments instead of creating new ones.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.activities.MySv5AdviceBasePage;
import nl.almelin.eetmeter.activities.MySv5AdviceInteractivePage;

public class MySv5AdvicePagerAdapter extends FragmentPagerAdapter implements IPagerAdapter {

	private Date mDay = null;
	private MySv5AdviceInteractivePage mPage;

	public MySv5AdvicePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * isWeekSelection is accepted but unused, so steps are always one day.
	 */
	public void setDay(Date day, Boolean isWeekSelection) {
		mDay = day;
	}

	/**
	 * Position 0 is mDay minus one day, 1 is mDay, 2 is mDay plus one day; any other position
	 * throws.
	 */
	public Date getDateForPosition(int position) {
		switch (position) {
		case 0:
			return DateUtilities.addDays(mDay, -1);
		case 1:
			return mDay;
		case 2:
			return DateUtilities.addDays(mDay, 1);
		default:
			throw new IllegalArgumentException("invalid position " + position);
		}
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 1:
			// Replaced on each build of the middle page; null until the first one.
			mPage = MySv5AdviceInteractivePage.newInstance(getDateForPosition(position));
			return mPage;
		default:
			return MySv5AdviceBasePage.newInstance(getDateForPosition(position));
		}
	}

	@Override
	void updateItem(Fragment fragment, int position) {
		if (fragment instanceof MySv5AdviceInteractivePage) {
			((MySv5AdviceInteractivePage) fragment).setDay(getDateForPosition(position));
		} else if (fragment instanceof MySv5AdviceBasePage) {
			((MySv5AdviceBasePage) fragment).setDay(getDateForPosition(position));
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return (mDay == null ? 0 : 3);
	}

	/**
	 * Ids equal the positions and do not depend on mDay.
	 */
	@Override
	long getItemId(int position) {
		return position;
	}

	public MySv5AdviceInteractivePage getCurrentPage() {
		return mPage;
	}

}
