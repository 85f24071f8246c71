/*
 * Checks the app's start-up against the test's own payment server. The tests cover the URL the web
 * view loads and the ids in it, when the agreement screen opens over the start, how the device id
 * is chosen, and how the payment fetch stores its answer and retries. Each test builds
 * MainActivity through start(), which queues one payment answer and waits for it to arrive.
 */
package com.telvatro.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import app.uniqueid.DeviceIds;

import com.telvatro.usage.view.MainActivity;
import com.telvatro.usage.view.UserAgreementActivity;

import java.time.Duration;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

public class StartUpTest extends AppTestBase {
    @Test
    @Config(qualifiers = "tr")
    public void startLoadsTheLoginPageAtOnceWithTheStoredPlayerId() throws Exception {
        acceptedWithPlayerId();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TimeZone zone = TimeZone.getDefault();
        // GMT+03:00 is 10,800,000 ms ahead of UTC, so the URL carries local time. Its seconds,
        // truncated by the division, must lie between the values read before and after start().
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        MainActivity activity;
        long before = (System.currentTimeMillis() + 10800000) / 1000;
        try {
            activity = start();
        } finally {
            TimeZone.setDefault(zone);
        }
        long after = (System.currentTimeMillis() + 10800000) / 1000;

        // The login page keeps this fixed host even though portal.url points the payment calls at
        // the test server; tarih ends in 000, so it is whole seconds written as milliseconds.
        Matcher url = Pattern.compile("https://www\\.tracker-portal\\.example/Portal/login\\.asp"
                + "\\?ime=device-1&dil=tr&tarih=(\\d+)000&ptoken=player-1")
                .matcher(shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(url.matches());
        long seconds = Long.parseLong(url.group(1));
        assertTrue(before <= seconds && seconds <= after);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAPlayerIdTheStartStoresThePushServicesIdAndLoadsThePageWithIt() throws Exception {
        // Only the approval is stored, so the start registers with the push service, stores the id
        // it hands back and puts that id after ptoken.
        prefs().edit().putBoolean("userAgreementApproved", true).commit();
        MainActivity activity = start();
        String playerId = prefs().getString("oneSignalPlayerId", "");
        assertFalse(playerId.isEmpty());
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().endsWith("&ptoken=" + playerId));
    }

    @Test
    public void theAgreementOpensOverTheStartUntilItIsAccepted() throws Exception {
        // Without the approval, the agreement activity is started over MainActivity. Building it
        // from that same intent and tapping accept stores the approval and finishes it, after
        // which a new start opens nothing.
        prefs().edit().putString("oneSignalPlayerId", "player-1").commit();
        Intent opened = shadowOf(start()).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), opened.getComponent().getClassName());
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, opened).setup().get();
        agreement.findViewById(R.id.acceptButton).performClick();
        assertTrue(prefs().getBoolean("userAgreementApproved", false));
        assertTrue(agreement.isFinishing());
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void theDeviceIdIsTheStoredOneElseAndroidIdElseARandomUuid() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // With an empty ANDROID_ID and nothing stored, the id is a random UUID; parsing it back
        // checks its canonical form.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "");
        String random = DeviceIds.Companion.getUniqueId(context);
        assertEquals(random, UUID.fromString(random).toString());
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
        // newProcess clears the cached id, so the next call reads storage again; the stored UUID
        // wins over the newly set ANDROID_ID until the PREF_UNIQUE_ID preferences are cleared.
        newProcess();
        assertEquals(random, DeviceIds.Companion.getUniqueId(context));
        context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE).edit().clear().commit();
        newProcess();
        assertEquals("device-1", DeviceIds.Companion.getUniqueId(context));
    }

    @Test
    public void thePaymentFetchStoresTheAnswerAndRetriesAFailureFiveSecondsLater() throws Exception {
        acceptedWithPlayerId();
        MainActivity activity = start();
        assertEquals(SITE, activity.getPaymentResponse().getSite());
        // The first request, made by start(), is the payment fetch to payment.asp under the
        // portal.url base.
        assertEquals("/Portal/payment.asp", server.takeRequest().getPath());
        Runnable fetch = activity.getLoadPaymentTask2();
        Handler handler = activity.getHandler();

        // An HTTP 500 answer clears the stored response and schedules no retry.
        server.enqueue(new MockResponse().setResponseCode(500));
        fetch.run();
        await(() -> activity.getPaymentResponse() == null);
        assertNull(activity.getPaymentResponse());
        assertFalse(handler.hasCallbacks(fetch));

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // The looper's clock stands still between idles, so this uptime is the time the retry is
        // posted from, and the retry is due exactly 5000 ms later.
        long failed = SystemClock.uptimeMillis();
        fetch.run();
        await(() -> handler.hasCallbacks(fetch));
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        assertEquals(failed + 5000, mainLooper.getNextScheduledTaskTime().toMillis());
        // Letting 5 s pass runs the retry, which meets the second disconnect and is posted again.
        // The requests so far are start's fetch, the 500 and the two disconnects, 4 in all.
        mainLooper.idleFor(Duration.ofMillis(5000));
        await(() -> handler.hasCallbacks(fetch));
        assertEquals(4, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"site\": \"" + SITE + "\"}"));
        fetch.run();
        await(() -> activity.getPaymentResponse() != null);
        assertFalse(handler.hasCallbacks(fetch));
    }
}
