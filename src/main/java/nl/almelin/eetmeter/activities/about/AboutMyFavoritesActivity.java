/*
 * Shows a fixed help screen about favourites: one header and one text row framed by spacers, built
 * once in reloadData from onCreate. Both title bar buttons are hidden, so the close view, which
 * finishes the activity, is the exit this screen provides. onResume hides the right button again
 * after the inherited resume code, and onStart reports the screen to the tracker under its own
 * name.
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

public class AboutMyFavoritesActivity extends MenuActivity {

    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmyfavorites);

        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        titleBarView.setLeftButtonVisibility(View.INVISIBLE);
        // Hidden once here; onResume repeats only the right-button call.
        titleBarView.setRightButtonVisibility(View.INVISIBLE);
        
        mListView = (ListView)findViewById(R.id.about_my_favorites_listview);
        // Finishing returns to the caller; no result is set.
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
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Over mijn favorieten");
    }

    private void reloadData() {
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderFavorites));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mRows.add(new LabelTableRow(getResources().getString(R.string.AboutMyFavoritesText1)));
        // The closing spacer uses the list background colour, while the leading spacer above the
        // header is white, matching the other help screens.
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

}
