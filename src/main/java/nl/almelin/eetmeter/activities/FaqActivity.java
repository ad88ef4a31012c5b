package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Faq;

public class FaqActivity extends MenuActivity implements IResponseHandler{

    public final static String EXTRA_FAQ_KEY = "EXTRA_KEY";

    private WebView mWebView;
    private MyWebViewClient mWebViewClient;
    private Faq mReply;
    /**
     * Stays null when the intent carries no EXTRA_FAQ_KEY; it is then sent to getFaq as null.
     */
    private String mKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKey= getIntent().getStringExtra(EXTRA_FAQ_KEY);
        setContentView(R.layout.activity_faq);
        mWebView = (WebView) findViewById(R.id.faq_webview);
        mWebViewClient = new MyWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume() so that the superclass's resume code sees the new value.
        mHelpCollapsed = false;

        super.onResume();

        mTitleBar.setText(R.string.titleFaq);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        setSelectedMenuItem(MenuItemType.HelpFaq);
        downloadFaq();
    }

    protected void onRefresh(){
        super.onRefresh();
        // Drops the previous reply before the new request is sent.
        mReply = null;
        downloadFaq();
    }

    private void downloadFaq() {
        client().getFaq(mKey, this);

    }

    protected void onStart(){
        super.onStart();
        GoogleTracker.trackScreen(this, "Faq");
    }

    private void reloadHtml() {
        // Nothing is loaded until a Faq response has arrived; the HTML is loaded as UTF-8
        // text/html with no base URL.
        if (mReply != null)
            mWebView.loadDataWithBaseURL(null, mReply.html, "text/html", "UTF-8", null);
    }

    public Boolean responseReceived(ServerResponse response) {
        boolean resultHandled = false;

        switch (response.responseType) {
            case Faq:
                // For this response type, response.item is cast to Faq.
                mReply = (Faq) response.item;
                reloadHtml();
                resultHandled = true;
                break;
        }
        return resultHandled;
    }

    public Boolean showProgressDialog(){
        return true;
    }


    private class MyWebViewClient extends WebViewClient {

        private Activity mActivity;

        public MyWebViewClient(Activity a) {
            mActivity = a;
        }

        // Na het klikken op een link in de 'Veel gestelde vragen'
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. http and https links
            // open through an ACTION_VIEW intent instead, and any other URL returns false so the
            // WebView loads it.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            } else if (url.startsWith("app://faq=")) {
                // app:// links worden afgevangen en niet geladen
                return true;
            } else
                return false;
        }
    }
}
