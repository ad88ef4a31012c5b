/*
 * Shows a fixed help screen about the user's own dishes: a header, two text rows and surrounding
 * spacers, built once in reloadData from onCreate. Both title bar buttons are hidden, and the
 * close view finishes the activity to return to the caller. onResume hides the right button again
 * after the inherited resume code runs, and onStart reports the screen to the tracker.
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

public class AboutMyDishActivity extends MenuActivity {

    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmydish);

        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        titleBarView.setLeftButtonVisibility(View.INVISIBLE);
        titleBarView.setRightButtonVisibility(View.INVISIBLE);
        
        // The list id matches the one AboutEanNotFoundActivity looks up, so both layouts must
        // declare it.
        mListView = (ListView)findViewById(R.id.about_my_dish_listview);
        // The close view has no other behaviour; finishing pops this screen and returns to
        // whatever started it.
        findViewById(R.id.about_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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
        GoogleTracker.trackScreen(this, "Over mijn gerechten");
    }

    private void reloadData() {
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderMyDishes));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        // The two texts become separate label rows with no spacer between them, unlike the spacer
        // rows that frame the block.
        mRows.add(new LabelTableRow(getResources().getString(R.string.AboutMyDishText1)));
        mRows.add(new LabelTableRow(getResources().getString(R.string.AboutMyDishText2)));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        // A fresh adapter wraps mRows; since reloadData runs only from onCreate, the list is never
        // rebuilt afterwards.
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

}
