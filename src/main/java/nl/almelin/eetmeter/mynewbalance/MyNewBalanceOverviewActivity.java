package nl.almelin.eetmeter.mynewbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.ListSelectorActivity;
import nl.almelin.eetmeter.activities.MeasurementActivity;
import nl.almelin.eetmeter.activities.MenuActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceOverview;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeek;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeekNote;
import nl.almelin.eetmeter.views.ListSelectorItem;

public class MyNewBalanceOverviewActivity extends MenuActivity implements IResponseHandler {
    /**
     * Request codes tell onActivityResult which child screen returned; SMALL_STEPS_INFO has no
     * case there, so returning from the info screen triggers nothing.
     */
    private static final int REQUEST_CODE_CALENDAR = 1;
    private static final int REQUEST_CODE_GOAL = 2;
    private static final int REQUEST_CODE_NOTE = 3;
    private static final int REQUEST_CODE_BMI = 4;
    private static final int REQUEST_CODE_SMALL_STEPS = 5;
    private static final int REQUEST_CODE_SMALL_STEPS_INFO = 6;

    /**
     * Null means not downloaded yet, which onStart and downloadAdvice use as the signal to fetch
     * the list.
     */
    private ArrayList<MyNewBalanceWeek> mWeeks;
    /**
     * Latest overview received; null makes reloadHtml show the no-data label.
     */
    private MyNewBalanceOverview mReply;

    /**
     * Set just before an email request so that the untyped NotSet response can be recognised as
     * the email confirmation.
     */
    private Boolean mRequestingEmail = false;
    /**
     * Current week number, null until setWeek first accepts a value; the next and previous
     * listeners ignore clicks while it is null.
     */
    private Integer mWeek = null;

    private Button mCalendarButton = null;
    private ImageButton mNextButton = null;
    private ImageButton mPreviousButton = null;
    private TextView mNoData;

    private WebView mWebView;

    @Override
    protected ServiceClient client() {
        return MyApplication.getApplication().getClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sv5advice);

        mWebView = (WebView) findViewById(R.id.sv5advice_webview);
        mCalendarButton = (Button)findViewById(R.id.sv5advice_calendarbutton);
        ImageButton previousButton = (ImageButton)findViewById(R.id.previous_day_button);
        mNextButton = (ImageButton)findViewById(R.id.next_day_button);
        mPreviousButton = (ImageButton)findViewById(R.id.previous_day_button);
        mNoData = (TextView)findViewById(R.id.sv5advice_nodata);

        mCalendarButton.setOnClickListener(mCalendarClicked);
        previousButton.setOnClickListener(mPreviousDayClicked);
        mNextButton.setOnClickListener(mNextDayClicked);

