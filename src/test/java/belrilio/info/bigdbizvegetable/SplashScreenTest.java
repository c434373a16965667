/*
 * Drives the splash screen against a local stub server whose settings file each test can edit. The
 * splash fetches the shop settings, then either opens MainActivity after its time-out or shows one
 * dialog. An update takes priority over a holiday, and a holiday over closed hours. Other tests
 * cover a refusing or unreachable server, the push topic subscription, the no-network dialog
 * shared with MainActivity, cookie lookup and the twelve-hour time format.
 */
package belrilio.info.bigdbizvegetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Serves the open-shop settings with the given keys changed, or none at all, and launches the app. */
    static SplashScreen launch(String... keysAndValues) throws Exception {
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop-open.json")), "UTF-8"));
        // Arguments come in key/value pairs. A null key drops the whole bigdbizveg object, so the
        // server has no settings for the site. An odd count with a non-null last key throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i] == null) {
                settings.remove("bigdbizveg");
            } else {
                settings.getJSONObject("bigdbizveg").put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // The edited settings are written to a temp file because boot serves settings from a file.
        File file = File.createTempFile("shop", ".json");
        Files.write(file.toPath(), settings.toString().getBytes("UTF-8"));
        StartApp.boot(file);
        return StartApp.launch();
    }

    @Test
    public void openShopOpensMainActivityAfterTimeOut() throws Exception {
        StartApp.boot(new File("stubs/shop-open.json"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The progress dialog closing marks the settings answer as handled. MainActivity must
        // still not open until TIME_OUT milliseconds of looper time have passed.
        StartApp.runUntil(() -> !splash.pDialog.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.TIME_OUT));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(splash.alter.isShowing());
    }

    @Test
    public void holidayShowsItsReasonAndCloses() throws Exception {
        SplashScreen splash = launch("Holiday", "Yes", "HolidayReason", "Closed for Diwali");
        assertEquals("Holiday", splash.title.getText().toString());
        assertEquals("Closed for Diwali", splash.content.getText().toString());
        splash.ok.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closedShopShowsItsHoursAndCloses() throws Exception {
        SplashScreen splash = launch("Shop", "Closed");
        assertEquals("Shop Closed", splash.title.getText().toString());
        // The hours come from the stub file on a twelve-hour clock, joined by a CRLF and a space.
        assertEquals("Shop Opens at 9:00 am\r\n Closes at 9:30 pm", splash.content.getText().toString());
        splash.ok.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void otherVersionAsksForTheUpdate() throws Exception {
        // A CurrentVersion that differs from the app's own asks for an update, and the Playstore
        // button opens the store page for this application id.
        SplashScreen splash = launch("CurrentVersion", "1.4");
        assertEquals("Update", splash.title.getText().toString());
        assertEquals("Playstore", splash.ok.getText().toString());
        splash.ok.performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=belrilio.info.bigdbizvegetable"), store.getData());
    }

    @Test
    public void versionComesBeforeHolidayAndHolidayBeforeClosed() throws Exception {
        // Each launch changes two keys at once, to check which dialog wins.
        assertEquals("Update", launch("CurrentVersion", "1.3.0", "Holiday", "Yes").title.getText().toString());
        assertEquals("Holiday", launch("Holiday", "Yes", "Shop", "Closed").title.getText().toString());
    }

    @Test
    public void refusalToastsTheServersMessage() throws Exception {
        SplashScreen splash = launch(null, null);
        // The toast shows the server's text as it arrives, so its wording comes from the stub
        // server.
        assertEquals("No app settings for website bigdbizveg", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsAskedAgain() throws Exception {
        StartApp.boot(new File("stubs/shop-open.json"));
        String live = Constant.IP;
        // Port 0 yields a free port, which is closed again at once, so Constant.IP points at an
        // address that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constant.IP = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // About half a second of looper and wall time lets the failed request come back. The
        // progress dialog staying up shows that the splash has not given up.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(splash.pDialog.isShowing());
        // Restoring Constant.IP lets the next retry succeed, which works only because each retry
        // reads Constant.IP again.
        Constant.IP = live;
        StartApp.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Implements(FirebaseMessaging.class)
    public static class ShadowMessaging {
        /**
         * Both fields are static, so each test sets answer before launching and clears topic
         * before checking whether a new subscription happened.
         */
        static Task<Void> answer;
        static String topic;

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            ShadowMessaging.topic = topic;
            return answer;
        }
    }

    @Test
    @Config(shadows = ShadowMessaging.class)
    public void pushTopicIsSubscribedUntilItSucceeds() throws Exception {
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        ShadowMessaging.answer = Tasks.forException(new Exception("no Play services"));
        launch();
        assertEquals("bigdbizveg", ShadowMessaging.topic);
        // A failed subscription stores no, and MainActivity then tries the topic again. A
        // successful one stores yes.
        assertEquals("no", pref.Subscribed());
        ShadowMessaging.topic = null;
        ShadowMessaging.answer = Tasks.forResult(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bigdbizveg", ShadowMessaging.topic);
        assertEquals("yes", pref.Subscribed());
        ShadowMessaging.topic = null;
        launch();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once yes is stored, neither the splash nor MainActivity subscribes again, so topic stays
        // null.
        assertNull(ShadowMessaging.topic);
    }

    @Test
    public void noInternetDialogOffersSettingsUntilNetworkIsBack() throws Exception {
        StartApp.boot(new File("stubs/shop-open.json"));
        // a chooser or dialog over the screen pauses it without stopping it
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().pause().resume().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast is how both activities learn that
        // the network is gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : new android.app.Dialog[] {splash.internetdialog, main.internetdialog}) {
            assertTrue(dialog.isShowing());
            // Each dialog's wifi button opens the wifi settings and its mobiledata button opens
            // the wireless settings, both started through the application.
            dialog.findViewById(R.id.wifi).performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            dialog.findViewById(R.id.mobiledata).performClick();
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        }
        // Restoring the network and broadcasting again must dismiss both dialogs.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.internetdialog.isShowing());
        assertFalse(main.internetdialog.isShowing());
        // launched with no network, the version check waits for one
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // pDialog is created only when the version check starts, so if it stayed null the check
        // never ran after the network came back.
        StartApp.runUntil(() -> offline.pDialog != null && !offline.pDialog.isShowing());
        assertNotNull("the version check ran", offline.pDialog);
    }

    @Test
    public void siteCookieIsReadFromTheWebViewStore() throws Exception {
        StartApp.boot(new File("stubs/shop-open.json"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
        // An empty string means the store holds no cookies at all for the URL. null means there
        // are cookies but none with that name.
        assertEquals("", splash.getCookie(Constant.IP, "bigdbizveg"));
        CookieManager.getInstance().setCookie(Constant.IP, "lang=en");
        assertNull(splash.getCookie(Constant.IP, "bigdbizveg"));
        CookieManager.getInstance().setCookie(Constant.IP, "bigdbizveg=42");
        assertEquals("42", splash.getCookie(Constant.IP, "bigdbizveg"));
        // The value is everything after the first equals sign, so UserID=42 survives whole, and
        // after launch the splash keeps it in Cookie.
        CookieManager.getInstance().setCookie(Constant.IP, "bigdbizveg=UserID=42");
        splash = StartApp.launch();
        assertEquals("UserID=42", splash.Cookie);
    }

    @Test
    public void timeIsShownOnATwelveHourClock() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
        // Hours 00 and 12 map to 12 am and 12 pm. Text such as 9 AM, which is not in HH:mm:ss
        // form, comes back unchanged.
        assertEquals("12:05 am", splash.time("00:05:00"));
        assertEquals("12:00 pm", splash.time("12:00:00"));
        assertEquals("9 AM", splash.time("9 AM"));
    }
}
