/*
 * Shows the user-manual entry of the help menu: a header, an explanatory text and a label row that
 * also carries the manual's URL from resources. The rows are built once from onCreate. onResume
 * marks the matching side-menu entry as selected and hides the title bar's right button, and
 * onStart reports the screen to the tracker.
 */
package nl.almelin.eetmeter.activities.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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

public class AboutUserManualActivity extends MenuActivity {

    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;

    private View mContinueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutusermanual);

        mListView = (ListView)findViewById(R.id.about_usermanual_listview);

        reloadData();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume() so the inherited resume code already reads the new
        // value.
        mHelpCollapsed = false;
        super.onResume();
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        setSelectedMenuItem(MenuItemType.HelpUserManual);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Gebruikershandleiding");
    }

    private void reloadData() {
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        // The header reuses the same string as the about screen's first header.
        mRows.add(new HeaderTableRow(R.string.HeaderAbout));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.AboutUserManualText)));
        // The label text and the URL both come from resources, so the link can change without a
        // code change.
        mRows.add(new LabelTableRow(getResources().getString(R.string.UserManualLabel), getResources().getString(R.string.UserManualUrl)));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

}
