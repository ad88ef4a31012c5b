/*
 * Shows the user's SV5 graphs as a list of table rows. The first global layout of the list asks
 * the client for the graphs. Each SV5Graphs response is cached and the rows are rebuilt. The rows
 * are a fixed header followed by either two HTML graph rows, with labels and a link to the advice
 * screen, or a single no-data label. The mStartedGraphDownload flag is set on the first download
 * and never cleared, so later layouts do not fetch again and only onRefresh downloads anew.
 * onResume rebuilds from whatever is cached, which shows the no-data label until a response
 * arrives.
 */
package nl.almelin.eetmeter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.SV5Graphs;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.WebViewTableRow;

public class MySv5GraphActivity extends MenuActivity implements IResponseHandler {
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Kept across rebuilds so the same row object is reused and only its HTML is replaced through
     * setValue.
     */
    private WebViewTableRow summaryGraphRow;
    private WebViewTableRow otherGraphRow;

    private TableRowAdapter mAdapter = null;
    private SV5Graphs mSV5Graphs = null;
    /**
     * Guards the layout listener; once true it stays true for the life of the activity.
     */
    private Boolean mStartedGraphDownload = false;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_graph);

        mSwipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        // Define graph list view
        mListView = (ListView)findViewById(R.id.graph_listview);
        // The listener is never removed and fires on every layout pass, so the flag check inside
        // is what limits it to one download.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(!mStartedGraphDownload) {
                        downloadGraphs();
                    }
                }
            }
        );
    }

    @Override
    protected void onResume() {
        // Set before the base onResume runs, so anything there that reads it already sees false.
        mSv5Collapsed = false;
        super.onResume();

        mTitleBar.setText(R.string.titlesv5graph);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);

        this.setSelectedMenuItem(MenuItemType.Sv5DayOverview);

        this.reloadGraph();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Drops the cached graphs but does not rebuild the rows, so the old graphs stay visible
        // until the new response calls reloadGraph.
        mSV5Graphs = null;
        downloadGraphs();
    }

    private void downloadGraphs() {
        mStartedGraphDownload = true;
        this.client().getSV5Graphs(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "SchijfVan5");
    }

    private void reloadGraph() {
        // Stops the swipe spinner on every rebuild, including the one onResume triggers.
        mSwipeRefresh.setRefreshing(false);
        // Rows are rebuilt from scratch each time; the first three rows are the same in both
        // branches.
        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderMySv5));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));

        // Both HTML strings must be present to show graphs. If either is null, the no-data label
        // is shown even when the other graph exists.
        if(mSV5Graphs != null && mSV5Graphs.otherHtml != null && mSV5Graphs.summaryHtml != null) {
            // A missing consumption date still shows the graphs, with "?" put into the header
            // text.
            String dateText = "?";

            if(mSV5Graphs.consumptionDate != null) {
                // Formats as two-digit day, two-digit month and four-digit year joined by dashes.
                dateText = new SimpleDateFormat("dd-MM-yyyy").format(mSV5Graphs.consumptionDate);
            }
            mRows.add(new LabelTableRow(String.format(getResources().getString(R.string.sv5graphheader), dateText)));

            // On the first rebuild with data the row is created; after that its content is swapped
            // in place.
            if(this.summaryGraphRow == null) {
                this.summaryGraphRow = new WebViewTableRow(mSV5Graphs.summaryHtml);
            } else {
                this.summaryGraphRow.setValue(mSV5Graphs.summaryHtml);
            }
            mRows.add(this.summaryGraphRow);
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            mRows.add(new LabelTableRow(getResources().getString(R.string.sv5graphexplanation)));

            if(this.otherGraphRow == null) {
                this.otherGraphRow = new WebViewTableRow(mSV5Graphs.otherHtml);
            } else {
                this.otherGraphRow.setValue(mSV5Graphs.otherHtml);
            }
            mRows.add(this.otherGraphRow);
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            // Only this label is clickable; it opens the advice screen.
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphexplanation), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent adviceIntent = new Intent(MySv5GraphActivity.this, MySv5AdviceActivity.class);
                    startActivity(adviceIntent);
                }
            }));
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        } else {
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphnodata)));
        }

        // A fresh adapter is set on every rebuild rather than notifying the old one.
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(this.mAdapter);
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        Boolean result = false;
        // Stops the spinner for every response type, so a failed or unrelated response does not
        // leave it spinning.
        mSwipeRefresh.setRefreshing(false);

        switch (response.responseType) {
            case SV5Graphs:
                this.mSV5Graphs = (SV5Graphs)response.item;
                reloadGraph();
                result = true;
                break;
            default:
                break;
        }

        return result;
    }
}
