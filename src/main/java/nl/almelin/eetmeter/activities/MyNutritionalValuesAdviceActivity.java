/*
 * Shows server-made nutritional advice HTML in a WebView for one day or a seven-day week. onStart
 * picks today through setDate the first time. setDate works out the range, labels the calendar
 * button and starts a download. The answer comes back in responseReceived, is kept in mReply and
 * is drawn by reloadHtml. The calendar picker, via onActivityResult, and the previous and next
 * buttons all go back through setDate. MyWebViewClient sorts out links clicked in the HTML and
 * keeps the lamel value that is sent with every download.
 */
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
import nl.almelin.eetmeter.dataobjects.NutritionalValuesAdvice;

public class MyNutritionalValuesAdviceActivity extends MenuActivity implements IResponseHandler {
	private WebView mWebView;
	private MyWebViewClient mWebViewClient; 
	private TextView mNoData;
	/**
	 * Ties the picker started in mCalendarClicked to the branch in onActivityResult that reads its
	 * result.
	 */
	private final int REQUEST_CODE_CALENDAR = 1;
    private Date mStartDate = null, mEndDate = null;
    private Button mCalendarButton = null;
	private ImageButton mPreviousDayButton = null, mNextDayButton = null;
	/**
	 * Last advice received; while null, reloadHtml shows the no-data text instead of HTML.
	 */
	private NutritionalValuesAdvice mReply;
	/**
	 * Filled by setDate, which onStart calls when no start date exists yet, so it holds a value
	 * before any button can be clicked.
	 */
	private Boolean mSelectionIsWeek;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sv5advice);
		
		mWebView = (WebView) findViewById(R.id.sv5advice_webview);
		mCalendarButton = (Button) findViewById(R.id.sv5advice_calendarbutton);
		mPreviousDayButton = (ImageButton) findViewById(R.id.previous_day_button);
		mNextDayButton = (ImageButton) findViewById(R.id.next_day_button);
		mNoData = (TextView) findViewById(R.id.sv5advice_nodata);
		
		mCalendarButton.setOnClickListener(mCalendarClicked);
		mPreviousDayButton.setOnClickListener(mPreviousDayClicked);
		mNextDayButton.setOnClickListener(mNextDayClicked);
		
		mWebViewClient = new MyWebViewClient(this);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	protected void onResume() {
		mNutrientsCollapsed = false;

		super.onResume();

		mTitleBar.setText(R.string.titleMyNutritionalValuesAdvice);
		mTitleBar.setRightButtonVisibility(View.INVISIBLE);

		// Zet geselecteerde menu
		setSelectedMenuItem(MenuItemType.NutrientsDayOrWeekAdvice);
		
		// Only redraws the cached reply or the no-data text; a new download starts from setDate or
		// onRefresh.
		reloadHtml();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == REQUEST_CODE_CALENDAR) {
				// If the result has no "date" extra, the current day's time is used, so a missing
				// extra falls back to today.
				Date selectedDate = DateUtilities.day(data.getLongExtra("date", DateUtilities.day().getTime()));
				mSelectionIsWeek = data.getBooleanExtra("weekSelected", false);
				// setDate also starts the download, so the new selection is fetched right away.
				setDate(DateUtilities.day(selectedDate), mSelectionIsWeek);
			}
		} catch (Exception e) {
			// Do nothing
		}

	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();	
		// Dropping the cached reply means a later reloadHtml shows the no-data text until the new
		// answer arrives.
		mReply = null;
		downloadAdvice();
	}

	private void downloadAdvice() {
		// For a single day mEndDate equals mStartDate. The lamel value last reported by the page
		// is sent along with the dates.
		client().getNutritionalValuesAdvice(mStartDate, mEndDate, mWebViewClient.GetLamel(), this);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();

		// Track pageview
		GoogleTracker.trackScreen(this, "AdviesVoedingswaarden");

		// Only the first start picks today; when the activity comes back, the chosen date stays as
		// it was.
		if (mStartDate == null) 
			// Default to Today
			setDate(DateUtilities.day(), false);
	}

	/**
	 * Central entry point for every date change: it sets the range, the button label and the state
	 * of the next button, then downloads. The next button is enabled only when the passed date
	 * lies before today.
	 */
	private void setDate(Date date, Boolean weekSelected) {
		mStartDate = DateUtilities.day(date);
		// A week covers seven days including the start, so 6 is added; a start on the 29th of a
		// 31-day month ends on the 4th of the next month.
		mEndDate = weekSelected ? DateUtilities.addDays(mStartDate, 6) : mStartDate;
		mSelectionIsWeek = weekSelected;

		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

		// Datum (week) voor op knop
		if (weekSelected) {
			
			int startYear = nl.predes.utilities.DateUtilities.year(mStartDate);
			int endYear = nl.predes.utilities.DateUtilities.year(mEndDate);
			int startMonth = nl.predes.utilities.DateUtilities.month(mStartDate);
			int endMonth = nl.predes.utilities.DateUtilities.month(mEndDate);
			
			// Label example: different years give "dd-MM-yyyy - dd-MM-yyyy". Different months in
			// one year give "d MMM - d MMM yyyy". The same month gives "d - d MMM yyyy", with
			// month and year printed only once.
			if (startYear != endYear) {
				mCalendarButton.setText(String.format("%s - %s", 
						df.format(mStartDate), 
						df.format(mEndDate)));
			}
			
			else if (startMonth != endMonth) {
				SimpleDateFormat dfStart = new SimpleDateFormat("d MMM");
				SimpleDateFormat dfEnd = new SimpleDateFormat("d MMM yyyy");
				mCalendarButton.setText(String.format("%s - %s",
						dfStart.format(mStartDate),
						dfEnd.format(mEndDate)));
			} else { // same year & month
				SimpleDateFormat dfStart = new SimpleDateFormat("d");
				SimpleDateFormat dfEnd = new SimpleDateFormat("d MMM yyyy");
				mCalendarButton.setText(String.format("%s - %s",
						dfStart.format(mStartDate),
						dfEnd.format(mEndDate)));
			}
		} else {
			mCalendarButton.setText(df.format(mStartDate));
		}

		// Vorige, volgende dag (week) knoppen
		mNextDayButton.setEnabled(DateUtilities.toIntDate(date) < DateUtilities.toIntDate(DateUtilities.day()));

		downloadAdvice();
	}

	private View.OnClickListener mCalendarClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Start selectdate activity
			Intent intent = new Intent();
			intent.setClass(MyNutritionalValuesAdviceActivity.this, SelectDateActivity.class);
			// Hands the current start and week mode to the picker so it opens on the current
			// selection; maxDaysInFuture 0 is passed along.
			intent.putExtra("date", mStartDate.getTime());
			intent.putExtra("showWeekNumbers", true);
			intent.putExtra("maxDaysInFuture", 0);
			intent.putExtra("weekSelected", mSelectionIsWeek);
			startActivityForResult(intent, REQUEST_CODE_CALENDAR);
		}
	};

	private View.OnClickListener mNextDayClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// In week mode the step is 7 days, so the next range starts the day after the current
			// week ends.
			Integer daysToAdd = mSelectionIsWeek ? 7 : 1;
			setDate(DateUtilities.addDays(mStartDate, daysToAdd), mSelectionIsWeek);
		}
	};

	private View.OnClickListener mPreviousDayClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Integer daysToAdd = mSelectionIsWeek ? -7 : -1;
			setDate(DateUtilities.addDays(mStartDate, daysToAdd), mSelectionIsWeek);
		}
	};
	
	private void reloadHtml() {
		if (mReply != null)
		{
			// With a null base URL the HTML is loaded with no base address for relative links.
			mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
			mNoData.setVisibility(View.INVISIBLE);
		} else {
			mNoData.setVisibility(View.VISIBLE);		
		}
	}
	
	
	@Override
	public Boolean responseReceived(ServerResponse response) {
		boolean responseHandled = false;
		// Only NutritionalValuesAdvice answers are taken; any other type returns false.
		switch (response.responseType) {
			case NutritionalValuesAdvice:
				mReply = (NutritionalValuesAdvice) response.item;
				reloadHtml();
				responseHandled = true;
				break;
		}
		return responseHandled;
	}
	
	@Override
	public Boolean showProgressDialog() { return true; }

	/**
	 * Sends web links to an outside app, keeps lamel values and opens FAQ entries; any other URL
	 * stays in the WebView.
	 */
	private class MyWebViewClient extends WebViewClient {
		private Activity mActivity;
		private String mLamel = "0";
		
		public MyWebViewClient(Activity activity) {
			super();
			mActivity = activity;
		}
		
		public String GetLamel() { return mLamel; }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
		    // ACTION_VIEW hands the http or https address to whatever app handles it, and
		    // returning true stops the WebView from loading it.
		    if (url.startsWith("http://") || url.startsWith("https://")) {
		    	// Weblinks from the advice are opened in the browser
		        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        startActivity(i);
		        return true;
		    } 
		    else if (url.startsWith("app://lamel=")) {
		    	// "app://lamel=1" for the lamel value, when you click on the submit of the lamel
	        	mLamel = url.split("=", -1)[1];
	        	return true;
		    } 
		    else if (url.startsWith("faq://")) {
	        	// Finally, open the existing FAQ page
	            String faqGuid = url.substring(6); 
	            showActivityForType(MenuItemType.HelpFaq, faqGuid);
				return true;
		    }
		    // Returning false lets the WebView load the URL itself.
		    return false;  // open any other web links inside the view
		}
	}	
}
