/*
 * Decides whether the app may move past its splash screen by asking the server for the current
 * version and the shop status. onCreate reads the installed version name, subscribes to the site's
 * messaging topic unless that is already recorded as done, and starts the check when a network
 * exists. If the versions match, a holiday or shop-closed dialog closes the app, and an open shop
 * leads to MainActivity after a delay. If they differ, a dialog points to the store instead.
 * Between onStart and onStop a connectivity receiver shows a settings dialog while there is no
 * network, and it starts the check itself if onCreate had no network. A failed request is sent
 * again from its error handler.
 */
package belrilio.info.bigdbizvegetable;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity starts when the shop is open.
     */
    public static int TIME_OUT = 3000;
    ProgressDialog pDialog;
    /**
     * alter is one dialog shared by the holiday, shop-closed and update messages; its title,
     * content and button are set again before each show.
     */
    Dialog alter,internetdialog;
    TextView title,content;
    Button ok;
    String version,updateversion;
    ImageView dialogicon;
    PrefManager pref;
    /**
     * The cookie lookup runs against this address and looks for entries that contain cookiename.
     */
    String currentUrl = Constant.IP;
    String cookiename = Constant.websitename;
    String Cookie = "";
    String ip;
    SharedPreferences shp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The dialogs must exist before any network callback or the receiver can fill in or show
        // them.
        initdialog();
        pref=new PrefManager(this);
        try {
            // If this lookup throws, control jumps to the catch, and the onCreate subscription
            // attempt is skipped.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            Log.e("version", version);

            // The subscription is attempted when no result is stored yet or when the last attempt
            // failed; a stored "yes" skips it.
            if(pref.Subscribed().equals("no")||pref.Subscribed().equals("")){
                FirebaseMessaging.getInstance().subscribeToTopic(Constant.websitename)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // "yes" is written first and replaced by "no" on failure, so the
                                // stored value ends up matching the task's outcome.
                                pref.setSubscribed("yes");
                                String msg = "Success";
                                if (!task.isSuccessful()) {
                                    pref.setSubscribed("no");
                                    msg = "Failed";

                                }
                                Log.d("SplashScreen", msg);
                            }
                        });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This returns false only when there is no active network. In that case the version check
        // and the cookie read wait for networkChangeReceiver to see a network.
        if (isInternetAvailable(this)) {

            checkversion(version);
            Cookie = getCookie(currentUrl,cookiename);
        }
    }

    /**
     * Both dialogs are non-cancelable, so Back cannot dismiss them; the user has to use the
     * buttons or the settings shortcuts.
     */
    private void initdialog() {
        internetdialog=new Dialog(this);
        internetdialog.setContentView(R.layout.internetdialog);
        TextView wifi=internetdialog.findViewById(R.id.wifi);
        TextView mobiledata=internetdialog.findViewById(R.id.mobiledata);
        internetdialog.setCancelable(false);
        alter=new Dialog(this,android.R.style.Theme_Material_Dialog_Alert);
        alter.setContentView(R.layout.my_dialog);
        alter.setCancelable(false);
        title=alter.findViewById(R.id.title);
        content=alter.findViewById(R.id.content);
        ok=alter.findViewById(R.id.buttonOk);
        dialogicon=alter.findViewById(R.id.dialogicon);
        // Opening settings leaves the dialog up; only the receiver dismisses it, once it sees a
        // network.
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        mobiledata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

    }

    /**
     * Sends the request through the shared Volley queue under the tag ANDROID_VERSION. Because the
     * body is null, JsonObjectRequest issues a GET. A progress dialog stays up until either
     * listener runs. Those listeners run on the main thread, which is why they can touch the
     * dialogs directly.
     */
    public void checkversion(String version){
        String url = Constant.IP + "APIGetAndriodVersion?WebsiteName="+Constant.websitename;
        Log.e("url",url);
        showProgressDialog();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressDialog();

                        try {
                            // response_code is a field in the JSON body, separate from the HTTP
                            // status; any value other than 200 goes to the toast branch.
                            int responsecode=response.getInt("response_code");
                            Log.e("REsponse", String.valueOf(responsecode));
                            if (responsecode==200){
                                JSONArray jsonArray=response.getJSONArray("Message");
                                String CurrentVersion="";
                                String Fromtime="";
                                String Totime="";
                                String Holiday="";
                                String HolidayReason="";
                                String CompanyStatus="";

                                // Each element overwrites the same locals, so only the last
                                // element's values survive; an empty array leaves them all "".
                                for (int i = 0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    CurrentVersion=jsonObject.getString("CurrentVersion");
                                    // These results are thrown away, but the calls still matter:
                                    // getString throws JSONException when a key is missing, which
                                    // jumps to the catch and skips everything after it, including
                                    // the dialogs and the subscription.
                                    jsonObject.getString("CompanyID");
                                    jsonObject.getString("APP_Visible_Type");
                                    jsonObject.getString("APP_Order_Type");
                                    Fromtime=jsonObject.getString("FromTime");
                                    Totime=jsonObject.getString("ToTime");
                                    Holiday=jsonObject.getString("Holiday");
                                    HolidayReason=jsonObject.getString("HolidayReason");
                                    CompanyStatus=jsonObject.getString("Shop");
                                    jsonObject.getString("SMS");
                                    jsonObject.getString("SendEmailOnOrder");
                                    jsonObject.getString("SMS_URL");
                                    jsonObject.getString("CompanyName");
                                    jsonObject.getString("CompanyAllowCancel");
                                    jsonObject.getString("CompanySMTPMailID");
                                    jsonObject.getString("CompanySMTPPassword");
                                    jsonObject.getString("CompanySMTPPort");
                                    jsonObject.getString("SmtpEnableSsl");
                                    jsonObject.getString("SmtpServer");
                                    jsonObject.getString("CompanyMobile");
                                    jsonObject.getString("CompanyLogo");
                                    jsonObject.getString("CompanyAddress");
                                    Log.e("updatevers",CurrentVersion);
                                }
                                // The comparison is exact text. For example, installed "1.3"
                                // against server "1.3.0" counts as a mismatch and shows the update
                                // dialog, and so does an empty array, whose CurrentVersion stays
                                // "".
                                if (version.equals(CurrentVersion)){
                                    // A holiday takes precedence over the shop status; the Closed
                                    // check only runs when Holiday is not "Yes".
                                    if (Holiday.equals("Yes")){
                                        title.setText("Holiday");
                                        content.setText(HolidayReason);
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // finishAffinity closes this activity and every
                                                // activity below it in the task.
                                                finishAffinity();

                                            }
                                        });
                                        alter.show();
                                    }else {
                                        if (CompanyStatus.equals("Closed")){
                                            title.setText("Shop Closed");
                                            // FromTime and ToTime go through time(), so a value
                                            // that cannot be parsed is shown unchanged.
                                            String fromtime= time(Fromtime);
                                            String totime = time(Totime);
                                            content.setText("Shop Opens at "+fromtime+"\r\n"+" Closes at "+totime);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finishAffinity();

                                                }
                                            });
                                            alter.show();
                                        }else {
                                            // The Handler is bound to the main looper, because
                                            // this listener runs there. This activity is not
                                            // finished after the start, so it stays beneath
                                            // MainActivity.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent=new Intent(SplashScreen.this,MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            }, TIME_OUT);
                                        }
                                    }
                                }
                                if (!version.equals(CurrentVersion)){
                                    alertmsg();
                                }}
                            else {
                                // On this branch "Message" is read as a string, whereas the 200
                                // branch reads the same key as an array.
                                String message= response.getString("Message");
                                Toast.makeText(SplashScreen.this, message, Toast.LENGTH_SHORT).show();
                            }
                            // A topic subscription that failed earlier is tried again here, after
                            // every response that parses without error.
                            if(pref.Subscribed().equals("no")||pref.Subscribed().equals("")){
                                FirebaseMessaging.getInstance().subscribeToTopic(Constant.websitename)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                pref.setSubscribed("yes");
                                                String msg = "Success";
                                                if (!task.isSuccessful()) {
                                                    pref.setSubscribed("no");
                                                    msg = "Failed";

                                                }
                                                Log.d("SplashScreen", msg);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // Malformed JSON leaves no dialog on screen, only this log line and a
                            // toast.
                            Log.e("exc",e.getMessage());
                            Toast.makeText(SplashScreen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Sending the request again reopens the progress dialog, and nothing here limits
                // how many times this happens.
                dismissProgressDialog();
                checkversion(version);
            }
        });
        // The initial timeout is 5 × 60000 = 300000 ms, which is five minutes. Volley's default
        // retry count and backoff multiplier then apply before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(this).addToRequestQueue(jsonObjectRequest, "ANDROID_VERSION");
    }

    /**
     * Changes the shared dialog's button to open the store. Because the dialog cannot be cancelled
     * and the click does not close it, it is still showing when the user comes back.
     */
    private void alertmsg() {
        title.setText("Update");
        content.setText("A New Update of the App is Available. Please Update to Continue!");
        Picasso.with(SplashScreen.this).load(R.drawable.playstore).into(dialogicon);
        ok.setText("Playstore");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +getPackageName() ));
                startActivity(i);
            }
        });
        alter.show();
    }

    /**
     * Converts "HH:mm:ss" into a lowercase 12-hour time. For example, "18:05:00" becomes "6:05
     * pm". An unparsable input is returned as it is.
     */
    public String time(String Time){
        String displayValue = "";
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss");
        Date dateObj = null;
        try {
            dateObj = displayFormat.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
            return Time;
        }
        // "a" prints the AM/PM marker in the default locale before lowercasing, so the marker text
        // follows the device language.
        displayFormat = new SimpleDateFormat("h:mm a");
        displayValue = displayFormat.format(dateObj).toLowerCase();
        return displayValue;
    }
    /**
     * The dialog is created once and reused afterwards. Because it stays non-null after the first
     * call, the receiver can tell whether a check was ever started.
     */
    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    /**
     * Called from onStart; onStop removes the receiver, so it only reacts while the activity is
     * started.
     */
    private void registerrec() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.setPriority(100);
        this.registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * Shows internetdialog whenever there is no usable active network and dismisses it when one
     * appears. It starts the version check at most once, and only if none has begun.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isconnected;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // isAvailable is checked here, while isInternetAvailable only checks whether any
            // active network info exists.
            if (networkInfo != null && networkInfo.isAvailable()) {
                isconnected = true;
                internetdialog.dismiss();
                // pDialog is made by the first checkversion, so null means onCreate had no network.
                if (pDialog == null) {
                    checkversion(version);
                    Cookie = getCookie(currentUrl,cookiename);
                }
            } else {
                isconnected = false;
            }

            if (isconnected == false) {
                internetdialog.show();
            }

        }

    };
    public static boolean isInternetAvailable(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {

            if(info.isConnected()) {
                return true;
            } else {
                return true;
            }

        }
    }
    /**
     * Registration happens in onStart and removal in onStop, so each registration is matched by
     * exactly one unregister.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerrec();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(networkChangeReceiver);
    }
    /**
     * Looks up the first cookie entry for siteName whose text contains CookieName, and returns the
     * part after its first '='. For "bigdbizveg=a=b" it returns "a=b", and for "bigdbizveg=a" it
     * returns "a". It returns "" when the site has no cookies and null when no entry matches.
     */
    public String getCookie(String siteName,String CookieName){
        String CookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie is called twice; the result splits on ';' into entries, and every entry after
        // the first keeps its leading space, such as " bigdbizveg=a".
        if (cookieManager.getCookie(siteName)!=null){
            String[] temp=cookieManager.getCookie(siteName).split(";");
            for (String ar1 : temp ){
                // contains is a substring test, so it matches any entry whose name or value
                // includes CookieName, not only an exact name.
                if(ar1.contains(CookieName)){
                    String[] temp1=ar1.split("=", 2);
                    CookieValue = temp1[1];
                    break;
                }
            }

        }
        else {
            CookieValue="";
        }
        return CookieValue;
    }
}
