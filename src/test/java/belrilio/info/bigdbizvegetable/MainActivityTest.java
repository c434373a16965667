/*
 * Exercises MainActivity through its WebViewClient, as a phone tap would. Each test hands a link
 * to shouldOverrideUrlLoading, runs the main looper until something is started or toasted, and
 * then checks the started intent. Payment tests feed the payment screen's answer back through
 * onActivityResult or Razorpay's callbacks. They expect the order's success page on a paid answer,
 * and otherwise a failure toast and the shop's home page. Every test starts from a freshly booted
 * stub server that serves the open-shop settings.
 */
package belrilio.info.bigdbizvegetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cashfree.pg.CFPaymentService;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity main;
    WebView web;
    /**
     * The page expected after any successful payment of order T9, which is the order id that every
     * test link carries.
     */
    String paid;

    @Before
    public void open() throws Exception {
        // boot must run before the activity is built, because it points Constant.IP at the local
        // server that MainActivity loads from.
        StartApp.boot(new File("stubs/shop-open.json"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webView);
        paid = Constant.IP + "PaySuccess/bigdbizveg/T9";
    }

    @After
    public void unpaid() {
        // The payment statuses are static fields, so a success set in one test would make the next
        // test's payment succeed. They are put back to unpaid after each test.
        PayUmoneyFlowManager.transactionStatus = TransactionResponse.TransactionStatus.FAILED;
        CFPaymentService.txStatus = "CANCELLED";
    }

    static String encrypt(String text, String passphrase) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A fixed IV makes the output the same on every run. decrypt reads whatever 16 bytes come
        // first, so it accepts this IV like any other.
        byte[] iv = new byte[16];
        iv[3] = 7;
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
        // The layout matches what EncryptionUtils.decrypt reads: the 16 IV bytes, then the
        // ciphertext, all in one Base64 string.
        byte[] all = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(sealed, 0, all, 16, sealed.length);
        // Base64.DEFAULT ends its output with a line break, which trim removes.
        return Base64.encodeToString(all, Base64.DEFAULT).trim();
    }

    static String link(String kind, String key) {
        // The fields are, in order: payment kind, order id T9, amount 150.00, the kind's key, then
        // customer name, email and phone. The tests below expect the phone number to reach each
        // payment screen.
        return kind + "|T9|150.00|" + key + "|Asha|asha@mail.example|9876543210";
    }

    /** Taps link and returns what it started, with the request code it was started for. */
    ShadowActivity.IntentForResult tap(String link) throws Exception {
        // Toasts from earlier steps are cleared so that the wait below ends only on what this tap
        // causes.
        ShadowToast.reset();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // Some links reach the network first, as Cashfree's token request does. The looper is
        // therefore run until an activity is started or a toast appears, for about ten seconds at
        // most.
        StartApp.runUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null);
        // Plain launches such as dial or chooser intents are returned here too, which is how the
        // non-payment tests read what a tap opened.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Hands a payment screen's answer back to MainActivity as Android would. */
    void answer(ShadowActivity.IntentForResult started, Intent result) {
        ShadowToast.reset();
        // The page is blanked first so that any URL read after the result is one the result
        // loaded, not one left over from before.
        web.loadUrl("about:blank");
        // The request code of the original start is sent back with RESULT_OK, as Android returns
        // it to the caller.
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void shopPageLoadsFromTheSplashOrANotification() throws Exception {
        // The splash screen's outgoing intent is reused, so MainActivity starts with whatever
        // extras the splash put on it.
        Intent opened = shadowOf(SplashScreenTest.launch()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        web = main.findViewById(R.id.webView);
        assertEquals(Constant.IP + "bigdbizveg", shadowOf(web).getLastLoadedUrl());
        // The user agent keeps the WebView's own string and adds the app's suffix after a single
        // space.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" " + main.getString(R.string.user_agent_suffix)));
        web.loadUrl("about:blank");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public getter for its listener, so the test reads it from
        // the private mListener field and calls it as a pull-to-refresh would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(Constant.IP + "bigdbizveg", shadowOf(web).getLastLoadedUrl());
        // Back goes back in the WebView history while there is any, and closes the activity only
        // when there is none.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A Details extra replaces the home path: its value is appended to Constant.IP, which here
        // gives ProductDetail/7.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(opened).putExtra("Details", "ProductDetail/7")).setup().get();
        assertEquals(Constant.IP + "ProductDetail/7", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void mailtoOpensAChooserOrSaysThereIsNoMailApp() throws Exception {
        Intent chooser = tap("mailto:orders@shop.example").intent;
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:orders@shop.example"), email.getData());
        // With activity checks on, Robolectric refuses intents that nothing resolves, as on a
        // phone with no mail app. The link is then left to the WebView and a toast explains why.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:orders@shop.example"));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappLinkOpensWhatsappOnlyWhenInstalled() throws Exception {
        String link = "whatsapp://send?phone=911234567890";
        // Before the package is installed, the link is left to the WebView and
        // shouldOverrideUrlLoading returns false.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp is enough for the same link to be opened as an
        // ACTION_VIEW intent.
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        Intent view = tap(link).intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
    }

    @Test
    public void productIsSharedToWhatsappOrItsStorePageOpens() throws Exception {
        // A link of the form whatsapp|id shares the product page Constant.IP plus
        // ProductDetail/id, sent to the com.whatsapp package.
        Intent share = tap("whatsapp|42").intent;
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Hey check out this Product: " + Constant.IP + "ProductDetail/42", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only a browser resolves the Play Store page. Once activity checks are on, the share
        // intent fails and the store page opens instead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(store.getData(), tap("whatsapp|42").intent.getData());
    }

    @Test
    public void telOpensTheDialer() throws Exception {
        Intent dial = tap("tel:+911234567890").intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+911234567890"), dial.getData());
    }

    @Test
    public void socialLinksOpenOutsideTheShop() throws Exception {
        Intent view = tap("https://www.instagram.com/shop").intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.instagram.com/shop"), view.getData());
    }

    /** A text toast as a phone gives it to an app that targets SDK 29: with its view. */
    @Implements(Toast.class)
    public static class ShadowViewToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // ShadowToast.makeText still records the text, so getTextOfLatestToast keeps working.
            // The added layout only gives the toast a view that holds one empty TextView.
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            view.addView(new TextView(context));
            toast.setView(view);
            return toast;
        }
    }

    @Test
    @Config(shadows = ShadowViewToast.class)
    public void upiAppsArePaidThroughAndAnswerBack() throws Exception {
        // A Gpay link is sent to that package as a UPI URI: pa is the link's fourth field, tr the
        // order id and am the amount.
        ShadowActivity.IntentForResult gpay = tap("Gpay|T9|150.00|shop@upi");
        assertEquals("com.google.android.apps.nbu.paisa.user", gpay.intent.getPackage());
        Uri upi = gpay.intent.getData();
        assertEquals("shop@upi", upi.getQueryParameter("pa"));
        assertEquals("T9", upi.getQueryParameter("tr"));
        assertEquals("150.00", upi.getQueryParameter("am"));
        // Each app's success word is matched in its own case: SUCCESS for Gpay here, and Success
        // for Phonepe below.
        answer(gpay, new Intent().putExtra("Status", "SUCCESS"));
        assertEquals(paid, shadowOf(web).getLastLoadedUrl());

        ShadowActivity.IntentForResult phonepe = tap("Phonepe|T9|150.00|shop@upi");
        assertEquals("com.phonepe.app", phonepe.intent.getPackage());
        answer(phonepe, new Intent().putExtra("Status", "Success"));
        assertEquals(paid, shadowOf(web).getLastLoadedUrl());
        answer(phonepe, new Intent().putExtra("Status", "Failed"));
        // A failed UPI answer, whether Failed or FAILURE, toasts Payment Failed and sends the
        // WebView back to the shop's home page.
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.IP + "bigdbizveg", shadowOf(web).getLastLoadedUrl());
        answer(gpay, new Intent().putExtra("Status", "FAILURE"));
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.IP + "bigdbizveg", shadowOf(web).getLastLoadedUrl());

        // With activity checks on, nothing resolves the Gpay intent, so a toast reports the app
        // missing. Its text is asserted exactly as the app builds it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StartApp.tap(main, "Gpay|T9|150.00|shop@upi");
        assertEquals("Gpayis not Installed on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payuPaysWithTheHashAndAnswersBack() throws Exception {
        String link = link("Payu", "M123_KEY_SALT");
        // With the status at FAILED, the whole flow through the PayU screen ends in a Payment
        // Failed toast.
        assertTrue(StartApp.tap(main, link).contains("toast: Payment Failed"));
        ShadowActivity.IntentForResult payu = tap(link);
        HashMap<?, ?> params = (HashMap<?, ?>) payu.intent.getSerializableExtra("params");
        assertEquals("M123", params.get("merchantId"));
        // The key field M123_KEY_SALT splits at its underscores into merchant id, key and salt.
        assertEquals("KEY", params.get("key"));
        assertEquals("9876543210", params.get("phone"));
        // The hash input follows PayU's pipe layout: key, order id, amount, product info
        // bigdbizveg, name, email, ten empty fields, then the salt.
        assertEquals(MainActivity.hashCall("SHA-512", "KEY|T9|150.00|bigdbizveg|Asha|asha@mail.example|||||||||||SALT"), params.get("hash"));
        PayUmoneyFlowManager.transactionStatus = TransactionResponse.TransactionStatus.SUCCESSFUL;
        assertTrue(StartApp.tap(main, link).contains("WebView URL: " + paid));
        PayUmoneyFlowManager.transactionStatus = TransactionResponse.TransactionStatus.CANCELLED;
        assertTrue(StartApp.tap(main, link).contains("toast: Payment Cancelled"));
    }

    @Test
    public void payuHashIsTheHexSha512() {
        // This is the well-known SHA-512 digest of abc, so hashCall must return lowercase hex with
        // no separators.
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                MainActivity.hashCall("SHA-512", "abc"));
    }

    @Test
    public void cashfreeTakesATokenAndAnswersBack() throws Exception {
        // The test relies on MainActivity decrypting the key field with this same passphrase.
        String link = link("Cashfree", encrypt("APP1_SECRET1_TEST", "YOUR_DECRYPTION_KEY"));
        String tapped = StartApp.tap(main, link);
        assertTrue(tapped, tapped.contains("toast: Payment CANCELLED"));
        // The token request goes to Cashfree's test host when the decrypted key ends in TEST, and
        // to the live host for PROD. The https handler set up by StartApp.boot records which host
        // was asked.
        assertTrue(System.getProperty("cashfree.request").startsWith("https://test.cashfree.com/api/v2/cftoken/order"));
        Intent checkout = tap(link).intent;
        // The decrypted text APP1_SECRET1_TEST splits at its underscores: the first part becomes
        // appId and the last becomes the stage.
        assertEquals("APP1", checkout.getStringExtra("appId"));
        assertEquals("T9", checkout.getStringExtra("orderId"));
        assertEquals("9876543210", checkout.getStringExtra("customerPhone"));
        assertEquals("TEST", checkout.getStringExtra("stage"));
        CFPaymentService.txStatus = "SUCCESS";
        assertTrue(StartApp.tap(main, link).contains("WebView URL: " + paid));
        tap(link("Cashfree", encrypt("APP1_SECRET1_PROD", "YOUR_DECRYPTION_KEY")));
        assertTrue(System.getProperty("cashfree.request").startsWith("https://api.cashfree.com/api/v2/cftoken/order"));
    }

    @Test
    public void razorpayOpensCheckoutWithTheKeyAndAnswersBack() throws Exception {
        // The decrypted key rzp_test_1-x reaches the options as rzp_test_1, so only the part
        // before the hyphen is used.
        Intent checkout = tap(link("RazorPay", encrypt("rzp_test_1-x", "YOUR_DECRYPTION_KEY"))).intent;
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        assertEquals("rzp_test_1", options.getString("key"));
        assertEquals("150.00", options.getString("amount"));
        assertEquals("T9", options.getString("receipt"));
        assertEquals("9876543210", options.getJSONObject("prefill").getString("contact"));
        // Razorpay answers through the activity's own callbacks rather than onActivityResult, so
        // the test calls them directly.
        main.onPaymentSuccess("pay_1");
        assertEquals(paid, shadowOf(web).getLastLoadedUrl());
        web.loadUrl("about:blank");
        main.onPaymentError(2, "cancelled");
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.IP + "bigdbizveg", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void decryptOpensWhatTheKeyClosedAndRefusesTheRest() throws Exception {
        // Text sealed by encrypt must come back unchanged under the same passphrase. A different
        // passphrase, or input that encrypt did not make, must throw.
        assertEquals("APP1_SECRET1_TEST", EncryptionUtils.decrypt(encrypt("APP1_SECRET1_TEST", "k"), "k"));
        assertThrows(Exception.class, () -> EncryptionUtils.decrypt(encrypt("APP1_SECRET1_TEST", "k"), "other"));
        assertThrows(Exception.class, () -> EncryptionUtils.decrypt("c2hvcnQ=", "k"));
    }
}
