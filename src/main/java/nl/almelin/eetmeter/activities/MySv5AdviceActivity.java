package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Sv5Advice;

public class MySv5AdviceActivity extends MenuActivity implements IResponseHandler {

    /**
     * Request code for the SelectDateActivity result handled in onActivityResult.
     */
    private final int REQUEST_CODE_CALENDAR = 1;

    private WebView mWebView;
    private TextView mNoDataTextView;
    private MyWebViewClient mWebViewClient;
    private Date mDate = null;
    private Button mCalendarButton = null;
    private ImageButton mPreviousDayButton = null;
    private ImageButton mNextDayButton = null;
    /**
     * A null value means no advice is held, and reloadHtml then shows the no-data text.
     */
    private Sv5Advice mReply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sv5advice);

        mWebView = findViewById(R.id.sv5advice_webview);
        mCalendarButton = findViewById(R.id.sv5advice_calendarbutton);
        mPreviousDayButton = findViewById(R.id.previous_day_button);
        mNextDayButton = findViewById(R.id.next_day_button);
        mNoDataTextView = findViewById(R.id.sv5advice_nodata);

        mCalendarButton.setOnClickListener(mCalendarClicked);
        mPreviousDayButton.setOnClickListener(mPreviousDayClicked);
        mNextDayButton.setOnClickListener(mNextDayClicked);

        mWebViewClient = new MyWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);
        // JavaScript is turned on for the advice pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        // Show opened items
        mSv5Collapsed = false;
        super.onResume();

        mTitleBar.setText(R.string.titleSv5Advice);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        setSelectedMenuItem(MenuItemType.Sv5DayAdvice);

        // Renders whatever reply is held. On the first resume mReply is still null, so the no-data
        // text shows until a response arrives.
        reloadHtml();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. If the date screen returns no Intent, the call on null data
        // throws and the catch keeps the current date. A missing "date" extra falls back to
        // DateUtilities.day().
        if (requestCode == REQUEST_CODE_CALENDAR) {
            try {
                Date date = DateUtilities.day(data.getLongExtra("date", DateUtilities.day().getTime()));
                setDate(date);
            } catch (Exception ex) {
                // No date returned, keep the current one
            }
        }
    }


    @Override
    protected void onRefresh() {
        super.onRefresh();
        // The held reply is dropped before the download, so a later onResume won't show stale
        // advice. The WebView keeps its page until the response arrives.
        mReply = null;
        downloadAdvice();
    }

    private void downloadAdvice()
    {
        // The response arrives through responseReceived.
        client().getSv5Advice(mDate, mWebViewClient.GetLamel(), this);
    }

    //<editor-fold desc="Event handlers">

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "AdviesSchijfVan5");

        // Only the first start sets a date; later starts keep the chosen day. setDate also starts
        // the download.
        if (mDate == null) {
            setDate(DateUtilities.day());
        }
    }

    private View.OnClickListener mCalendarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(MySv5AdviceActivity.this, SelectDateActivity.class);
            // mDate is set by the time this runs, because onStart sets it before the screen is
            // shown.
            intent.putExtra("date", mDate.getTime());
            startActivityForResult(intent, REQUEST_CODE_CALENDAR);
        }
    };

    private View.OnClickListener mNextDayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each step sets a new date, which triggers a new download.
            setDate(DateUtilities.addDays(mDate, +1));
        }
    };

    private View.OnClickListener mPreviousDayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setDate(DateUtilities.addDays(mDate, -1));
        }
    };


    //</editor-fold>

    //<editor-fold desc="Helper functions">

    private void setDate(Date date) {
        mDate = DateUtilities.day(date);

        // The label shows a two-digit day and month and a four-digit year, separated by dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        mCalendarButton.setText(dateFormat.format(mDate));

        downloadAdvice();
    }

    private void reloadHtml() {
        if (mReply != null) {
            // The HTML is loaded with a null base URL.
            mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
            mNoDataTextView.setVisibility(View.INVISIBLE);
        }
        else {
            mNoDataTextView.setVisibility(View.VISIBLE);
            // The blank page clears advice shown for an earlier date.
            mWebView.loadUrl("about:blank");
        }
    }

    //</editor-fold>

    //<editor-fold desc="MyWebViewClient">

    private class MyWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links that are not http or https are handled inside the app. http and https links
            // open in an outside viewer through ACTION_VIEW.
            if(!url.startsWith("http://") && !url.startsWith("https://") ) {
                if (url.startsWith("app://lamel=")) {
                    // Set lamel
                    mLamel = url.split("=", -1)[1];
                    return true;
                }
                else if (url.startsWith("faq://")) {
                    String faqPath = url.substring(6);
                    showActivityForType(MenuItemType.HelpFaq, faqPath);
                    return true;
                }
                return false; // Let the WebView load the url
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        /**
         * Starts at "0" until the page sets it, and goes with every advice request.
         */
        private String mLamel = "0";

        public MyWebViewClient(Activity activity) {
            mActivity = activity;
        }

        private Activity mActivity = null;

        public String GetLamel() {
            return mLamel;
        }
    }

    //</editor-fold>

    //<editor-fold desc="IResponseHandler">

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Only a NotFound error is handled; other errors return false.
        Boolean handled = false;
        // Get the type of response
        switch(response.responseType) {
            case SV5Advice:
                mReply = (Sv5Advice)response.item;
                reloadHtml();
                handled = true;
                break;
            case Error:
                // No advice available for this date
                if(response.statusCode == ServerResponse.HttpStatusCode.NotFound) {
                    mReply = null;
                    reloadHtml();
                    handled = true;
                }
                break;
        }
        return handled;
    }

    @Override
    public Boolean showProgressDialog() {
        // A progress dialog is requested for advice downloads.
        return true;
    }

    //</editor-fold>

}
