/*
 * Shows the user's monthly nutrient overview as a pull-to-refresh list of table rows built from
 * graph values that the server returns. Each resume and each swipe refresh asks the client for the
 * graph. The graph response replaces mItems, and reloadGraph then rebuilds every row and sets a
 * new adapter. Rows below the graph open an advice screen, request the overview by email and link
 * to the website. The mWaitingForEmailResponse flag sends the next server response to the
 * email-result dialog instead of the graph handler, and showProgressDialog skips the blocking
 * dialog while the swipe spinner is already visible.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.GraphValue;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.GraphTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;

public class GraphActivity extends MenuActivity implements IResponseHandler {

    // Datamembers
    private TableRowAdapter mAdapter = null;
    /**
     * Graph values from the last graph response; they are replaced as a whole, never appended to,
     * and reloadGraph builds one row for each value.
     */
    private ArrayList<GraphValue> mItems = new ArrayList<GraphValue>();
    /**
     * Rows the adapter displays; reloadGraph clears and refills this list completely and then
     * creates a new adapter over it.
     */
    private List<BaseTableRow> mRows = new ArrayList<BaseTableRow>();
    private ListView mListView = null;

    /**
     * Set when the email row is tapped and cleared by the next response; while it is set,
     * responseReceived treats the response as the email result without looking at its type.
     */
    private boolean mWaitingForEmailResponse;

    private SwipeRefreshLayout mSwipeRefresh;

    // Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        // UI
        mListView = this.findViewById(R.id.graph_listview);
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume() so that the superclass resume already sees the reset
        // value.
        mNutrientsCollapsed = false;
        super.onResume();

        mTitleBar.setRightButtonVisibility(View.INVISIBLE);

        // Reload the graph from the server
        setSelectedMenuItem(MenuItemType.NutrientsMonthOverview);
        // The request goes out first and the list is drawn right away from whatever mItems holds;
        // on the first resume that list is empty, so the no-data label shows until the graph
        // response arrives and redraws.
        client().getGraph(this);
        reloadGraph();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Only requests the data; responseReceived stops the spinner when any answer arrives.
        client().getGraph(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Grafiek");
    }

    // Methods
    private void reloadGraph() {
        // Stops the swipe spinner because this runs after every graph response as well as on
        // resume.
        mSwipeRefresh.setRefreshing(false);

        mRows.clear();
        mRows.add(new SpacerTableRow(R.color.White));
        mRows.add(new HeaderTableRow(R.string.HeaderMyNutritionalValues));
        mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        if (mItems == null || mItems == null || mItems.size() == 0) {
            // Show message instead
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphnodata)));
        } else {
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphheader)));
            for (int i = 0; i < mItems.size(); i++) {
                GraphValue item = mItems.get(i);
                // The last flag is true only for the final value; with three values only i = 2
                // passes, since 2 == 3 - 1.
                mRows.add(new GraphTableRow(item.caption, item, i == mItems.size() - 1));
            }

            mRows.add(new SpacerTableRow(R.color.ListCellBackground));
            mRows.add(new SpacerTableRow(R.color.White));
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            // Open explanation
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphexplanation), v ->
                    startActivity(new Intent(this, MyNutritionalValuesAdviceActivity.class))));

            mRows.add(new SpacerTableRow(R.color.White));
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            // Email the overview
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphEmailOverview), v -> {
                // The flag is set before the request, so its response goes to the email dialog
                // whenever it arrives.
                mWaitingForEmailResponse = true;
                client().emailNutrientsMonthOverview(this);
            }));
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphEmailOverviewText)));

            mRows.add(new SpacerTableRow(R.color.White));
            mRows.add(new SpacerTableRow(R.color.ListCellBackground));

            // Link to the website
            mRows.add(new LabelTableRow("account.example", "https://account.example"));
            mRows.add(new LabelTableRow(getResources().getString(R.string.graphDownload)));
        }

        // Create adapter
        mAdapter = new TableRowAdapter(this, mRows);
        // A new adapter is created each time rather than notifying the old one, so the list always
        // shows the rebuilt rows.
        mListView.setAdapter(mAdapter);
    }

    // IResponseHandler
    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Any response ends a running swipe refresh, including one this method does not handle.
        mSwipeRefresh.setRefreshing(false);

        boolean handled = false;
        if (mWaitingForEmailResponse) {
            mWaitingForEmailResponse = false;

            AlertDialog ad = new AlertDialog.Builder(this).create();
            // Every status other than Ok gets the failure message.
            if (response.statusCode == ServerResponse.HttpStatusCode.Ok) {
                // Show success message
                ad.setMessage(getResources().getString(R.string.graphEmailOverviewSuccess));
                ad.setTitle(getResources().getString(R.string.graphEmailOverviewSuccessTitle));
            } else {
                // Show error message
                ad.setMessage(getResources().getString(R.string.graphEmailOverviewFail));
                ad.setTitle(getResources().getString(R.string.graphEmailOverviewFailTitle));
            }

            ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (di, i) -> di.dismiss());
            ad.show();

            handled = true;
        } else if (response.responseType == ServerResponse.ServerResponseType.Graph) {
            // Store new data from the server
            mItems = response.items;

            // Reload graph
            reloadGraph();
            handled = true;
        }

        // False means this response was neither the awaited email answer nor a graph and was not
        // handled here.
        return handled;
    }

    /**
     * True before onCreate has found the list or when no swipe refresh is running; during a swipe
     * refresh the spinner already shows progress, so no dialog is requested.
     */
    @Override
    public Boolean showProgressDialog() {
        // No list view yet or not refreshing
        return mListView == null || !mSwipeRefresh.isRefreshing();
    }
}
