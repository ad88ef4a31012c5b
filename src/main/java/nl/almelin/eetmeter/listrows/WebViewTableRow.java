/*
 * Shows HTML in a WebView list item and keeps that single view across createView calls instead of
 * inflating a new one each time. HTML is reloaded only while a change is pending, so unchanged
 * content is not reloaded.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import nl.almelin.eetmeter.R;

public class WebViewTableRow extends BaseTableRow {

    private WebView _webView;
    private IWebViewTableRowHandler _webViewTableRowHandler;
    private boolean valueChanged;
    View view;
    public String value;

    public WebViewTableRow(String value) {
        this.value = value;
    }

    public WebViewTableRow(String value, IWebViewTableRowHandler webViewTableRowHandler) {
        this.value = value;
        _webViewTableRowHandler = webViewTableRowHandler;
    }

    public void setValue(String value) {
        // A null value is ignored, and a value that differs only in letter case, such as
        // "<p>Hi</p>" to "<P>HI</P>", is not treated as a change and will not reload.
        if (value != null && !value.equalsIgnoreCase(this.value)) {
            this.value = value;
            valueChanged = true;
        }
    }


    public View createView(Activity activity) {
        if (this.view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.listitem_webview, null);
            // Forces the first load, since setValue may never have been called.
            this.valueChanged = true;

            this._webView = view.findViewById(R.id.listitem_webview_webview);
            if (this._webViewTableRowHandler != null) {
                // The handler gets the WebView once, right after inflation, before any HTML is
                // loaded into it.
                this._webViewTableRowHandler.WebViewCreated(this, this._webView);
            }
        }

        if (this.valueChanged) {
            this.valueChanged = false;
            this._webView.loadDataWithBaseURL(null, this.value, "text/html", "UTF-8", null);
            ViewGroup.LayoutParams layoutParams = this._webView.getLayoutParams();
            // The height is set back to WRAP_CONTENT after each load so the row sizes to the newly
            // loaded content.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            this._webView.setLayoutParams(layoutParams);
            this._webView.forceLayout();
        }

        return this.view;
    }
}
