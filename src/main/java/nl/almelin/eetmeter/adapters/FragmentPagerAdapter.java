package nl.almelin.eetmeter.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter that shows each page as a (framework) Fragment, added to the ViewPager through the
 * activity's FragmentManager. A page's fragment is tagged with the pager id and getItemId, so
 * after notifyDataSetChanged an existing fragment is attached again and handed to updateItem
 * instead of being created anew by getItem. Removed pages are only detached: their fragments stay
 * in the FragmentManager.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Collects the adds, attaches and detaches of one update pass. It is opened on first use and
     * committed in finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * The primary page whose view did not exist yet when it became primary; it gets its visible
     * hint in finishUpdate.
     */
    private Fragment mPendingPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** Creates the fragment for the page at the position */
    public abstract Fragment getItem(int position);

    /** Brings an existing fragment up to date for the position it is shown at again */
    abstract void updateItem(Fragment fragment, int position);

    /** Unique id of the page at the position; by default the position itself */
    long getItemId(int position) {
        // Ids must be unique and stable per page. With this default, a page that moves gets the
        // fragment last shown at its new position, and updateItem must then bring it up to date.
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction is shared by instantiateItem and destroyItem until finishUpdate.
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        String name = makeFragmentName(container.getId(), getItemId(position));
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            //Reuse the fragment of an earlier pass
            mCurTransaction.attach(fragment);
            updateItem(fragment, position);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }

        //Only the primary (current) page is visible to the user
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        // Detaching keeps the fragment and its tag in the manager, so instantiateItem finds it and
        // attaches it again when the page returns.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                //A page whose view does not exist yet is told it is visible in finishUpdate,
                //since the pages read their day when their view is created
                if (fragment.getView() != null)
                    fragment.setUserVisibleHint(true);
                else
                    mPendingPrimaryItem = fragment;
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Allowing state loss avoids an exception when the pager updates after the state is
            // saved, but then the change is not restored. Executing at once creates the views that
            // the check below needs.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
        // The hint is given only while the page is still primary and its view now exists;
        // otherwise it stays pending.
        if (mPendingPrimaryItem != null && mPendingPrimaryItem == mCurrentPrimaryItem && mPendingPrimaryItem.getView() != null) {
            mPendingPrimaryItem.setUserVisibleHint(true);
            mPendingPrimaryItem = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, long id) {
        // The tag holds the pager's view id, so two pagers in one activity need different ids to
        // keep their fragments apart.
        return "android:switcher:" + viewId + ":" + id;
    }
}