        MyWebViewClient client = new MyWebViewClient(this);
        mWebView.setWebViewClient(client);
        mWebView.getSettings().setJavaScriptEnabled (true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar picker returns the chosen startOfWeek as text under "key"; a cancelled
        // picker (null data) or an unparsable value throws, is swallowed, and the week stays
        // unchanged.
        switch (requestCode) {
            case REQUEST_CODE_CALENDAR:
                try {
                    int week = Integer.parseInt(data.getStringExtra("key"));
                    setWeek (week);
                }
                catch (Exception e) {
                }
                break;
            case REQUEST_CODE_BMI:
            case REQUEST_CODE_NOTE:
            case REQUEST_CODE_GOAL:
                if (resultCode == RESULT_OK)
                    downloadAdvice();
                // falls through: the advice is reloaded in any case
            case REQUEST_CODE_SMALL_STEPS:
                // Reached for small-steps results and by fall-through from the three cases above,
                // so each of these returns reloads the overview whatever the result code.
                downloadAdvice();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen (this, "MijnNieuweBalansOverzicht");

        // The week list is fetched once per instance; later starts reuse it, and only onRefresh
        // fetches it again.
        if (mWeeks == null)
            downloadWeeks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleBar.setText(R.string.myNewBalance_Title);
        mTitleBar.setRightButtonVisibility(Button.INVISIBLE);
        // The menu is built on the first resume; later resumes only mark the item as selected.
        if (getMenuItemOfType(MenuItemType.MyNewBalance) == null)
            createMenu (MenuItemType.MyNewBalance);
        else
            setSelectedMenuItem(MenuItemType.MyNewBalance);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // mWeek is kept, so once the weeks response arrives downloadAdvice requests the same week
        // again.
        mReply = null;
        downloadWeeks();
    }

    /**
     * Works in stages that re-enter this method: without weeks it fetches them and the response
     * calls back here; without a week it chooses one through setWeek, which calls back here. Only
     * with both does it request the overview. Example: first start, mWeeks null, so the weeks are
     * fetched; the response sets mWeeks, mWeek is still null, so setWeek gets the week containing
     * today and this method then requests that week.
     */
    private void downloadAdvice () {
        if (mWeeks == null) {
            downloadWeeks();
            return;
        }

        if (mWeek == null) {
            // With an empty list setWeek(0) is accepted, because setWeek allows 0 to n and n is 0.
            if (mWeeks!= null && mWeeks.size() > 0)
                setWeek (MyNewBalanceHelper.getMyNewBalanceWeek(DateUtilities.day(), mWeeks).startOfWeek);
            else
                setWeek(0);
            return;
        }
        client().getMyNewBalanceOverview(mWeek, false, null, this);
    }

    private void downloadWeeks () {
        client().getMyNewBalanceWeeks (this);
    }

    private void handleClick (String url) {
        String data = url.substring(6);
        String[] parts = data.split("\\/");

        switch (parts[0]) {
            case "mail":
                try {
                    // The flag is set before the request so that the NotSet reply opens the
                    // success dialog.
                    mRequestingEmail = true;
                    int week = Integer.parseInt(parts[1]);
                    client().emailMyNewBalanceOverview(week, this);
                }
                catch (Exception e)
                {
                }
                break;
            case "off":
                try {
                    // Only the switched-off flag is sent; the configuration reply reloads the
                    // overview in responseReceived.
                    MyNewBalanceConfiguration configuration = new MyNewBalanceConfiguration();
                    configuration.useMyNewBalance = false;
                    client().saveMyNewBalanceConfiguration(configuration, this);
                }
                catch (Exception e)
                {
                }
                break;
            case "goal":
                // The goal screen gets true only when the second segment is exactly "complete".
                startActivityForResult(MyNewBalanceGoalActivity.getIntent(this, "complete".equals(parts[1])), REQUEST_CODE_GOAL);
                break;
            case "note":
                // The note reply opens the note editor in responseReceived, and that editor's
                // result comes back as REQUEST_CODE_NOTE.
                client().getMyNewBalanceNote(Integer.parseInt(parts[1]), this);
                break;
            case "tip":
                switch (parts[1]) {
                    case "new":
                        // Setting the current week again reruns downloadAdvice, which fetches the
                        // overview anew.
                        setWeek(mWeek);
                        break;
                    case "hide":
                        // Only the hide time is recorded on the shared client; the page is not
                        // reloaded here.
                        client().myNewBalanceTipHiddenOn = new Date();
                        break;
                }
                break;
            case "bmi":
                try {
                    String dateString = parts[1];
                    // A segment that is not in yyyy-MM-dd form throws ParseException, which is
                    // swallowed, so nothing opens.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
                    startActivityForResult(MeasurementActivity.getIntent(this, date), REQUEST_CODE_BMI);
                }
                catch (Exception e)
                {
                }
                break;
            case "nutrients":
                showActivityForType(MenuItemType.NutrientsDayOrWeekAdvice);
                break;
            case "sv5":
                showActivityForType(MenuItemType.Sv5DayAdvice);
                break;
            case "share":
                share();
                break;
            case "step":
                startActivityForResult(MyNewBalanceSmallStepActivity.getIntent(this, parts[1]), REQUEST_CODE_SMALL_STEPS);
                break;
            case "steps":
                // A bare "steps" or any sub-command other than hide or info opens the settings
                // screen; all these screens return as REQUEST_CODE_SMALL_STEPS except the info
                // screen.
                if (parts.length == 1)
                    startActivityForResult(MyNewBalanceSmallStepsSettingsActivity.getIntent(this), REQUEST_CODE_SMALL_STEPS);
                else
                    switch (parts[1]) {
                        case "hide":
                            client().myNewBalanceSmallStepsHiddenOn = new Date();
                            break;
                        case "info":
                            startActivityForResult(MyNewBalanceSmallStepsInfoActivity.getIntent(this), REQUEST_CODE_SMALL_STEPS_INFO);
                            break;
                        default:
                            startActivityForResult(MyNewBalanceSmallStepsSettingsActivity.getIntent(this), REQUEST_CODE_SMALL_STEPS);
                            break;
                    }
            break;
            case "info":
                if ("hide".equals(parts[1]))
                    client().myNewBalanceInfoHiddenOn = new Date();
                break;
        }
    }

    private void share () {
    }

    /**
     * Builds one picker item per week, keyed by startOfWeek as text and labelled "Week n (long
     * date)" from its measurementDate; with no weeks loaded the picker opens empty. The chosen key
     * returns in onActivityResult.
     */
    private final View.OnClickListener mCalendarClicked = v -> {
        // Show week picker
        ArrayList<ListSelectorItem> items = new ArrayList<>();
        if (mWeeks != null) {
            for (MyNewBalanceWeek week : mWeeks) {
                Date date = DateUtilities.fromIntDate(week.measurementDate);
                String dateString = DateFormat.getDateInstance(DateFormat.LONG).format(date);
                ListSelectorItem item = new ListSelectorItem(String.format("%d", week.startOfWeek), String.format("Week %d (%s)", week.startOfWeek, dateString));
                items.add(item);
            }
        }
        startActivityForResult(ListSelectorActivity.getIntent(this, getString(R.string.myNewBalance_WeekNavigationTitle), items), REQUEST_CODE_CALENDAR);
    };

    /**
     * Ignores clicks before any week is set, since mWeek is still null then.
     */
    private final View.OnClickListener mNextDayClicked = v -> {
        if (mWeek == null)
            return;
        setWeek (mWeek + 1);
    };

    private final View.OnClickListener mPreviousDayClicked = v -> {
        if (mWeek == null)
            return;
        setWeek (mWeek - 1);
    };

    /**
     * Accepts only 0 to n, where n is the list size; other values return without touching the UI.
     * It then updates the label, enables next only below the last week's startOfWeek and previous
     * only above 1, and loads that week. Example: with ten weeks ending at startOfWeek 10,
     * setWeek(10) disables next and enables previous, while setWeek(11) is ignored.
     */
    private void setWeek (int week) {
        int firstWeek = 1;
        int lastWeek = 0;
        int n = mWeeks == null ? 0 : mWeeks.size();
        if (week < 0 || week > n)
            return;

        mWeek = week;
        mCalendarButton.setText(String.format ("Week %s", week));

        if (mWeeks != null && mWeeks.size() > 0)
            lastWeek = mWeeks.get(mWeeks.size() - 1).startOfWeek;
        // With no weeks lastWeek stays 0, so next is disabled for every accepted week.
        mNextButton.setEnabled(lastWeek > week);
        mPreviousButton.setEnabled(week > firstWeek);

        downloadAdvice();
    }

    /**
     * Only the no-data label is toggled; when mReply is null the WebView keeps whatever page it
     * last showed.
     */
    private void reloadHtml () {
        if (mReply != null) {
            mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
            mNoData.setVisibility(View.INVISIBLE);
        }
        else
            mNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // The configuration reply from the "off" command and the weeks reply both lead back into
        // downloadAdvice.
        switch (response.responseType) {
            case MyNewBalanceConfiguration:
                downloadAdvice();
                return true;
            case MyNewBalanceWeeks:
                mWeeks = response.items;
                downloadAdvice();
                return true;
            case MyNewBalanceOverview:
                mReply = (MyNewBalanceOverview)response.item;
                reloadHtml();
                return true;
            case MyNewBalanceWeekNote:
                startActivityForResult(MyNewBalanceWeekNoteActivity.getIntent(this, (MyNewBalanceWeekNote)response.item), REQUEST_CODE_NOTE);
                return true;
            case NotSet:
                // NotSet counts as email success only after an email request; otherwise it is left
                // unhandled.
                if (mRequestingEmail) {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage (getString (R.string.graphEmailOverviewSuccess));
                    dialog.setTitle (getString (R.string.graphEmailOverviewSuccessTitle));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (a,b) -> dialog.dismiss());
                    dialog.show();
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public Boolean showProgressDialog () {
        return true;
    }

    private class MyWebViewClient extends WebViewClient {

        private Activity mActivity;
        private String mLamel = "0";

        public MyWebViewClient (Activity activity) {
            mActivity = activity;
        }

        public String GetLamel () {
            return mLamel;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith ("http://") || url.startsWith ("https://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith ("mnb://")) {
                handleClick (url);
                return true;
            } else if (url.startsWith ("faq://")) {
                showActivityForType(MenuItemType.HelpFaq, url.substring (6));
                return true;
            }
            else return false;
        }
    }
}
