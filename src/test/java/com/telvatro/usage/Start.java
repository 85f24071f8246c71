package com.telvatro.usage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telvatro.usage.view.MainActivity;
import com.telvatro.usage.vo.PaymentResponse;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, from the launcher's intent, lets it run a few
 * seconds and prints what it shows. Run it as the README says; the test runs skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher's intent, so the app starts as from the home screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // No portal.url is set here, so the payment request goes to the default portal; the loop
        // allows about 3 s of real and looper time.
        for (int i = 0; i < 30 && activity.getPaymentResponse() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("The web view loaded: " + shadowOf(webView).getLastLoadedUrl());
        Intent over = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opened over it: " + (over == null ? "nothing" : over.getComponent().getClassName()));
        PaymentResponse payment = activity.getPaymentResponse();
        // None when no answer came within the loop.
        System.out.println("Payment site: " + (payment == null ? "none came" : payment.getSite()));
    }
}
