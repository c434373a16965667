/*
 * Stand-in for PayUmoney's payment screen: a note in the app's given style. It takes no payment:
 * its result carries a TransactionResponse with PayUmoneyFlowManager.transactionStatus, FAILED
 * unless a test set it.
 */
package com.payumoney.sdkui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONObject;

import java.util.Map;

public class PayUmoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra("style", 0));
        super.onCreate(savedInstanceState);
        TextView note = new TextView(this);
        note.setText("Stand-in PayUmoney: no payment is taken here. Go back to the shop.");
        setContentView(note);
        Map<?, ?> params = (Map<?, ?>) getIntent().getSerializableExtra("params");
        TransactionResponse.TransactionStatus status = PayUmoneyFlowManager.transactionStatus;
        String payuResponse = new JSONObject(params).toString();
        Intent result = new Intent();
        result.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(status, payuResponse, status + " " + params.get("txnid")));
        setResult(RESULT_OK, result);
    }
}
