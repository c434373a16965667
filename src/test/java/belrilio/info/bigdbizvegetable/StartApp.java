package belrilio.info.bigdbizvegetable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;


import com.google.firebase.provider.FirebaseInitProvider;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * Starts the app as a phone would, with Robolectric as its host (the README's start command):
 * the shop's server stand-in on 127.0.0.1 with the settings file -Dshop.settings, Constant.IP
 * pointed at it, FirebaseInitProvider started, then the launcher activity. It prints what the
 * splash screen shows; when MainActivity opens, the URL it loads and, for each link of the file
 * -Dlinks, what a tap on it does. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static ShopServer server;

    /** Serves settings, points Constant.IP at the server and starts Firebase as Android would. */
    static void boot(File settings) throws IOException {
        // The earlier server is stopped so each boot serves only its own file.
        if (server != null) {
            server.stop();
        }
        server = new ShopServer(settings);
        Constant.IP = server.url();
        // Cashfree's hosts lead to the server's token stand-in; no other https host is reached.
        System.setProperty("cashfree.server", server.url());
        try {
            // The factory can be set only once per JVM, so it reads the server URL from a property
            // that each boot updates.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Returning null above leaves every other protocol with its default handler.
                    if (!url.getHost().endsWith("cashfree.com")) {
                        throw new IOException("no network here: " + url);
                    }
                    System.setProperty("cashfree.request", url.toString());
                    return new URL(System.getProperty("cashfree.server") + url.getFile().substring(1)).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier boot in this JVM
        }
        // Firebase must be started before any screen uses messaging, as the provider would be on a
        // phone.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Runs the main looper, its clock included, until done answers or about ten seconds pass. */
    static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 200 rounds sleep about ten seconds in all and move the looper clock twenty seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Starts the launcher activity and runs it until it shows a dialog or toast or opens another. */
    static SplashScreen launch() throws Exception {
        // The launcher activity is taken from the manifest, so a change of launcher shows up here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        SplashScreen splash = (SplashScreen) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        runUntil(() -> splash.alter.isShowing() || ShadowToast.getLatestToast() != null
                || shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** Hands link to MainActivity's WebViewClient as a tap would, runs what it starts, and says what happened. */
    static String tap(MainActivity main, String link) throws Exception {
        WebView web = main.findViewById(R.id.webView);
        ShadowActivity shadow = shadowOf(main);
        ShadowToast.reset();
        // Intents left over from an earlier tap are drained so the one read below comes from this
        // tap.
        while (shadow.getNextStartedActivityForResult() != null) {
            // what an earlier tap started
        }
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null);
        StringBuilder out = new StringBuilder(link + "\n  " + (handled ? "taken by the app" : "left to the WebView"));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null) {
            Intent intent = started.intent;
            out.append("\n  started: ").append(intent.toUri(0));
            if (intent.hasExtra(Intent.EXTRA_INTENT)) {
                out.append("\n  chooser for: ").append(intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).toUri(0));
            }
            // A started activity with a request code of -1 was opened with startActivity and gets
            // no result.
            if (started.requestCode >= 0 && intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.razorpay")) {
                out.append("\n  Razorpay's own checkout screen needs Razorpay's servers: not run here");
            } else if (started.requestCode >= 0) {
                payment(main, intent, out);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return out.append("\n  WebView URL: ").append(shadowOf(web).getLastLoadedUrl()).toString();
    }

    /** Runs the payment screen that intent opened to its result and hands that back to MainActivity. */
    private static void payment(MainActivity main, Intent intent, StringBuilder out) throws Exception {
        int resultCode = Activity.RESULT_OK;
        Intent result;
        // A UPI intent names a package but no component.
        if (intent.getComponent() == null) {
            // a UPI app: none is installed here, so it answers as an unpaid one does
            result = new Intent().putExtra("Status", "FAILURE");
        } else {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            out.append("\n  payment screen: ").append(screen.getClass().getName());
            android.view.View shown = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            if (shown instanceof WebView) {
                out.append(", its web view run by ").append(shadowOf((WebView) shown).getWebViewClient().getClass().getName());
            }
            resultCode = shadowOf(screen).getResultCode();
            result = shadowOf(screen).getResultIntent();
        }
        // PayU answers with a TransactionResponse; other screens are reported by their extras.
        Object payu = result == null ? null : result.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
        out.append("\n  payment answer: ").append(payu == null ? result == null ? null : result.getExtras()
                : ((TransactionResponse) payu).getTransactionStatus());
        ShadowToast.reset();
        // The result is handed back with the request code the intent was started for.
        shadowOf(main).receiveResult(intent, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        // Without -Dshop.settings the open-shop file is served.
        boot(new File(System.getProperty("shop.settings", "stubs/shop-open.json")));
        SplashScreen splash = launch();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        if (splash.alter.isShowing()) {
            System.out.println("dialog: " + splash.title.getText() + "\n  " + splash.content.getText()
                    + "\n  [" + splash.ok.getText() + "]");
        } else if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } else if (opened == null) {
            System.out.println("no answer from " + Constant.IP);
        } else {
            System.out.println("opened: " + opened.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
            System.out.println("WebView URL: " + shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
            String links = System.getProperty("links");
            if (links != null) {
                for (String link : Files.readAllLines(new File(links).toPath())) {
                    if (!link.trim().isEmpty()) {
                        System.out.println(tap(main, link.trim()));
                    }
                }
            }
        }
        // Stopped so the server's port is released when the run ends.
        server.stop();
    }
}
