/*
 * Drives what MainActivity does when a portal page finishes loading. Each test gets an activity
 * from start() and then plays the web view's part by calling its client's onPageFinished with the
 * portal page plus a query word. It then checks what the app copies, shows or starts. Started
 * intents are taken off the shadow activity's queue in order, so each getNextStartedActivity call
 * consumes one. The main looper is idled after each step because the app's reactions are posted
 * work.
 */
package com.telvatro.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.PaymentInfoDialog;
import app.uniqueid.DeviceIds;

import com.telvatro.usage.view.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class PortalPageTest extends AppTestBase {
    /**
     * Portal page whose query word, appended to it, picks what the finished page makes the app do.
     */
    static final String PAGE = "https://www.tracker-portal.example/Portal/main.asp";
    /**
     * Store web page prefix: a package name appended to it gives that package's listing, for
     * example STORE_PAGE + SITE for the payment app.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    /**
     * The agreement is accepted and a player id is stored, so start() opens nothing over
     * MainActivity and the started-activity queue holds only what the page actions start.
     */
    @Before
    public void accepted() {
        acceptedWithPlayerId();
    }

    /** Plays the web view's part: the page at url has finished loading. */
    void finished(MainActivity activity, String url) {
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Runs the work the client posted in reaction to the finished page.
        mainLooper.idle();
    }

    static String clipboard(MainActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text; if nothing was copied the clip is
        // null, so this throws and fails the test.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aFailedPageShowsTheConnectionAlertAndAFinishedOneIsRevealed() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);
        View loadingBar = activity.findViewById(R.id.loadingBar);
        // The error is reported before the page finishes, so the finish that follows must keep the
        // web view hidden and show the alert instead.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        finished(activity, PAGE);
        assertEquals(View.GONE, loadingBar.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Please check your internet connection.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainLooper.idle();
        assertTrue(activity.isFinishing());

        // A fresh start with no error: the finished page is revealed only after a 500 ms delay, so
        // at 499 ms the view is still hidden and one more millisecond shows it.
        activity = start();
        webView = webView(activity);
        finished(activity, PAGE);
        mainLooper.idleFor(Duration.ofMillis(499));
        assertEquals(View.GONE, webView.getVisibility());
        mainLooper.idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
    }

    @Test
    public void aPaymentLinkCopiesTheIdAndOpensTheInstalledPaymentAppElseItsStorePage() throws Exception {
        MainActivity activity = start();
        // The payment app is installed but has no launcher activity yet, so it cannot be launched
        // and its store page is opened instead.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo paymentApp = new PackageInfo();
        paymentApp.packageName = SITE;
        packages.installPackage(paymentApp);
        finished(activity, PAGE + "?odemeac");
        // The payment link copies the unique id with the onlog1- prefix and, unlike the copy link,
        // shows no toast.
        assertEquals("onlog1-" + DeviceIds.Companion.getUniqueId(activity), clipboard(activity));
        assertNull(ShadowToast.getLatestToast());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(STORE_PAGE + SITE, opened.getDataString());

        // Giving the package a MAIN/LAUNCHER activity makes it launchable, so the same link now
        // starts that component instead of the store page.
        ComponentName launcher = new ComponentName(SITE, SITE + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        finished(activity, PAGE + "?odemeac");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aPaymentLinkWithoutThePaymentAppShowsOneInfoDialogAtATime() throws Exception {
        MainActivity activity = start();
        // With SITE not installed, each payment link asks for the info dialog; a second link while
        // the dialog is showing adds no second fragment.
        finished(activity, PAGE + "?odemeac");
        finished(activity, PAGE + "?odemeac");
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        Dialog dialog = ((PaymentInfoDialog) fragments.get(0)).getDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.CENTER, window.gravity);
        // The dialog window is centered, dims what is behind it, and is 80% of the screen width
        // truncated to int; a 1080 px wide display gives 864 px.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8), window.width);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        // Install opens the payment app's store page and dismisses the dialog, which removes its
        // fragment.
        dialog.findViewById(R.id.installButton).performClick();
        mainLooper.idle();
        assertEquals(STORE_PAGE + SITE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // After a dismissal, a new link shows the dialog again; cancel dismisses it without
        // starting anything.
        finished(activity, PAGE + "?odemeac");
        dialog = ((PaymentInfoDialog) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        dialog.findViewById(R.id.cancelButton).performClick();
        mainLooper.idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCopyLinkCopiesTheDeviceIdAndSaysSo() throws Exception {
        MainActivity activity = start();
        // Unlike the payment link, the copy link copies the bare id with no prefix and confirms
        // with a toast.
        finished(activity, PAGE + "?kopyala");
        assertEquals(DeviceIds.Companion.getUniqueId(activity), clipboard(activity));
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReviewLinkOpensTheStoreListingOncePerRun() throws Exception {
        MainActivity activity = start();
        finished(activity, PAGE + "?yorumyap");
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("market://details?id=com.telvatro.usage", listing.getDataString());
        finished(activity, PAGE + "?yorumyap");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without a market app, the store's web page.
        Intent webListing = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + "com.telvatro.usage"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(webListing, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        activity = start();
        finished(activity, PAGE + "?yorumyap");
        assertEquals(webListing.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backGoesBackInTheWebViewElseLeaves() throws Exception {
        MainActivity activity = start();
        // The pages the web view has shown: the login page, then another.
        shadowOf(webView(activity)).pushEntryToHistory(shadowOf(webView(activity)).getLastLoadedUrl());
        shadowOf(webView(activity)).pushEntryToHistory(PAGE);
        // With two history entries, the first back press goes back inside the web view and keeps
        // the activity; the second, with no page left to return to, finishes it.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
