package com.telvatro.usage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import app.network.ApiClient;
import app.ui.PaymentInfoDialog;
import app.uniqueid.DeviceIds;
import app.uniqueid.PreferencesHelper;

import com.telvatro.usage.view.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, against a payment server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SITE = "com.telvatro.pay";

    @Rule
    public MockWebServer server = new MockWebServer();

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        // What the app keeps per process starts anew, as in a new process.
        PreferencesHelper.instance = null;
        ApiClient.instance = null;
        PaymentInfoDialog.showing = false;
        // uniqueId is a private static cache, reached by reflection; a null receiver sets a static
        // field.
        Field uniqueId = DeviceIds.class.getDeclaredField("uniqueId");
        uniqueId.setAccessible(true);
        uniqueId.set(null, null);
        // Read when ApiClient is next built, which the nulled instance forces; the trailing slash
        // keeps the base URL valid.
        System.setProperty("portal.url", server.url("/Portal/").toString());
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A user who accepted the agreement and whose player id came earlier. */
    void acceptedWithPlayerId() {
        prefs().edit().putBoolean("userAgreementApproved", true).putString("oneSignalPlayerId", "player-1").commit();
    }

    /** Starts MainActivity from the launcher and waits for the payment server's answer. */
    MainActivity start() throws Exception {
        // One answer per start, queued before launch because the activity asks for the payment
        // site while starting.
        server.enqueue(new MockResponse().setBody("{\"site\": \"" + SITE + "\"}"));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        await(() -> activity.getPaymentResponse() != null);
        return activity;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // At most 100 polls 50 ms apart, about 5 s; a condition still false does not fail here,
        // the caller's asserts do.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        // Runs what the network thread posted to the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }
}
