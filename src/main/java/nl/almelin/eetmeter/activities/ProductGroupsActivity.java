/*
 * Lists the product groups fetched from the server. Tapping a group opens MyProductActivity for
 * it. Groups are requested on every resume and on each swipe refresh. Each ProductGroupList
 * response replaces the cached list and rebuilds the rows: a white spacer and then one text row
 * per group, so list positions are one higher than group indexes. A RESULT_OK from the product
 * screen is forwarded to this screen's caller and this screen closes.
 */
package nl.almelin.eetmeter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.ProductGroup;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryTextRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.views.TitleBarView;

public class ProductGroupsActivity extends MenuActivity implements IResponseHandler {
    private SwipeRefreshLayout mSwipeRefresh;
    private final int REQUEST_CODE_MY_PRODUCT = 1;
    private TableRowAdapter mAdapter = null;
    private ArrayList<BaseTableRow> mRows = new ArrayList<>();
    private ListView mListView = null;
    /**
     * Stays null until the first ProductGroupList response.
     */
    private ArrayList<ProductGroup> mProductGroups = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_productgroups);

        TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.INVISIBLE);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        this.mListView = (ListView) this.findViewById(R.id.productgroups_listview);
        this.mListView.setOnItemClickListener(mListViewItemClicked);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        this.client().getProductGroups(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (dataStore() == null) {
            // finish() does not end this method, so the request below is still sent.
            this.finish();
        }

        this.client().getProductGroups(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Mijn gerechten");
    }

    private AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Because of the leading spacer row, we need to decrement the position by 1.
            int adaptorPos = pos - 1;

            try {
                // A tap before any list has loaded makes size() throw, and the catch below handles
                // it.
                if (adaptorPos >= 0 && adaptorPos < mProductGroups.size()) {
                    ProductGroup productGroup = mProductGroups.get(adaptorPos);
                    Intent intent = new Intent(ProductGroupsActivity.this, MyProductActivity.class);
                    intent.putExtra("productGroupId", productGroup.productGroupID);
                    startActivityForResult(intent, REQUEST_CODE_MY_PRODUCT);
                }
            } catch(Exception e) {
                // The screen closes only when the data store is gone; otherwise a failed tap is
                // ignored.
                if(dataStore() == null) {
                    ProductGroupsActivity.this.finish();
                }
            }
        }
    };

    private void loadProductGroups() {
        try {
            // A new row list is built each time, and with no groups only the spacer row shows.
            this.mRows = new ArrayList<>();
            this.mRows.add(new SpacerTableRow(R.color.White));

            if (this.mProductGroups != null) {
                for (ProductGroup productGroup : this.mProductGroups) {
                    this.mRows.add(new MyDiaryTextRow(productGroup.name));
                }
            }

            this.mAdapter = new TableRowAdapter(this, this.mRows);
            this.mListView.setAdapter((this.mAdapter));
        } catch(Exception e) {
            // Any failure while building the rows is logged and closes the screen.
            Log.d("ProductGroupsActivity - loadProductGroups()", e.getMessage() + " - " + e.getStackTrace());
            this.finish();
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        Boolean result = false;
        // Stops the spinner for every response type, including ones that are not handled.
        mSwipeRefresh.setRefreshing(false);
        switch (response.responseType) {
            case ProductGroupList:
                result = true;
                // Unchecked cast that assumes the response items are ProductGroup objects.
                this.mProductGroups = (ArrayList<ProductGroup>) response.items;
                this.loadProductGroups();
                break;
            default:
                break;
        }
        return result;
    }
}
