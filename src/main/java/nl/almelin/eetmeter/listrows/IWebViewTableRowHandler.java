/*
 * Callback interface that is handed a WebViewTableRow and a WebView.
 */
package nl.almelin.eetmeter.listrows;

import android.webkit.WebView;

public interface IWebViewTableRowHandler {
    public void WebViewCreated(WebViewTableRow webViewTableRow, WebView webView);
}
