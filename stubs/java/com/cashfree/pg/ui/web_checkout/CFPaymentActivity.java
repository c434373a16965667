/*
 * Stand-in for Cashfree's checkout screen: a CFWebView run by the app's CashfreeWebViewClient,
 * showing a note instead of a checkout page. It takes no payment: its result for MainActivity
 * carries the order and CFPaymentService.txStatus, unpaid unless a test set it.
 */
package com.cashfree.pg.ui.web_checkout;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.CFPaymentService;
import com.cashfree.pg.framework.cf_web_view.CFResponseReceiver;

import a.a.a.b.c.CashfreeWebViewClient;

public class CFPaymentActivity extends AppCompatActivity implements CFResponseReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CFWebView webView = new CFWebView(this);
        webView.setWebViewClient(new CashfreeWebViewClient(webView, this));
        setContentView(webView);
        webView.loadData("Stand-in checkout: no payment is taken here. Go back to the shop.", "text/html", "UTF-8");
        Intent result = new Intent();
        result.putExtra("orderId", getIntent().getStringExtra("orderId"));
        result.putExtra("orderAmount", getIntent().getStringExtra("orderAmount"));
        result.putExtra("txStatus", CFPaymentService.txStatus);
        setResult(RESULT_OK, result);
    }

    public void hideActionUI() {
        getSupportActionBar().hide();
    }
}
