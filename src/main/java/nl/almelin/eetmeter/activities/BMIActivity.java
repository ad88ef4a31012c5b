/*
 * Shows the BMI screen: the latest result and graphs as HTML, MyNewBalance actions, and a history
 * list of measurements. refresh() starts a chain of requests. The status response asks for the
 * measurements, the measurements response asks for the overview, and the overview response fills
 * the two HTML strings. Each step calls reloadBMI, which rebuilds mRows and a new adapter from
 * scratch. Tapping a measurement opens it for editing and a long press deletes it. Each WebView
 * row reports its content height through a JavaScript interface so it can be resized.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.TableRowAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.BmiWaistOverview;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceStatus;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.BmiMeasurementHeaderRow;
import nl.almelin.eetmeter.listrows.BmiMeasurementRow;
import nl.almelin.eetmeter.listrows.ButtonTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.IWebViewTableRowHandler;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.WebViewTableRow;

public class BMIActivity extends MenuActivity implements IResponseHandler, IWebViewTableRowHandler {

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    /**
     * Shared request code for every MeasurementActivity launch: row taps, the right title button
     * and the enter-weight button.
     */
    private final int REQUEST_CODE_MEASUREMENT = 0;

    private MyNewBalanceStatus mMyNewBalanceStatus;

    /**
     * Rows are handed to the adapter as they are, so list positions index straight into this list
     * in both click listeners.
     */
    private ArrayList<BaseTableRow> mRows = new ArrayList<>();
    private TableRowAdapter mAdapter;

    /**
     * HTML for the latest result and the graphs, from the overview response; null until it
     * arrives, and the rows are left out until then.
     */
    private String _html;
    private String _htmlGraph;
    /**
     * References to the current WebView rows, which WebViewCreated uses to tell which row made a
     * WebView.
     */
    private WebViewTableRow _htmlRow;
    private WebViewTableRow _htmlGraphRow;
    private WebViewCallbackInterface _htmlInterface;
    private WebViewCallbackInterface _htmlGraphInterface;

    /**
     * Local copy of the history. A BmiMeasurements response replaces it completely, while
     * single-measurement responses and deletions change it in place.
     */
    private ArrayList<BmiMeasurement> bmiMeasurements = new ArrayList<BmiMeasurement>();
    /**
     * Only measurement rows react; headers, spacers, buttons and WebView rows are ignored.
     */
    private final AdapterView.OnItemClickListener mListViewItemClicked = (adapterView, view, position, l) -> {
        if (mRows.get(position) instanceof BmiMeasurementRow) {
            startActivityForResult(MeasurementActivity.getIntent(this, ((BmiMeasurementRow) mRows.get(position)).getBmiMeasurement()), REQUEST_CODE_MEASUREMENT);
        }
    };

    private final AdapterView.OnItemLongClickListener mListViewItemClickedLong = (adapterView, view, position, l) -> {
        // Deletion is offered only while more than one measurement exists, so the last one cannot
        // be removed here. Returning false leaves the long press unconsumed.
        if (mRows.get(position) instanceof BmiMeasurementRow && bmiMeasurements.size() > 1) {
            BmiMeasurementRow row = (BmiMeasurementRow) mRows.get(position);
            AlertDialog alertDialog = new AlertDialog.Builder(BMIActivity.this).create();
            alertDialog.setMessage(String.format(getString(R.string.deleteConfirmation), row.getDateString()));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                BmiMeasurement bmiMeasurement = row.getBmiMeasurement();
                // The delete request is sent, and the row is removed locally and the list redrawn
                // without waiting. The server's confirmation then triggers a full refresh.
                client().deleteBmiMeasurement(bmiMeasurement.getMeasurementID(), BMIActivity.this);
                bmiMeasurements.remove(bmiMeasurement);
                reloadBMI();
                dialog.dismiss();
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            alertDialog.setCancelable(true);
            alertDialog.show();
            return true;
        }

        return false;
    };

    public BMIActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bmi);

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

        mListView = findViewById(R.id.bmi_listview);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(mListViewItemClickedLong);
        mListView.setOnItemClickListener(mListViewItemClicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the measurement screen asks to open a help topic
        if (requestCode == REQUEST_CODE_MEASUREMENT && resultCode == 101010) {
            // The measurement screen passes the help topic in the "KEY" extra.
            String key = data.getStringExtra("KEY");
            showActivityForType(MenuItemType.HelpFaq, key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume marks this menu item and reruns the whole request chain.
        setSelectedMenuItem(MenuItemType.MyBmiMeter);
        refresh();
    }

    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();
        startActivityForResult(new Intent(this, MeasurementActivity.class), REQUEST_CODE_MEASUREMENT);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        refresh();
    }

    /**
     * First link of the chain; the later requests are issued from responseReceived.
     */
    private void refresh() {
        client().getMyNewBalanceStatus(this);
    }

    /**
     * Row order: spacer, last-result header and HTML, MyNewBalance actions, spacer, graph header
     * and HTML, spacer, history header, column header, one row per measurement, spacer. New
     * WebViewTableRow objects are created on every call, which replaces _htmlRow and
     * _htmlGraphRow.
     */
    private void reloadBMI() {

        mRows.clear();

        mRows.add(new SpacerTableRow(R.color.Transparant));

        mRows.add(new HeaderTableRow(R.string.HeaderBmiLastResult));
        if (_html != null) {
            _htmlRow = new WebViewTableRow(_html, this);
            mRows.add(_htmlRow);
        }

        // The MyNewBalance section appears only when a status has arrived and useMyNewBalance is
        // set.
        if (mMyNewBalanceStatus != null && mMyNewBalanceStatus.useMyNewBalance) {
            if (mMyNewBalanceStatus.currentWeekHasMeasurement) {
                mRows.add(new ButtonTableRow(getString(R.string.myNewBalance_OpenMyNewBalance), view -> {
                    showActivityForType(MenuItemType.MyNewBalance);
                }));
                // The int date is converted by DateUtilities.fromIntDate and formatted as "d
                // MMMM", a day number followed by the full month name in the default locale.
                String teText = String.format(
                        getString(R.string.myNewBalance_EnterNextWeight),
                        new SimpleDateFormat("d MMMM")
                                .format(DateUtilities.fromIntDate(mMyNewBalanceStatus.nextMeasurementDate)));
                mRows.add(new LabelTableRow(teText, 16.0f));
            } else {
                mRows.add(new ButtonTableRow(getString(R.string.myNewBalance_EnterWeight), view -> {
                    // The status is checked again at click time. If it has a current-week
                    // measurement date, the measurement screen opens on that date; otherwise it
                    // opens with the default intent.
                    startActivityForResult(mMyNewBalanceStatus != null && mMyNewBalanceStatus.currentWeekMeasurementDate != null
                            ? MeasurementActivity.getIntent(this, DateUtilities.fromIntDate(mMyNewBalanceStatus.currentWeekMeasurementDate))
                            : MeasurementActivity.getIntent(this),
                            REQUEST_CODE_MEASUREMENT);
                }));
            }
        }
        mRows.add(new SpacerTableRow(R.color.Transparant));
        mRows.add(new HeaderTableRow(R.string.HeaderBmiGraphs));
        if (_htmlGraph != null) {
            _htmlGraphRow = new WebViewTableRow(_htmlGraph, this);
            mRows.add(_htmlGraphRow);
        }

        mRows.add(new SpacerTableRow(R.color.Transparant));
        mRows.add(new HeaderTableRow(R.string.HeaderHistory));
        // The waist column is shown only for ages above 18, so at exactly 18 it is hidden. The
        // same flag goes to the header and to every row, keeping the columns aligned.
        boolean showWaistCircumference = dataStore().userInfo().getAge() > 18;

        BmiMeasurementHeaderRow headerRow = new BmiMeasurementHeaderRow();
        headerRow.setShowWaistCircumference(showWaistCircumference);
        mRows.add(headerRow);
        for (BmiMeasurement bmiMeasurement : bmiMeasurements) {
            BmiMeasurementRow bmiMeasurementRow = new BmiMeasurementRow(bmiMeasurement, showWaistCircumference);
            mRows.add(bmiMeasurementRow);
        }

        mRows.add(new SpacerTableRow(R.color.Transparant));
        mAdapter = new TableRowAdapter(this, mRows);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "BMI");
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {

        // Any response stops the swipe spinner, including ones handled by the default branch.
        mSwipeRefresh.setRefreshing(false);

        switch (response.responseType) {
            case MyNewBalanceStatus:
                mMyNewBalanceStatus = (MyNewBalanceStatus) response.item;
                // Second link of the chain: the status is stored, then the measurements are
                // fetched.
                client().getBmiMeasurements(this);
                return true;
            case BmiMeasurement:
                // A single saved measurement is merged by id: a match is replaced in place, and an
                // unknown id is appended.
                BmiMeasurement newBmiMeasurement = (BmiMeasurement) response.item;

                boolean shouldAddNewMeasurement = true;
                // The loop does not stop at a match, so every entry with that id is replaced.
                for (BmiMeasurement measurement : bmiMeasurements) {
                    if (measurement.getMeasurementID().equals(newBmiMeasurement.getMeasurementID())) {
                        int index = bmiMeasurements.indexOf(measurement);
                        // replace in place; set() keeps the running iteration valid
                        bmiMeasurements.set(index, newBmiMeasurement);

                        shouldAddNewMeasurement = false;
                    }
                }

                // A new measurement is added at the end and keeps that position until the next
                // full load replaces the list.
                if (shouldAddNewMeasurement) {
                    bmiMeasurements.add(newBmiMeasurement);
                }

                reloadBMI();
                // The overview is fetched again after every change to the measurements.
                client().getBmiOverview(this);
                return true;

            case BmiMeasurements:
                // A full list from the server replaces the local history completely.
                bmiMeasurements.clear();
                for (BmiMeasurement measurement : (List<BmiMeasurement>) response.items) {
                    bmiMeasurements.add(measurement);
                }
                reloadBMI();
                client().getBmiOverview(this);
                return true;

            case BmiOverview:
                // Both HTML parts come from the same overview object.
                _html = ((BmiWaistOverview) response.item).html;
                _htmlGraph = ((BmiWaistOverview) response.item).graphHtml;
                reloadBMI();
                return true;
            case BmiMeasurementDeleteConfirmation:
                // After a delete is confirmed, the whole chain reloads the server's state.
                refresh();
                return true;
            default:
                return false;
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    @Override
    public void WebViewCreated(WebViewTableRow sender, WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);

        WebViewCallbackInterface _interface = new WebViewCallbackInterface(sender, webview);
        if (sender == _htmlRow) {
            _htmlInterface = _interface;
        } else {
            _htmlGraphInterface = _interface;
        }
        webview.addJavascriptInterface(_interface, "interface");
    }

    /**
     * Resizes its WebView to the content height that the page reports through sizeChanged.
     */
    private class WebViewCallbackInterface {
        private WebViewTableRow _row;
        private WebView _view;

        public WebViewCallbackInterface(WebViewTableRow row, WebView webview) {
            _row = row;
            _view = webview;

            ViewGroup.LayoutParams params = webview.getLayoutParams();
            // The WebView starts 10 pixels tall and grows only when the page reports its height.
            params.height = 10;
            _view.setLayoutParams(params);
            _view.forceLayout();
        }

        /**
         * The annotation lets page scripts call this method. Those calls arrive off the main
         * thread, so the layout change is posted to the main looper.
         */
        @JavascriptInterface
        public void sizeChanged(final int height) {
            new Handler(Looper.getMainLooper()).post(() -> {
                final DisplayMetrics metrics = _view.getContext().getResources().getDisplayMetrics();

                ViewGroup.LayoutParams params = _view.getLayoutParams();
                // The reported height is scaled by screen density, so a height of 300 at density
                // 2.0 becomes 600 pixels.
                params.height = (int) (height * metrics.density);

                _view.setLayoutParams(params);
                _view.forceLayout();
            });
        }
    }
}
