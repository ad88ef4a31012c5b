/*
 * Shows one week's overview page in a WebView inside a fragment, taking the week from the "week"
 * argument or from saved state. onViewCreated wires the views, hides the WebView behind the
 * no-data label, and calls setWeek, which stores the week and calls loadData. Here loadData only
 * hides the WebView, and subclasses override setWeek and loadData to fetch content. Link taps are
 * routed by MyWebViewClient.
 */
package nl.almelin.eetmeter.mynewbalance;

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

import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MenuActivity;

public class MyNewBalanceOverviewBasePage extends Fragment {

    protected WebView mWebView;
    protected MyWebViewClient mWebViewClient;
    protected TextView mNoDataTextView;
    protected Integer mWeek = null;

    // you can make a "newInstance" for every fragment you need
    public static MyNewBalanceOverviewBasePage newInstance(Integer week) {
        MyNewBalanceOverviewBasePage fragment = new MyNewBalanceOverviewBasePage();
        Bundle args = new Bundle();
        args.putSerializable("week", week);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored week takes precedence over the creation argument in onViewCreated.
        if (savedInstanceState != null)
            mWeek = (Integer)savedInstanceState.getSerializable("week");
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("week", mWeek);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is reused only when saved state exists and this instance already
        // inflated one; otherwise a fresh layout is inflated.
        if (savedInstanceState == null || view == null) {
            view = inflater.inflate(R.layout.fragment_webview_page, container, false);
        }
        return view;
    }

    private View view = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mNoDataTextView = (TextView) view.findViewById(R.id.nodata_textview);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient (mWebViewClient);

        mWebView.setVisibility(View.INVISIBLE);
        mNoDataTextView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled (true);
        // A non-null mWeek can only come from saved state here, so it wins over the argument.
        if (mWeek== null)
            setWeek ((Integer)getArguments().getSerializable("week"));
        else
            setWeek (mWeek);
    }

    public void setWeek (Integer week) {
        mWeek = week;
        loadData();
    }

    /**
     * If hiding the WebView throws, for instance when no view exists yet, the error is logged and
     * the host activity is closed.
     */
    protected void loadData() {
        try {
            mWebView.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            Log.d("loadData()", e.getMessage() + " - " + e.getStackTrace());
            getActivity().finish();
        }
    }

    public class MyWebViewClient extends WebViewClient {

        private String mLamel = "0";

        public String GetLamel () {
            return mLamel;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith ("http://") || url.startsWith ("https://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (url.startsWith("app://lamel=")) {
                mLamel = url.split("=", -1)[1];
                return true;
            }

            if (url.startsWith ("faq://")) {
                ((MenuActivity)getActivity()).showActivityForType(MenuItemType.HelpFaq, url.substring (6));
                return true;
            }
            return false;
        }
    }
}
