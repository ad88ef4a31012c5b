/*
 * Extends the base page so that it fetches and renders the week's overview from the shared client.
 * A request goes out when the view is created, when the page becomes visible, and when the week
 * changes while it is visible; it also serves as the swipe-to-refresh listener. The reply is
 * stored and rendered by reloadHtml, which switches between the WebView and the no-data label.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceOverview;

public class MyNewBalanceOverviewInteractivePage extends MyNewBalanceOverviewBasePage implements IResponseHandler, SwipeRefreshLayout.OnRefreshListener {

    private MyNewBalanceOverview mReply;
    private Boolean mShowProgressDialog = false;

    // you can make a "newInstance" for every fragment you need
    public static MyNewBalanceOverviewInteractivePage newInstance(Integer day) {
        MyNewBalanceOverviewInteractivePage fragment = new MyNewBalanceOverviewInteractivePage();
        Bundle args = new Bundle();
        args.putSerializable("week", day);
        fragment.setArguments(args);
        return fragment;
    }

    protected ServiceClient client () {
        return MyApplication.getApplication().getClient ();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetches regardless of visibility; because super.onViewCreated already called setWeek, a
        // visible page also requested once there.
        onRefresh();
    }

    private void reloadHtml () {
        if (mReply != null) {
            mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
            mNoDataTextView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }
        else {
            mNoDataTextView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            onRefresh();
    }

    @Override
    public void setWeek (Integer week) {
        super.setWeek(week);
        if (getUserVisibleHint())
            onRefresh();
    }

    @Override
    protected void loadData () {
        super.loadData();
    }

    @Override
    public void onRefresh() {
        // No progress dialog is shown for this request, since showProgressDialog returns false.
        client().getMyNewBalanceOverview(mWeek, false, null, this);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        Boolean handled = false;
        // Any other response type stays unhandled and false is returned.
        switch (response.responseType) {
            case MyNewBalanceOverview:
                mReply = (MyNewBalanceOverview)response.item;
                reloadHtml ();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public Boolean showProgressDialog () {
        return mShowProgressDialog;
    }
}
