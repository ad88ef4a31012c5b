/*
 * Page that fetches its advice from the server and shows it. onRefresh asks the shared client for
 * the range starting at mStartDate, one day or seven days, with the current lamel value.
 * responseReceived keeps the reply, and reloadHtml toggles between the WebView and the no-data
 * text. A refresh runs when the view is built, when the page becomes visible, when setDay runs
 * while visible, and on a swipe-to-refresh gesture.
 */
package nl.almelin.eetmeter.activities;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.NutritionalValuesAdvice;

public class MyNutritionalValuesAdviceInteractivePage extends MyNutritionalValuesAdviceBasePage implements IResponseHandler, SwipeRefreshLayout.OnRefreshListener {

	private NutritionalValuesAdvice mReply;

	/**
	 * Every request goes through the client held by the application object.
	 */
	protected ServiceClient client() {
		return MyApplication.getApplication().getClient();
	}

	/**
	 * Never changed in this class, so showProgressDialog always returns false here.
	 */
	private Boolean mShowProgressDialog = false;

	public static MyNutritionalValuesAdviceInteractivePage newInstance(Date startDate, Boolean selectionIsWeek) {
		MyNutritionalValuesAdviceInteractivePage p = new MyNutritionalValuesAdviceInteractivePage();

		Bundle b = new Bundle();
		b.putSerializable("startDate", startDate);
		b.putBoolean("selectionIsWeek", selectionIsWeek);
		p.setArguments(b);

		return p;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Runs for every view creation, visible or not. The overridden setDay called by
        // super.onViewCreated also requests when the page is visible.
        onRefresh();
	}

	private void reloadHtml() {
		if (mReply != null) {
			mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
			mNoDataTextView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
		}
        else
        {
            mNoDataTextView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads the advice, so a page swiped into view shows fresh data.
        if (isVisibleToUser)
            onRefresh();
    }

    @Override
    public void setDay(Date startDate, Boolean selectionIsWeek) {
        super.setDay(startDate, selectionIsWeek);
        // A page that is not visible keeps the new date but only downloads once it becomes
        // visible.
        if (getUserVisibleHint())
            onRefresh();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
	public void onRefresh() {
        // With the week flag set the end date is start plus 6, for example the 10th to the 16th;
        // otherwise start and end are the same day.
        client().getNutritionalValuesAdvice(mStartDate, DateUtilities.addDays(mStartDate, mSelectionIsWeek?6:0), mWebViewClient.GetLamel(), this);
	}

	@Override
	public Boolean responseReceived(ServerResponse response) {
		boolean responseHandled = false;
		switch (response.responseType) {
		// Only NutritionalValuesAdvice answers are taken; other types leave mReply untouched and
		// return false.
		case NutritionalValuesAdvice:
			mReply = (NutritionalValuesAdvice) response.item;
			reloadHtml();
			responseHandled = true;
			break;
		}
		return responseHandled;
	}

	@Override
	public Boolean showProgressDialog() { return mShowProgressDialog; }
}
