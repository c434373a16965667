/*
 * Stand-in for Cashfree's SDK: the checkout web view. a is the script put before each checkAction
 * call, d the Referer for links; both stay empty until a checkout page names them.
 */
package com.cashfree.pg.ui.web_checkout;

import android.content.Context;
import android.webkit.WebView;

public class CFWebView extends WebView {
    public String a = "";
    public String d = "";

    public CFWebView(Context context) {
        super(context);
    }
}
