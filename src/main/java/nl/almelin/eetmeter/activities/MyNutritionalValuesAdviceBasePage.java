/*
 * Fragment page that holds a WebView for advice starting at a given date, as a single day or a
 * week. newInstance stores both values in the arguments. onCreate takes them from saved state when
 * there is one, and onViewCreated wires the WebView and hands the restored values, or else the
 * argument values, to setDay. setDay stores the selection and calls loadData, the hook subclasses
 * extend; here it only hides the WebView. The nested web client routes links the same way as the
 * activity version, using the host activity for starting other screens.
 */
package nl.almelin.eetmeter.activities;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Date;

import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;

public class MyNutritionalValuesAdviceBasePage extends Fragment {

	/**
	 * Arguments outlive the fragment being rebuilt by the framework, so the start date and week
	 * flag survive recreation.
	 */
	public static MyNutritionalValuesAdviceBasePage newInstance(Date startDate, Boolean selectionIsWeek) {
		MyNutritionalValuesAdviceBasePage p = new MyNutritionalValuesAdviceBasePage();

		Bundle b = new Bundle();
		b.putSerializable("startDate", startDate);
		b.putBoolean("selectionIsWeek", selectionIsWeek);
		p.setArguments(b);

		return p;
	}

	private View view;
	protected MyWebViewClient mWebViewClient;
	protected WebView mWebView;
	protected TextView mNoDataTextView;
	protected Date mStartDate = null;
	protected Boolean mSelectionIsWeek;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored values win over the arguments, because onViewCreated only reads the arguments
		// while mStartDate is still null.
		if (savedInstanceState != null) {
			mStartDate = (Date) savedInstanceState.getSerializable("startDate");
            mSelectionIsWeek = savedInstanceState.getBoolean("selectionIsWeek");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("startDate",mStartDate);
        outState.putBoolean("selectionIsWeek", mSelectionIsWeek);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When state is restored and this instance already inflated its view, the same view is
		// returned instead of a new one.
		if (savedInstanceState != null && (view != null))
			return view;

		view = inflater.inflate(R.layout.fragment_webview_page, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mNoDataTextView = (TextView) view.findViewById(R.id.nodata_textview);
		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);
		// The page starts with the WebView hidden and the no-data text shown until content
		// arrives.
		mWebView.setVisibility(View.INVISIBLE);
		mNoDataTextView.setVisibility(View.VISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// Do we already have a start date
		if (mStartDate == null) {
			// First creation: the selection comes from the arguments set in newInstance.
			setDay((Date) getArguments().getSerializable("startDate"), getArguments().getBoolean("selectionIsWeek"));
		} else {
			setDay(mStartDate, mSelectionIsWeek);
		}
	}

	public void setDay(Date startDate, Boolean selectionIsWeek) {
		mStartDate = startDate;
        mSelectionIsWeek = selectionIsWeek;
        loadData();
	}

	/**
	 * Hides the WebView until content arrives. If that throws, the error is logged and the host
	 * activity is closed.
	 */
	protected void loadData() {
		try {
			mWebView.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			// Hier kunnen we niets mee
			Log.d("loadData()", e.getMessage() + " - " + e.getStackTrace());
			getActivity().finish();
		}
	}

	public class MyWebViewClient extends WebViewClient {
		private String mLamel = "0";

		public String GetLamel() {
			return mLamel;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("http://") || url.startsWith("https://")) {
				// Weblinks from the advice are opened in the browser
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Uses the fragment's own startActivity, so the browser is started from the host
				// activity.
				startActivity(i);
				return true;
			} else if (url.startsWith("app://lamel=")) {
				// "app://lamel=1" for the lamel value, when you click on the
				// submit of the lamel
				mLamel = url.split("=", -1)[1];
				return true;
			} else if (url.startsWith("faq://")) {
				// Finally, open the existing FAQ page
                String faqGuid = url.substring(6);
				MenuActivity a = (MenuActivity)getActivity();
                a.showActivityForType(MenuItemType.HelpFaq, faqGuid);
				return true;
			}
			// Returning false keeps the URL inside this WebView.
			return false; // open any other web links inside the view
		}
	}

}
