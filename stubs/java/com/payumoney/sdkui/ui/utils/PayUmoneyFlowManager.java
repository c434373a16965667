/*
 * Stand-in for PayUmoney's SDK, which no registry serves. Payments are not rebuilt: the flow opens
 * the stand-in payment screen, which takes no payment and answers transactionStatus, FAILED unless
 * a test's own call sets another answer.
 */
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity;

public class PayUmoneyFlowManager {
    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    /** What the payment screen answers; only tests set another. */
    public static TransactionResponse.TransactionStatus transactionStatus = TransactionResponse.TransactionStatus.FAILED;

    /**
     * Ignores overrideResultScreen; in PayUmoney, true skips its own result screen.
     */
    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, Activity activity,
                                          int style, boolean overrideResultScreen) {
        Intent intent = new Intent(activity, PayUmoneyActivity.class);
        intent.putExtra("params", paymentParam.getParams());
        intent.putExtra("style", style);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
