/*
 * Hosts the shop website in a WebView and turns special links into native actions: email, dialer,
 * sharing, social links, and payment flows through UPI apps, PayUmoney, Cashfree and Razorpay. The
 * client's shouldOverrideUrlLoading splits pipe-delimited payment links into the shared URL field
 * and hands the fields to initpayment, startpay, Cashfree or startRazorPayment. Payment results
 * come back through onActivityResult, onPaymentSuccess and onPaymentError. Success loads a
 * PaySuccess page built from URL[1], and failure reloads currentUrl, which MyWebViewClient updates
 * after each finished page. onStart registers a connectivity receiver and a scroll listener that
 * onStop removes again. The topic subscription is retried in onCreate, onStart and onBackPressed
 * while the stored flag is "no" or empty.
 */
package belrilio.info.bigdbizvegetable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cashfree.pg.CFPaymentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements PaymentResultListener {
    /**
     * Request code for the Phonepe UPI intent; onActivityResult matches it and expects a "Status"
     * extra of "Failed" or "Success".
     */
    private static final int REQUEST_CODE = 121;
    private static final String PHONEPE_PACKAGE_NAME = "com.phonepe.app";
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    /**
     * Request code for the Gpay UPI intent; its "Status" extra is compared against the uppercase
     * values "FAILURE" and "SUCCESS", unlike the Phonepe branch.
     */
    private static final int TEZ_REQUEST_CODE = 123;
    private WebView myWebView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Progress dialog for the first load. It is dismissed when a page finishes, when any URL is
     * intercepted, on swipe refresh, and in error handlers.
     */
    ProgressDialog pd;

    /**
     * Starts as the home page. A notification extra in onCreate replaces it, and so does every
     * page that finishes loading. Refresh and failed payments reload it.
     */
    String currentUrl = Constant.IP+Constant.websitename;
    /**
     * Fields of the last payment link, split on "|". Index 1 is the transaction id that every
     * success redirect appends to the PaySuccess address.
     */
    String[] URL;
    /**
     * merchantResponse receives the PayUmoney transaction details in onActivityResult. prodname
     * goes into both the PayUmoney builder and the hash sequence, so the two values stay equal.
     */
    String cookiename=Constant.websitename,merchantResponse="",prodname=Constant.websitename;

    /**
     * All five are empty and are written into the PayUmoney hash sequence. The builder also sets
     * empty udf values, so the hash and the parameters agree; changing one side alone changes the
     * hash.
     */
    String udf1 = "", udf2 = "", udf3 = "", udf4 = "", udf5 = "";
    /**
     * Kept in a field so that onStop removes the same listener instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    SharedPreferences shp;
    SharedPreferences.Editor edit;
    PrefManager pref;
    /**
     * Set to "Yes" when the activity was opened with a "Details" extra. onBackPressed then starts
     * a new MainActivity before closing.
     */
    String strNoty="No";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Shown before any other setup so that an exception anywhere below still reaches the
            // catch that dismisses it.
            pd = ProgressDialog.show(this, "", "Please wait..", true);
            pref=new PrefManager(this);
            myWebView = findViewById(R.id.webView);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
           // From Lollipop on, third-party cookies must be allowed for each WebView; older
           // versions only have the global accept flag.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView,true);
           }
            else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
            // The "Details" extra is a path relative to Constant.IP. For example,
            // "ProductDetail/5" loads Constant.IP + "ProductDetail/5" instead of the home page.
            if (getIntent().hasExtra("Details")) {
                currentUrl=Constant.IP+getIntent().getStringExtra("Details");
                strNoty="Yes";
            }

            // Subscribes to the topic named after the website only while the stored flag is "no"
            // or empty. The same block runs again in onStart and onBackPressed.
            if(pref.Subscribed().equals("no")||pref.Subscribed().equals("")) {
                FirebaseMessaging.getInstance().subscribeToTopic(Constant.websitename)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The flag is set to "yes" first and switched back to "no" on failure,
                            // so the next onStart or back press tries again.
                            pref.setSubscribed("yes");
                           String msg = "Success";
                            if (!task.isSuccessful()) {
                                msg = "Failed";
                                pref.setSubscribed("no");
                            }
                            Log.d("MainActivity", msg);
                        }
                    });
            }

             WebSettings webSettings = myWebView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(false);
            // Keeps the WebView's default user agent and appends the suffix from the string
            // resources.
            myWebView.getSettings().setUserAgentString(myWebView.getSettings().getUserAgentString() + " " + getString(R.string.user_agent_suffix));
            pd.show();
            myWebView.loadUrl(currentUrl);
            // The anonymous client extends MyWebViewClient, so the onPageFinished handling stays
            // while links are intercepted here. The branches are checked in order and the first
            // match wins. For example, a URL containing both "Gpay" and "facebook" goes to the UPI
            // branch.
            myWebView.setWebViewClient(new MyWebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("tag", "url overrride url  = " + url);

                    // Dismissed on every intercepted URL, so the dialog does not stay up when a
                    // link is handled natively instead of loaded.
                    if (pd!=null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // mailto links go to an ACTION_SENDTO chooser. Returning false when no email
                    // app exists lets the WebView handle the URL itself.
                    if (url.contains("mailto:")) {

                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(Intent.createChooser(email, "Chooser Title"));
                            return true;
                        }
                        catch (ActivityNotFoundException e) {
                            if (pd!=null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    }
                    else if (url!=null && url.startsWith("whatsapp://")) {
                        try {
                            PackageManager pm = getPackageManager();
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                            Intent waIntent = new Intent(Intent.ACTION_VIEW);
                            waIntent.setData(Uri.parse(url));
                            startActivity(waIntent);
                            return true;

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    else if (url!=null && url.contains("whatsapp|")) {
                        String data[]=url.split("\\|");

                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.whatsapp");
                        String appName=getString(R.string.app_name);
                        whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this Product: "+Constant.IP+"ProductDetail/"+data[1]);

                        try {
                            startActivity(whatsappIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));

                        }
                        return true;
                    }
                    else if (url.startsWith("tel:")) {
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        startActivity(phoneIntent);

                        return true;
                    }

                    else
                    if (url.contains("Gpay")||url.contains("Phonepe")) {

                        if (url.contains("Gpay")) {
                            URL = url.split("\\|");
                            initpayment(URL[3], GOOGLE_TEZ_PACKAGE_NAME, TEZ_REQUEST_CODE, "Gpay", URL[2], URL[1]);
                        } else if (url.contains("Phonepe")) {
                            URL = url.split("\\|");
                            initpayment(URL[3], PHONEPE_PACKAGE_NAME, REQUEST_CODE, "Phonepe", URL[2], URL[1]);
                        }
                        return true;
                    }
                    else if (url.contains("facebook")||url.contains("instagram")||url.contains("twitter")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if (url.contains("Payu")) {
                        URL = url.split("\\|");
                        String[] payuKeys = URL[3].split("\\_");
                        startpay(URL[1], URL[2], payuKeys[0], payuKeys[1], payuKeys[2], URL[4], URL[5], URL[6]);
                        return true;
                    }
                    else if (url.contains("Cashfree")) {
                        try {
                            URL = url.split("\\|");
                            Cashfree(URL[3], URL[4], URL[6], URL[5], URL[2], URL[1]);
                        }
                        catch (Exception e) {
                            if (pd!=null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else
                    if (url.contains("RazorPay")) {
                        try {
                            URL = url.split("\\|");
                            startRazorPayment(URL[3], URL[4], URL[6], URL[5], URL[2], URL[1]);
                        }
                        catch (Exception e) {
                            if (pd!=null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else {
                        // Every other URL loads normally inside the WebView.
                        return false;
                    }

                }
            });
            //swipe refresh action
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (pd!=null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Reloads the last finished page kept in currentUrl rather than
                            // calling the WebView's own reload.
                            myWebView.loadUrl(currentUrl);
                        }
                    }
            );

            // Built once and not cancelable, so it stays up until networkChangeReceiver sees an
            // available network. Its two buttons open settings screens without closing it.
            internetdialog = new Dialog(MainActivity.this);
            internetdialog.setContentView(R.layout.internetdialog);
            TextView wifi = internetdialog.findViewById(R.id.wifi);
            TextView mobiledata = internetdialog.findViewById(R.id.mobiledata);
            internetdialog.setCancelable(false);
            wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wifiten=new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiten);
                }
            });
            mobiledata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            });
        }
        catch (Exception e) {
            if (pd!=null && pd.isShowing()) {
                pd.dismiss();
            }
            e.printStackTrace();
        }


    }


    /**
     * Runs after each page load: it ends the progress dialog and the refresh spinner, then records
     * the URL in currentUrl for later reloads.
     */
    public class MyWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if (pd!=null && pd.isShowing()) {
                    pd.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                currentUrl=url;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }
    @Override
    public void onBackPressed() {

        // Back first walks the WebView's history and only leaves the activity once there is
        // nothing to go back to.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        }
        else {
            super.onBackPressed();

          // Retries the topic subscription on exit with the same flag rules as onCreate.
          if(pref.Subscribed().equals("no")||pref.Subscribed().equals("")) {
              FirebaseMessaging.getInstance().subscribeToTopic(Constant.websitename)
                      .addOnCompleteListener(new OnCompleteListener<Void>() {
                          @Override
                          public void onComplete(@NonNull Task<Void> task) {
                              pref.setSubscribed("yes");
                              String msg = "Success";
                              if (!task.isSuccessful()) {
                                  msg = "Failed";
                                  pref.setSubscribed("no");
                              }
                              Log.d("MainActivity", msg);
                          }
                      });
          }
            // Opened from a notification: starts a new MainActivity without the "Details" extra
            // before the finish calls below.
            if (strNoty=="Yes") {
                Intent it=new Intent(MainActivity.this,MainActivity.class);
                startActivity(it);
            }
            // finishAffinity, available from Jelly Bean, finishes this activity and those beneath
            // it in the task with the same affinity. Older versions finish only this one.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                finishAffinity();
                Log.e("Back","Pressed");
            }
            else {
                finish();
            }

        }
    }

    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so each start and stop pair registers the
        // receiver exactly once.
        registerrec();
        //enable swipe refresh if webview scrolled to top
            swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {

                    if(myWebView.getScrollY() == 0){
                        //enable swipe refresh here
                        swipeRefreshLayout.setEnabled(true);
                    }else{

                        //disable swipe refresh here.
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });


        if(pref.Subscribed().equals("no")||pref.Subscribed().equals("")) {
            FirebaseMessaging.getInstance().subscribeToTopic(Constant.websitename)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            pref.setSubscribed("yes");
                            String msg = "Success";
                            if (!task.isSuccessful()) {
                                msg = "Failed";
                                pref.setSubscribed("no");
                            }
                            Log.d("MainActivity", msg);
                        }
                    });
        }
    }


    @Override
    public void onStop() {
        // Removes the same listener instance and unregisters the receiver, matching what onStart
        // added.
        swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        unregisterReceiver(networkChangeReceiver);
        super.onStop();
    }

    /**
     * Shows the blocking internet dialog on each connectivity broadcast without an available
     * network and dismisses it otherwise. It depends on internetdialog, which onCreate builds
     * before onStart registers the receiver.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();



                // Connected only when there is an active network and it reports itself as
                // available.
                Boolean isConnected = false;
                if (activeNetwork != null && activeNetwork.isAvailable()) {
                    isConnected = true;
                    internetdialog.dismiss();
                }
                else {
                    isConnected = false;
                }

                if (!isConnected) {
                    internetdialog.show();
                }


        }


    };


    /**
     * Listens for connectivity changes. The priority setting has no effect on ordinary broadcasts.
     */
    private void registerrec() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(100);
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    Dialog internetdialog;

    /**
     * Splits the site's cookie string on ";" and returns the text after the first "=" of the first
     * pair that contains CookieName. It returns null if no pair matches and "" if the site has no
     * cookies. For "a=1; tok=x=y" and "tok", the result is "x=y". Matching is by substring, so
     * "id" would also match "userid=5".
     */
    public String getCookie(String siteName, String CookieName) {
        String CookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies != null) {
            String temp[] = cookies.split(";");
            for (String ar1 : temp) {
                if (ar1.contains(CookieName)) {
                    String[] temp1 = ar1.split("=", 2);
                    CookieValue = temp1[1];
                    break;
                }
            }
            return CookieValue;
        } else {
            return "";
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ON", "Destroy");
    }



    /**
     * Builds the PayUmoney parameters, attaches a SHA-512 hash and starts the flow. The result
     * arrives in onActivityResult under PayUmoneyFlowManager.REQUEST_CODE_PAYMENT.
     */
    public void startpay(String txnNo, String payamount, String merchantId, String key, String salt, String firstname, String emailid, String phoneno) {
        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
        builder.setAmount(payamount)
                .setTxnId(txnNo)
                .setPhone(phoneno)
                .setProductName(prodname)
                .setFirstName(firstname)
                .setEmail(emailid)
                .setsUrl("https://www.payumoney.com/mobileapp/payumoney/success.php")
                .setfUrl("https://www.payumoney.com/mobileapp/payumoney/failure.php")
                .setUdf1("")
                .setUdf2("")
                .setUdf3("")
                .setUdf4("")
                .setUdf5("")
                .setUdf6("")
                .setUdf7("")
                .setUdf8("")
                .setUdf9("")
                .setUdf10("")
                .setIsDebug(false)
                .setKey(key)
                .setMerchantId(merchantId);
        try {
            PayUmoneySdkInitializer.PaymentParam mPaymentParams = builder.build();

            // Order: key, txnid, amount, product name, first name, email, udf1 to udf5, then empty
            // fields and the salt. The values must match the builder exactly; for example, "250"
            // and "250.00" give different hashes.
            String sequence = key+"|"+txnNo+"|"+payamount+"|"+prodname+"|"+firstname+"|"+emailid+"|"+udf1+"|"+udf2+"|"+udf3+"|"+udf4+"|"+udf5+"||||||"+salt;
            String hash = hashCall("SHA-512", sequence);
            Log.e("HASH", hash);
            mPaymentParams.setMerchantHash(hash);
            PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams,
                    MainActivity.this,
                    R.style.AppTheme_default,
                    false);
        } catch (Exception exception) {
            Log.e("PAYUMONEY", " error s " + exception.toString());
        }
    }

    /**
     * Returns the SHA-512 digest of the string's default-charset bytes as lowercase hex.
     * Single-digit bytes get a leading zero, so 0x0a becomes "0a". If the algorithm is missing,
     * the result is empty.
     */
    public static String hashCal(String str) {
        byte[] hashseq = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-512");
            algorithm.reset();

            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();


            for (byte aMessageDigest : messageDigest) {
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException ignored) {
        }

        return hexString.toString();
    }


    /**
     * Hex-encodes the digest for any algorithm name. Adding 0x100 and dropping the first character
     * keeps two digits: 0x0f becomes 0x10f, then "10f", then "0f". An unknown type returns an
     * empty string.
     */
    public static String hashCall(String type, String hashString) {
        StringBuilder hash = new StringBuilder();
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(type);
            messageDigest.update(hashString.getBytes());
            byte[] mdbytes = messageDigest.digest();
            for (byte hashByte : mdbytes) {
                hash.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
            }

        }
        catch (NoSuchAlgorithmException e) {
           e.printStackTrace();
        }
        return hash.toString();
    }

    /* Builds a UPI payment URI and starts the given UPI app with it. */
      private void initpayment(String upiId, String packagename, int requestcode, String appname, String payamount, String txnid) {
        Uri uri = new Uri.Builder()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", "Sample Merchant")
                .appendQueryParameter("mc", "YOUR_MERCHANT_CODE")
                .appendQueryParameter("tr", txnid)
                .appendQueryParameter("tn", "Amount to Pay")
                .appendQueryParameter("am", payamount)
                .appendQueryParameter("cu", "INR")
                .appendQueryParameter("url", "https://google.com")
                .build();

        Intent paymentIntent = new Intent(Intent.ACTION_VIEW);
        paymentIntent.setData(uri);
        // Limiting the intent to one package means a missing app throws instead of showing a
        // chooser, and that lands in the catch below.
        paymentIntent.setPackage(packagename);

        try {
            // The UPI app's result comes back to onActivityResult under requestcode, which selects
            // the Gpay or Phonepe branch.
            startActivityForResult(paymentIntent,requestcode);
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(MainActivity.this, appname + "is not Installed on this device", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
            // The toast's first child is cast to a TextView so that its text size can be reduced.
            ViewGroup toastsView = (ViewGroup) toast.getView();
            TextView textView = (TextView) toastsView.getChildAt(0);
            textView.setTextSize(14);
            toast.show();
        }
    }

    /**
     * Decrypts the order key and splits it on "-", using the first part as the key id for
     * Checkout. The result arrives in onPaymentSuccess or onPaymentError because this activity is
     * the PaymentResultListener.
     */
    public void startRazorPayment(String orderkey,String cust_name,String cust_phone,String cust_email,String payamount,String txnid) {
        try {
            String[] parts=EncryptionUtils.decrypt(orderkey,"YOUR_DECRYPTION_KEY").split("-");
            if (parts.length > 0) {
                Checkout checkout = new Checkout();
                checkout.setKeyID(parts[0]);

                try {
                    JSONObject options = new JSONObject();

                    options.put("name", "Sample Shop");
                    options.put("description", "Order Placed in " + Constant.websitename);
                    options.put("send_sms_hash", true);
                    options.put("allow_rotation", true);
                    options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                    options.put("currency", "INR");
                    // The amount and receipt come straight from link fields [2] and [1] without
                    // conversion.
                    options.put("amount", payamount);
                    options.put("receipt", txnid);

                    JSONObject preFill = new JSONObject();
                    preFill.put("name", cust_name);
                    preFill.put("email", cust_email);
                    preFill.put("contact", cust_phone);
                    options.put("prefill", preFill);

                    checkout.open(MainActivity.this, options);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_LONG).show();
                myWebView.loadUrl(currentUrl);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**CashFree**/
    private void Cashfree(String orderkey,String name,String phone,String email,String orderAmount,String txnno)
    {
        // Decrypts the order key into app id, secret and mode, and requests a cftoken with those
        // credentials as headers. On status "ok" it starts CFPaymentService, and the result comes
        // back under CFPaymentService.REQ_CODE.
        try
        {
            // The decrypted key must split on "_" into at least three parts. Fewer throws an index
            // exception, which the outer catch absorbs without any message.
            String[] parts=EncryptionUtils.decrypt(orderkey,"YOUR_DECRYPTION_KEY").split("_");
            if (parts.length > 0) {
                String AppID = parts[0];
                String SecretKey = parts[1];
                String mode = parts[2];
                String order_note = "Order Placed in " + Constant.websitename;
                // params goes to doPayment and params2 is the token request body. orderId, amount
                // and currency must be the same in both.
                Map<String, String> params = new HashMap<>();
                params.put("appId", AppID);
                params.put("orderId", txnno);
                params.put("orderAmount", orderAmount);
                params.put("orderNote", order_note);
                params.put("customerName", name);
                params.put("customerPhone", phone);
                params.put("customerEmail", email);
                params.put("orderCurrency", "INR");

                String url = "";
                // Only the exact value "PROD" selects the production endpoint; any other mode uses
                // the test endpoint. The same mode string is passed to doPayment.
                if (mode.equals("PROD")) {
                    url = "https://api.cashfree.com/api/v2/cftoken/order";
                } else {
                    url = "https://test.cashfree.com/api/v2/cftoken/order";
                }
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("orderId",txnno);
                params2.put("orderAmount",orderAmount);
                params2.put("orderCurrency","INR");
                // Passing a JSON body makes Volley send this request as a POST.
                JsonObjectRequest request = new JsonObjectRequest(url,new JSONObject(params2) , new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try
                        {
                            // The status is compared case-insensitively to "ok". Any other status
                            // does nothing, and the current page stays as it is.
                            if (jsonObject.getString("status").toLowerCase().equals("ok"))
                            {
                                String token = jsonObject.getString("cftoken");

                                //get an instance of CFPaymentService
                                CFPaymentService cfPaymentService = CFPaymentService.getCFPaymentServiceInstance();
                                //select the orientation of the screen shown by SDK during payment choose from, Landscape, Portrait, Sensor
                                cfPaymentService.setOrientation(0);

                                cfPaymentService.doPayment(MainActivity.this, params, token, mode, "#784BD2", "#FFFFFF", false);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error:", error.toString());
                        NetworkResponse response = error.networkResponse;
                        if (error instanceof ServerError && response != null) {
                            try {
                                // Server error bodies are decoded with the charset from the
                                // response headers, falling back to utf-8.
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                            } catch (UnsupportedEncodingException e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                            } catch (JSONException e2) {
                                // returned data is not JSONObject?
                                e2.printStackTrace();
                            }
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        headers.put("x-client-id", AppID);
                        headers.put("x-client-secret", SecretKey);
                        return headers;
                    }
                };
                // Queued on the shared request queue with tag "MainActivity".
                AppSingleton.getInstance(this).addToRequestQueue(request, "MainActivity");
            }
            else
            {
                Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_LONG).show();
                myWebView.loadUrl(currentUrl);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code: UPI first, then PayUmoney, then Cashfree. Success loads
        // Constant.IP + "PaySuccess/" + site + "/" + URL[1], so "T1" leads to
        // …/PaySuccess/<site>/T1. A null result or a missing status extra throws and ends in the
        // empty catch without a message.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The Gpay branch reads an uppercase "Status" extra and also logs the returned data
            // string.
            if (requestCode==TEZ_REQUEST_CODE) {
                Log.e("Result",data.getDataString());
                Log.e("result",data.getStringExtra("Status"));
                if (data.getStringExtra("Status").equals("FAILURE"))
                {
                    myWebView.loadUrl(currentUrl);
                    Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                }
                else if (data.getStringExtra("Status").equals("SUCCESS"))
                {
                    Log.e("Payment","Success");
                    myWebView.loadUrl(Constant.IP+"PaySuccess/"+Constant.websitename+"/"+URL[1]);
                }

            }
            else if (requestCode==REQUEST_CODE) {

                Log.e("result",data.getStringExtra("Status"));
                if(data.getStringExtra("Status").equals("Failed"))
                {
                    Toast toast = Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
                    ViewGroup toastsView = (ViewGroup) toast.getView();
                    TextView textView = (TextView) toastsView.getChildAt(0);
                    textView.setTextSize(14);
                    toast.show();
                    myWebView.loadUrl(currentUrl);
                }
                else if (data.getStringExtra("Status").equals("Success"))
                {
                    Log.e("Payment","Success");
                    myWebView.loadUrl(Constant.IP+"PaySuccess/"+Constant.websitename+"/"+URL[1]);
                }
            }
            // Checked separately from the UPI branches. Only RESULT_OK with data carries a
            // TransactionResponse to inspect.
            if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode==RESULT_OK && data!=null) {
                TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);

                if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                    if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                        //Success Transaction
                        Toast.makeText(MainActivity.this, "Successfull Transaction", Toast.LENGTH_LONG).show();
                        myWebView.loadUrl(Constant.IP+"PaySuccess/"+Constant.websitename+"/"+URL[1]);
                    } else if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.CANCELLED)) {
                        // Cancelled Transaction
                        Toast.makeText(MainActivity.this, "Payment Cancelled", Toast.LENGTH_LONG).show();
                        myWebView.loadUrl(currentUrl);
                    } else if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.FAILED)) {
                        // Failure Transaction
                        Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_LONG).show();
                        myWebView.loadUrl(currentUrl);
                    }


                    // Logged after the status is handled. merchantResponse keeps the transaction
                    // details.
                    String payuResponse = transactionResponse.getPayuResponse();
                    merchantResponse = transactionResponse.getTransactionDetails();

                    Log.e("Response", "tran " + payuResponse + "---" + merchantResponse);

                }

            } else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_CANCELED && data == null) {
                //Cancelled Transaction
                Toast.makeText(MainActivity.this, "Transaction was Canceled by User", Toast.LENGTH_SHORT).show();
            }
            // txStatus is compared case-insensitively to "success". Any other value is shown in
            // the toast, for example "Payment CANCELLED", and currentUrl is reloaded.
            if (requestCode == CFPaymentService.REQ_CODE && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getString("txStatus").toLowerCase().equals("success")) {
                        Toast.makeText(MainActivity.this, "Successfull Transaction", Toast.LENGTH_LONG).show();
                        myWebView.loadUrl(Constant.IP+"PaySuccess/"+Constant.websitename+"/"+URL[1]);
                    }
                    else
                    {
                        Toast.makeText(MainActivity.this, "Payment "+bundle.getString("txStatus"), Toast.LENGTH_LONG).show();
                        myWebView.loadUrl(currentUrl);
                    }
                }
                else
                {
                    Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_LONG).show();
                    myWebView.loadUrl(currentUrl);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            Toast.makeText(MainActivity.this, "Successfull Transaction", Toast.LENGTH_LONG).show();
            // Razorpay success reuses URL[1] from the link that started startRazorPayment.
            myWebView.loadUrl(Constant.IP+"PaySuccess/"+Constant.websitename+"/"+URL[1]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int code, String response) {
        try {
            Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_LONG).show();
            // The error code and response are not inspected; every error reloads the last finished
            // page.
            myWebView.loadUrl(currentUrl);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
