/*
 * Drives the WebViewClient of Cashfree's checkout screen under Robolectric, with no network. A
 * visited-history call is expected to hide the action bar and to evaluate script only on some
 * pages. A tapped link is expected to be taken over, moved to https and reloaded with a Referer
 * header.
 */
package a.a.a.b.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashfreeWebViewClientTest {

    @Test
    public void checkoutPagesAreScriptedAndLinksGoOverHttpsWithAReferer() {
        CFPaymentActivity checkout = Robolectric.buildActivity(CFPaymentActivity.class).setup().get();
        // The checkout's WebView is found as the first child of the content frame, so this test
        // holds only while CFPaymentActivity makes the WebView its top view.
        CFWebView web = (CFWebView) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.doUpdateVisitedHistory(web, "https://bank.example/otp", false);
        assertFalse(checkout.getSupportActionBar().isShowing());
        // Nothing has been evaluated yet for the first page visited.
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
        web.a = "window.cf;";
        client.doUpdateVisitedHistory(web, "https://bank.example/a'b\"<c>", false);
        assertEquals("window.cf; checkAction('https://bank.example/a\\'b\\\"\\u003cc\\u003e');", shadowOf(web).getLastEvaluatedJavascript());
        client.doUpdateVisitedHistory(web, "https://payments.cashfree.com/order", false);
        // On a cashfree.com page the expected script is only the version call, with its leading
        // space and without the text stored just before.
        assertEquals(" setAPPVersion('1.7.6');", shadowOf(web).getLastEvaluatedJavascript());

        // A true result means the client loads the page itself, and the http address comes back as
        // the same address over https.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://bank.example/pay"));
        assertEquals("https://bank.example/pay", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.cashfree.com/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        web.d = "https://shop.example/";
        client.shouldOverrideUrlLoading(web, "https://bank.example/otp");
        assertEquals("https://shop.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }
}
