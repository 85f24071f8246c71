package com.telvatro.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.telvatro.usage.view.MainActivity;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartUpTest extends AppTestBase {
    @Test
    @Config(qualifiers = "tr")
    public void startLoadsTheLoginPageAtOnceWithTheStoredPlayerId() throws Exception {
        prefs().edit().putBoolean("userAgreementApproved", true).putString("oneSignalPlayerId", "player-1").commit();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        MainActivity activity;
        long before = (System.currentTimeMillis() + 10800000) / 1000;
        try {
            activity = start();
        } finally {
            TimeZone.setDefault(zone);
        }
        long after = (System.currentTimeMillis() + 10800000) / 1000;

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
}
