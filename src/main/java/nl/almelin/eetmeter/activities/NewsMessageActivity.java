/*
 * Shows one news message as table rows. reloadData both rebuilds the rows and requests the news
 * whenever none is cached. The response stores the message, moves the saved last-news date forward
 * and calls reloadData again. Because the message is then set, that second call does not request
 * again. A NotFound error becomes a placeholder message holding only a body text, which also stops
 * further requests. A refresh rebuilds from the cache and downloads only while nothing is cached.
 */
package nl.almelin.eetmeter.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.NewsMessage;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;

public class NewsMessageActivity extends MenuActivity implements IResponseHandler {
    private SwipeRefreshLayout mSwipeRefresh;
    private TableRowAdapter mAdapter = null;
    private List<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;
    /**
     * Stays null until a response arrives; while null, every reloadData call sends a new news
     * request.
     */
    private NewsMessage mMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_news);

        this.mListView = (ListView)findViewById(R.id.graph_listview);

        mSwipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        this.reloadData();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // The spinner is stopped at once because the refresh only rebuilds rows, requesting news
        // only when none is cached yet.
        mSwipeRefresh.setRefreshing(false);
        this.reloadData();
    }

    @Override
    protected void onResume() {
        // Set before the base onResume runs, so anything there that reads it sees false.
        mHelpCollapsed = false;
        super.onResume();
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        this.setSelectedMenuItem(MenuItemType.HelpNews);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Nieuwsbericht");
    }

    private void reloadData() {
        // Load the data first, if we haven't got any
        if(this.mMessage == null) {
            this.client().getNews(this);
        }

        this.mRows.clear();
        this.mRows.add(new SpacerTableRow(R.color.White));
        this.mRows.add(new HeaderTableRow(R.string.HeaderNews));
        this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));
        // The title is shown only when present. The NotFound placeholder has none, so it shows
        // only its body text.
        if(this.mMessage != null && this.mMessage.messageTitle != null) {
            LabelTableRow messageTitleRow = new LabelTableRow(mMessage.messageTitle);
            messageTitleRow.bold = true;
            this.mRows.add(messageTitleRow);
        }

        if(this.mMessage != null) {
            this.mRows.add(new LabelTableRow(mMessage.message));

            // An empty or null URL means no link row. The label uses the link text when non-empty
            // and otherwise the URL itself. For example, an empty linkText with a set URL shows
            // the URL.
            if(mMessage.linkUrl != null && mMessage.linkUrl.length() > 0) {
                String linkLabelValue;
                if(mMessage.linkText != null && mMessage.linkText.length() > 0) {
                    linkLabelValue = mMessage.linkText;
                } else {
                    linkLabelValue = mMessage.linkUrl;
                }

                LabelTableRow labelRow = new LabelTableRow(linkLabelValue);
                // Setting linkUrl on the row is what makes the label act as a link.
                labelRow.linkUrl = mMessage.linkUrl;
                this.mRows.add(labelRow);
            }
        } else {
            this.mRows.add(new LabelTableRow(this.getResources().getString(R.string.NewsMessageLoading)));
        }
        this.mRows.add(new SpacerTableRow(R.color.ListCellBackground));

        this.mAdapter = new TableRowAdapter(this, this.mRows);
        this.mListView.setAdapter(this.mAdapter);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        Boolean result = false;

        if(response.responseType == ServerResponse.ServerResponseType.NewsMessage) {
            this.mMessage = (NewsMessage)response.item;
            // Assumes messageDate is non-null. The stored date only ever moves forward, so an
            // older message leaves it unchanged.
            if(this.mMessage.messageDate.after(UserSettings.getLastNewsDate())) {
                UserSettings.setLastNewsDate(this.mMessage.messageDate);
            }
            result = true;
            this.reloadData();
        } else if(response.responseType == ServerResponse.ServerResponseType.Error && response.statusCode == ServerResponse.HttpStatusCode.NotFound) {
            result = true;
            this.mMessage = new NewsMessage();
            this.mMessage.message = this.getResources().getString(R.string.NewsMessageNoNews);
            this.reloadData();
        }

        return result;
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }
}
