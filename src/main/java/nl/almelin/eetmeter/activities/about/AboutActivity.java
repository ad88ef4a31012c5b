/*
 * Shows a static about and colophon page as a list of spacer, header and label rows built by
 * reloadData, with an optional version line read from the package manager. The list is rebuilt
 * only from onCreate and from the swipe-to-refresh gesture. Row taps never rebuild the list; they
 * only advance a tap-sequence counter and two flags, which are read on the next rebuild. onResume
 * marks the matching side-menu entry as selected and hides the title bar's right button, and
 * onStart reports the screen to the tracker.
 */
package nl.almelin.eetmeter.activities.about;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MenuActivity;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;

public class AboutActivity extends MenuActivity {

    private SwipeRefreshLayout mSwipeRefresh;

    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;
    /**
     * Counts how many taps of the required sequence have been made in order: 4 after the full
     * sequence, and reset to 0 by any tap that breaks it.
     */
    private int mEEStep = 0;
    /**
     * Holds the value mShowEE had before the latest tap, so it becomes true on the tap right after
     * the sequence completes.
     */
    private Boolean mShowKK = false;
    /**
     * True only while mEEStep is at least 4, that is, between the last correct tap and the next
     * tap.
     */
    private Boolean mShowEE = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mListView = (ListView)findViewById(R.id.graph_listview);
        mSwipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If the adapter shows mRows in order, positions 1, 3, 5 and 8 are the first
                // header, the first and third text rows and the second header. Each must be tapped
                // while the counter holds 0, 1, 2 and 3 respectively. Once the counter is 4 no
                // condition matches, so the next tap resets it.
                if (i == 1 && mEEStep == 0 ||
                        i == 3 && mEEStep == 1 ||
                        i == 5 && mEEStep == 2 ||
                        i == 8 && mEEStep == 3) {
                    mEEStep++;
                } else {
                    mEEStep = 0;
                }
                // Order matters: mShowKK copies the old mShowEE before mShowEE is recomputed. For
                // example, the fourth correct tap sets mShowEE true; one more tap then resets the
                // counter, sets mShowKK true and sets mShowEE false.
                mShowKK = mShowEE;
                mShowEE = mEEStep >= 4;
            }
        });

        reloadData();
	}

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // The spinner is stopped at once because reloadData below rebuilds the list synchronously.
        mSwipeRefresh.setRefreshing(false);

        reloadData();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume() so the inherited resume code already reads the new
        // value.
        mHelpCollapsed = false;
        super.onResume();
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        setSelectedMenuItem(MenuItemType.HelpAbout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "OverDezeApp");
    }
    
    private void reloadData() {
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderAbout));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.abouttext1)));
        mRows.add(new LabelTableRow(getResources().getString(R.string.abouttext2)));
        mRows.add(new LabelTableRow(getResources().getString(R.string.abouttext3)));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderColofon));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon1)));
        mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon21), "https://info.example/disclaimer/"));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon22), "https://info.example/privacy/privacy-eetmeter-app/"));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        // Picks the credits text. mShowKK adds two extra lines, a refresh while mShowEE is set
        // adds one, and otherwise only the two resource strings are joined with CR-LF.
        if (mShowKK) {
            mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon3) + "\r\n" + getResources().getString(R.string.aboutcolophon4) + "\r\nJan Jansen\r\nPiet Pietersen"));
        } else if (mShowEE && mEEStep >= 4) {
            mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon3) + "\r\n" + getResources().getString(R.string.aboutcolophon4) + "\r\nJan Jansen"));
        } else {
            mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon3) + "\r\n" + getResources().getString(R.string.aboutcolophon4)));
        }
        try {
            // The server type from client() is appended directly to the version name. If either
            // call throws, the exception is swallowed and neither the spacer nor the version row
            // is added, because both are added only after this line succeeds.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + client().getServerType();
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));
            mRows.add(new LabelTableRow(String.format(getResources().getString(R.string.Version), version)));
        } catch (Exception e) {
            //ignore
        }
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.aboutcolophon6)));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
		// A new adapter over the same list is created on every rebuild instead of notifying the
		// old one.
		mAdapter = new TableRowAdapter(this, mRows);
		mListView.setAdapter(mAdapter);
    }
}
