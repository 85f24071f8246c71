/*
 * PageWebViewClient posts this 500 ms after a clean page load when the web view is hidden; it
 * finds both views through the client's activity field.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telvatro.usage.R;

/** Hides the loading bar and shows the web view. */
public final class WebViewRevealTask implements Runnable {
    public final PageWebViewClient client;

    public WebViewRevealTask(PageWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        ProgressBar progressBar = this.client.activity.findViewById(R.id.loadingBar);
        progressBar.setVisibility(View.GONE);
        WebView webView = this.client.activity.findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);
    }
}
