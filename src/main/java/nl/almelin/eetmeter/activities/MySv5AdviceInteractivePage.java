/*
 * Fetches the advice for the fragment's day from the server and shows it in the base page's
 * WebView. onRefresh requests advice for mDay with the current lamel, and responseReceived stores
 * the reply and switches between the WebView and the no-data text. A request is made when the view
 * is created, when the page becomes visible, and when setDay runs on a visible page.
 */
package nl.almelin.eetmeter.activities;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.Sv5Advice;

public class MySv5AdviceInteractivePage extends MySv5AdviceBasePage implements IResponseHandler, SwipeRefreshLayout.OnRefreshListener {

    private Sv5Advice mReply;
    /**
     * Never set to true in this class, so showProgressDialog always returns false.
     */
    private Boolean mShowProgressDialog = false; // Whether the progress spinner is shown
    /**
     * The service client is taken from the application object.
     */
    protected ServiceClient client() { return MyApplication.getApplication().getClient(); }

    static public MySv5AdviceInteractivePage newInstance(Date date) {
        MySv5AdviceInteractivePage f = new MySv5AdviceInteractivePage();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base onViewCreated has already called setDay, which refreshes when the page is
        // visible, so a visible page requests twice here.
        onRefresh();
    }

    private void reloadHtml() {

        if (mReply != null) {
            mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
            mNoDataTextView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }
        else {
            mWebView.setVisibility(View.INVISIBLE);
            mNoDataTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes each time the page is shown to the user.
        if (isVisibleToUser)
            onRefresh();
    }

    @Override
    public void setDay(Date date)
    {
        super.setDay(date);

        // Only the visible page fetches when its day changes; the others fetch when they become
        // visible.
        if (getUserVisibleHint())
            onRefresh();
    }

    @Override
    protected void loadData()
    {
        // Only delegates to the base, which hides the WebView until a response arrives.
        super.loadData();
    }

    //<editor-fold desc="onRefresh">

    @Override
    public void onRefresh() {
        // This depends on onViewCreated having set mDay and mWebViewClient.
        client().getSv5Advice(mDay, mWebViewClient.GetLamel(), this);
    }

    //</editor-fold>

    //<editor-fold desc="IResponseHandler">

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // An SV5Advice response renders the reply; a NotFound error shows the no-data text. Any
        // other error returns false and leaves the view unchanged.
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
        return mShowProgressDialog;
    }

    //</editor-fold>
}
