/*
 * Reacts to WebView page loads for MainActivity. A load error recorded by onReceivedError turns
 * the next onPageFinished into an error alert. A clean load instead reveals the web view, then
 * runs at most one action chosen by keywords in the URL: opening the payment site or an
 * interstitial, copying the device's unique id, or opening the store listing once for a review.
 * State is shared through the activity: the load-failed and review-opened flags, and the payment
 * response that PaymentCallback stores.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.uniqueid.DeviceIds;

import com.telvatro.usage.R;
import com.telvatro.usage.view.MainActivity;
import com.telvatro.usage.vo.PaymentResponse;

import kotlin.text.StringsKt;

public final class PageWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public PageWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onReceivedError sets this flag, and this branch leaves it as it is.
        if (this.activity.isLoadFailed()) {
            ProgressBar progressBar = this.activity.findViewById(R.id.loadingBar);
            progressBar.setVisibility(View.GONE);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            MainActivity mainActivity = this.activity;
            String string = mainActivity.getString(R.string.error);
            String string2 = this.activity.getString(R.string.check_internet_connection);
            String string3 = this.activity.getString(R.string.ok);
            mainActivity.showAlert(mainActivity, string, string2, string3);
        } else {
            this.activity.setLoadFailed(false);
            WebView webView = this.activity.findViewById(R.id.webView);
            if (webView.getVisibility() == View.GONE) {
                // WebViewRevealTask runs after 500 ms, and only when the view is hidden, for
                // example after an earlier failed load.
                webView.postDelayed(new WebViewRevealTask(this), 500);
            }
            Boolean bool = null;
            // A null url throws NullPointerException here. The keywords are checked in order, so a
            // URL containing both "odemeac" and "kopyala" takes only the payment branch.
            Boolean valueOf = url != null ? Boolean.valueOf(StringsKt.contains(url, "odemeac", false)) : null;
            if (valueOf == null) {
                throw new NullPointerException();
            } else if (valueOf.booleanValue()) {
                PaymentResponse paymentResponseOf = this.activity.getPaymentResponse();
                String site = paymentResponseOf != null ? paymentResponseOf.getSite() : null;
                // A missing payment response, such as before the first successful poll, or a
                // missing site throws NullPointerException.
                if (site == null) {
                    throw new NullPointerException();
                }
                // The site value is used as a package name. getApplicationInfo throws
                // NameNotFoundException for an unknown package, so installed stays false and the
                // interstitial is shown instead.
                boolean installed = false;
                try {
                    this.activity.getPackageManager().getApplicationInfo(site, 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    // the package is not installed
                }
                if (installed) {
                    this.activity.openPaymentSite();
                } else {
                    this.activity.showInterstitial();
                }
            } else {
                if (url != null) {
                    bool = Boolean.valueOf(StringsKt.contains(url, "kopyala", false));
                }
                if (bool == null) {
                    throw new NullPointerException();
                } else if (bool.booleanValue()) {
                    MainActivity mainActivity2 = this.activity;
                    mainActivity2.copyToClipboard(DeviceIds.Companion.getUniqueId(mainActivity2), true);
                } else {
                    if (url != null) {
                        bool = Boolean.valueOf(StringsKt.contains(url, "yorumyap", false));
                    }
                    if (bool == null) {
                        throw new NullPointerException();
                    } else if (bool.booleanValue() && !this.activity.isReviewOpened()) {
                        MainActivity mainActivity3 = this.activity;
                        mainActivity3.openStoreListing(mainActivity3);
                        this.activity.setReviewOpened(true);
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This only records the failure; the alert is shown later from onPageFinished.
        this.activity.setLoadFailed(true);
    }
}
