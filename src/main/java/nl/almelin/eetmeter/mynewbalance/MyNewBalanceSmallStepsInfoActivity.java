/*
 * Shows a fixed, read-only explanation of small steps, built from string resources. The content is
 * a header followed by three headed sections, and the second section holds four bullet items.
 * reload runs once from onCreate; it fills the row list and hands it to a TableRowAdapter on the
 * list view. The screen takes no intent extras and makes no server calls.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.BaseActivity;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.views.TitleBarView;

public class MyNewBalanceSmallStepsInfoActivity extends BaseActivity {

    private ListView mListView;
    private ArrayList<BaseTableRow> mRows;

    /**
     * Needs no extras, because every row comes from fixed resources.
     */
    public static Intent getIntent(Context context) {
        Intent result = new Intent(context, MyNewBalanceSmallStepsInfoActivity.class);
        return result;
    }

    public MyNewBalanceSmallStepsInfoActivity() {
        // Starts with an empty row list; reload replaces it with a new list.
        mRows = new ArrayList<BaseTableRow>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mynewbalance_smallstepsinfo);

        this.mListView = (ListView) findViewById(R.id.info_listview);

        TitleBarView titlebar = (TitleBarView) findViewById(R.id.title_bar);
        // Both title bar buttons are hidden, so leaving this screen uses the system back action.
        titlebar.setLeftButtonVisibility(View.INVISIBLE);
        titlebar.setRightButtonVisibility(View.INVISIBLE);

        reload();
    }

    /**
     * Builds a new row list each time it is called and sets a new adapter, so calling it again
     * does not repeat rows.
     */
    private void reload() {
        try {
            this.mRows = new ArrayList<BaseTableRow>();
            // The white spacer and the header open the list in the same way as the other
            // small-step screens.
            this.mRows.add(new SpacerTableRow(R.color.White));
            this.mRows.add(new HeaderTableRow(R.string.myNewBalance_SmallStepsSettingsTitle));
            this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationHeader1, true));
            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationText1));
            this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationHeader2, true));

            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationText2));
            // The four bullet rows use the three-argument LabelTableRow constructor, unlike the
            // plain text rows around them.
            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationBulletText1, false, true));
            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationBulletText2, false, true));
            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationBulletText3, false, true));
            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationBulletText4, false, true));
            this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationHeader3, true));
            this.mRows.add(new LabelTableRow(R.string.myNewBalance_SmallStepsExplanationText3));

            TableRowAdapter adapter = new TableRowAdapter(this, mRows);
            // The adapter is set only after the full list is built, so the view never shows a
            // partial list.
            mListView.setAdapter(adapter);

        } catch (Exception e) {
            // Any exception while building rows is logged and the screen closes instead of staying
            // blank.
            Log.d("SmallStepsSettings - reload()", e.getMessage() + " - " + e.getStackTrace());
            this.finish();
        }
    }

}
