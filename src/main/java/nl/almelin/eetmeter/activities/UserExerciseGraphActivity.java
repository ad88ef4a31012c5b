/*
 * Shows the user's activity graph as a list of table rows: a header, the graph image fetched from
 * the server, and explanatory text chosen by the balance status and the user's age. The image is
 * first requested once the list view has been laid out, sized from the window's decor view, and
 * requested again on onRefresh. responseReceived stores the image and rebuilds the rows.
 * reloadGraph rebuilds the whole row list and sets a new adapter on each call, showing a no-data
 * row until an image has arrived.
 */
package nl.almelin.eetmeter.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.GraphImage;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.ImageTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;

public class UserExerciseGraphActivity extends MenuActivity implements IResponseHandler {

    private TableRowAdapter mAdapter = null;
    private GraphImage mItem = null;
    /**
     * Set by downloadGraph so that the layout listener, which stays registered and fires on every
     * layout pass, starts only the first request.
     */
    private Boolean mStartedGraphDownload = false;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_userexercisegraph);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        mListView = (ListView) this.findViewById(R.id.graph_listview);
        // The request waits for layout because the decor view is 0 by 0 before that, which would
        // give a width of (0 - 40) * 2 = -80.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mStartedGraphDownload == false)
                    downloadGraph();
            }
        });
    }

    @Override
    protected void onResume() {
        mMyExercisesCollapsed = false;
        super.onResume();
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);

        this.setSelectedMenuItem(MenuItemType.MyExercisesWeekOverview);

        // Builds rows from the last stored image, so the first resume shows the no-data row until
        // the graph response arrives.
        this.reloadGraph();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        downloadGraph();
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleTracker.trackScreen(this, "Grafiek");
    }

    private void downloadGraph() {
        mStartedGraphDownload = true;
        View view = this.getWindow().getDecorView();

        // Example for a 1080x1920 portrait window: widthPortrait = 1040, width = 2080, height =
        // 2080 * 0.8 = 1664; for 1920x1080 landscape: width = 3760, height = (1080 - 20) * 2 =
        // 2120.
        int gridMargin = 20;
        int widthPortrait = view.getWidth() - gridMargin * 2;
        int heightLandscape = (view.getHeight() - gridMargin) * 2;
        int width = widthPortrait * 2;
        // The window counts as landscape only when it is strictly wider than tall; a square window
        // takes the portrait formula.
        int height = view.getWidth() > view.getHeight() ? heightLandscape : (int) (width * 0.8);

        int dpi = this.getResources().getDisplayMetrics().densityDpi;
        this.client().getUserExerciseGraph(width, height, dpi, this);
    }

    private void reloadGraph() {
        mSwipeRefresh.setRefreshing(false);
        // Clearing first keeps repeated reloads from stacking duplicate rows.
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderMyActivityMeter));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));

        if (mItem == null) {
            BaseTableRow noDataRow = new LabelTableRow(this.getResources().getString(R.string.graphnodata));
            mRows.add(noDataRow);
        } else {
            BaseTableRow headerRow = new LabelTableRow(this.getResources().getString(R.string.useractivitygraphheader));
            mRows.add(headerRow);

            Log.d("", String.format("Image width: %d height: %d", mItem.image.getWidth(), mItem.image.getHeight()));
            mRows.add(new ImageTableRow(mItem.image));
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            // The age is computed before the branch but decides the text only when the balance
            // branch is not taken: under 18 gets the before-18 explanation.
            int years = Account.getAge(dataStore().userInfo());

            // The balance status is checked for null first, and when it is in use its text rows
            // replace the age-based explanation.
            if(client().myNewBalanceStatus() != null && client().myNewBalanceStatus().useMyNewBalance) {
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextA)));
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextA1), null, true));
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextA2), null, true));
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextA3), null, true));
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextA4), null, true));
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextB)));
                mRows.add(new LabelTableRow(getResources().getString(R.string.myNewBalance_ActivityGraphTextC), "https://www.health-info.example/nl/afvallen/gezond-afvallen/afvallen-met-duursport-krachtsport-en-beweging.aspx"));
            } else if (years < 18) {
                BaseTableRow graphExplanationBefore18Row = new LabelTableRow(this.getResources().getString(R.string.useractivitygraphexplanationbefore18));
                mRows.add(graphExplanationBefore18Row);
            } else {
                BaseTableRow graphExplanationRow = new LabelTableRow(this.getResources().getString(R.string.useractivitygraphexplanation));
                mRows.add(graphExplanationRow);
            }

            LabelTableRow baseonRow = new LabelTableRow(this.getResources().getString(R.string.useractivitygraphexplanationlinktext));
            baseonRow.linkUrl = "faq://BeweegmeterIsBasedOn";
            mRows.add(baseonRow);
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        }

        // A new adapter is created for each rebuild, so the list always shows the current rows.
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

    public Boolean responseReceived(ServerResponse response) {
        Boolean result = false;
        // The refresh spinner is stopped for any response, including types this handler does not
        // process.
        mSwipeRefresh.setRefreshing(false);
        switch (response.responseType) {
            case UserExerciseGraph:
                // Only a UserExerciseGraph response is handled; its item is cast to GraphImage and
                // kept for later reloads, and any other type returns false.
                mItem = (GraphImage) response.item;
                this.reloadGraph();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }
}
