/*
 * Stand-in for Cashfree's payment SDK, which no registry serves. Payments are not rebuilt:
 * doPayment opens the stand-in checkout screen, CFPaymentActivity, which takes no payment and
 * answers txStatus, unpaid unless a test's own call sets another answer.
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Intent;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

import java.util.Map;

public class CFPaymentService {
    public static final int REQ_CODE = 9919;

    /** What the checkout screen answers; only tests set another. */
    public static String txStatus = "CANCELLED";

    private static CFPaymentService instance;

    public static CFPaymentService getCFPaymentServiceInstance() {
        if (instance == null) {
            instance = new CFPaymentService();
        }
        return instance;
    }

    /** The stand-in's one screen keeps the device's orientation. */
    public void setOrientation(int orientation) {
    }

    /**
     * Ignores both colours and hideOrderId, with which the real SDK styles its checkout.
     */
    public void doPayment(Activity context, Map<String, String> params, String token, String stage,
                          String color1, String color2, boolean hideOrderId) {
        Intent intent = new Intent(context, CFPaymentActivity.class);
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        intent.putExtra("token", token);
        intent.putExtra("stage", stage);
        context.startActivityForResult(intent, REQ_CODE);
    }
}
