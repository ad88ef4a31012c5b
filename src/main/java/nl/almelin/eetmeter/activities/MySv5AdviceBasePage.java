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

public class MySv5AdviceBasePage extends Fragment {

    protected WebView mWebView;
    protected TextView mNoDataTextView;
    protected MyWebViewClient mWebViewClient;
    protected Date mDay = null;
    private View view;

    /**
     * The day is stored in the arguments bundle under "date", where onViewCreated reads it when no
     * day was restored.
     */
    static public MySv5AdviceBasePage newInstance(Date date) {
        MySv5AdviceBasePage f = new MySv5AdviceBasePage();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored day takes precedence over the argument in onViewCreated.
        if (savedInstanceState != null)
            mDay = (Date) savedInstanceState.getSerializable("date");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("date", mDay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field and reused only when there is saved state and a
        // view already exists.
        if(savedInstanceState == null || view == null) {
            view = inflater.inflate(R.layout.fragment_webview_page, container, false);
        }
        return  view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mNoDataTextView = (TextView)view.findViewById(R.id.nodata_textview);
        mWebView = (WebView)view.findViewById(R.id.webview);
        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setVisibility(View.INVISIBLE);
        mNoDataTextView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // On first creation the argument date is used; otherwise the restored or kept mDay is
        // applied again through setDay.
        if (mDay == null) {
            setDay((Date)getArguments().getSerializable("date"));
        }
        else {
            setDay(mDay);
        }
    }

    public void setDay(Date day)
    {
        mDay = day;
        loadData();
    }

    //<editor-fold desc="Load data">

    protected void loadData()
    {
        // A failure is logged and the host activity is finished.
        try {
            mWebView.setVisibility(View.INVISIBLE);
        }
        catch(Exception ex) {
            Log.d("loadData()", ex.getMessage() + " - " + ex.getStackTrace());
            getActivity().finish();
        }
    }

    //</editor-fold>

    //<editor-fold desc="MyWebViewClient">

    public class MyWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same link rules as the activity's client: the app and faq schemes are handled here
            // and http or https opens externally. A faq link requires the host activity to be a
            // MenuActivity because of the cast.
            if(!url.startsWith("http://") && !url.startsWith("https://") ) {
                if (url.startsWith("app://lamel=")) {
                    // Set lamel
                    mLamel = url.split("=", -1)[1];
                    return true;
                }
                else if (url.startsWith("faq://")) {
                    String faqPath = url.substring(6);
                    MenuActivity menuActivity = (MenuActivity)getActivity();
                    menuActivity.showActivityForType(MenuItemType.HelpFaq, faqPath);
                    return true;
                }
                return false; // Let the WebView load the url
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        private String mLamel = "0";

        public String GetLamel() {
            return mLamel;
        }
    }

    //</editor-fold>

}
