/*
 * Steers navigation inside the payment web view. On each history update it hides the activity's
 * action UI and, from API 19 on, runs script in the page. Outside the two listed hosts, it appends
 * a checkAction call carrying the escaped URL to the text in webView.a, but only when that text is
 * non-empty. On the payments host, it sets an app version instead. Every link navigation is
 * cancelled and loaded again by hand with a Referer header. The receiver must be a
 * CFPaymentActivity, because each history update casts it to one.
 */
package a.a.a.b.c;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cashfree.pg.framework.cf_web_view.CFResponseReceiver;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFWebView;

import java.util.HashMap;

public class CashfreeWebViewClient extends WebViewClient {

    public final CFWebView webView;
    public final CFResponseReceiver receiver;

    @Override
    public void doUpdateVisitedHistory(WebView webview, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webview, url, isReload);

        // hide toolbar
        ((CFPaymentActivity) receiver).hideActionUI();

        // Below API 19 the method returns here after hiding the UI, so evaluateJavascript is never
        // reached on those versions.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT)
            return;

        if ((!url.startsWith("https://www.cashfree.com/") && !url.startsWith("https://payments.cashfree.com/")) && !this.webView.a.isEmpty()) {
            // For a page at x the script is the text of webView.a, a space, then checkAction('x');
            // the quoting below keeps a quote inside the URL from ending the literal early.
            this.webView.evaluateJavascript(this.webView.a + " checkAction(" + toJsStringLiteral(url) + ");", null);
        }

        if ((url.startsWith("https://payments.cashfree.com/"))) {
            this.webView.evaluateJavascript(" setAPPVersion('1.7.6');", null);
        }
    }

    /**
     * Wraps value in single quotes so it can sit in script as a string literal. For example, it's
     * becomes 'it\'s' and a double quote gets a backslash in front of it.
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                // Control characters below code 32, the angle brackets and the two Unicode line
                // and paragraph separators become a backslash, a u and four lowercase hex digits;
                // a tab (code 9) ends as 0009.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public CashfreeWebViewClient(CFWebView webView, CFResponseReceiver receiver) {
        this.webView = webView;
        this.receiver = receiver;
    }


    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView mwebview, String url) {

        HashMap<String, String> extraHeaders = new HashMap<>();
        // The Referer is the text of d when it is non-empty, and a fixed site root otherwise.
        extraHeaders.put("Referer", this.webView.d.isEmpty() ? "https://www.cashfree.com/" : this.webView.d );

        // always load over https
        url = url.startsWith("http://") ? url.replace("http://", "https://") : url;
        this.webView.loadUrl(url, extraHeaders);


        // The URL was already loaded by hand with the extra headers, so the WebView must not load
        // it itself.
        return true;
    }
}
