/*
 * Shows a fixed help screen about preparations: one header and one text row between spacers, built
 * once in reloadData from onCreate. Both title bar buttons are hidden. Unlike the other help
 * screens, it wires no close or continue view in this class, so leaving it is left to the system
 * back action or the inherited code.
 */
package nl.almelin.eetmeter.activities.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MenuActivity;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.views.TitleBarView;

public class AboutPreparationsActivity extends MenuActivity {

    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutpreparations);

        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        titleBarView.setLeftButtonVisibility(View.INVISIBLE);
        titleBarView.setRightButtonVisibility(View.INVISIBLE);
        
        // The rows are added after the list view is looked up, because reloadData sets its adapter
        // directly.
        mListView = (ListView)findViewById(R.id.about_preparations_listview);

        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied after super.onResume() on every resume, not only once in onCreate.
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Over bereidingen");
    }

    private void reloadData() {
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderPreparation));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.AboutPreparationsText1)));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        // Built once; the adapter is not replaced again while the activity lives.
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

}
