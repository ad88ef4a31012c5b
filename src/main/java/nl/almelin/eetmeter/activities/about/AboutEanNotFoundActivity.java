/*
 * Shows a fixed explanatory screen made of one header and one text row between spacers, with both
 * title bar buttons hidden. The continue button is the only exit the code wires up, and it simply
 * finishes the activity so the caller's screen returns. reloadData runs once from onCreate, so the
 * rows never change while the screen is open, and onStart reports the screen to the tracker under
 * its own name.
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

public class AboutEanNotFoundActivity extends MenuActivity {

    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;

    private View mContinueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abouteannotfound);

        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        // Hiding the left button here leaves the continue button as the exit this screen itself
        // provides.
        titleBarView.setLeftButtonVisibility(View.INVISIBLE);
        titleBarView.setRightButtonVisibility(View.INVISIBLE);
        
        // This list id is the same one AboutMyDishActivity looks up, so it must also exist in this
        // activity's layout.
        mListView = (ListView)findViewById(R.id.about_my_dish_listview);
        mContinueButton = findViewById(R.id.eannotfound_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        GoogleTracker.trackScreen(this, "Ean niet gevonden");
    }

    private void reloadData() {
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderUnknown));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.AboutEanNotFoundText1)));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        // The rows are built once; changing the resource strings is enough to change the text
        // shown.
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

}
