/*
 * Hosts a JavaScript-enabled WebView that loads a login URL built from the installation id, the
 * device language, a local-time timestamp and a stored player id. It also posts loadPaymentTask
 * once on the main-thread handler and removes it in onDestroy. Public getters and setters expose
 * the handler, that task, paymentResponse and the loadFailed and reviewOpened flags to helper
 * objects built with this activity. openPaymentSite relies on paymentResponse having been set
 * first.
 */
package com.telvatro.usage.view

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import c.c.ea
import app.ui.AlertClickListener
import app.ui.OpenPaymentSiteAction
import app.ui.PageWebViewClient
import app.ui.PaymentInfoDialog
import app.ui.PaymentPollFunction
import app.ui.PlayerIdCallback

import app.uniqueid.DeviceIds
import app.uniqueid.PreferencesHelper

import com.telvatro.usage.R
import com.telvatro.usage.vo.PaymentResponse

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MainActivity : AppCompatActivity() {

    private var paymentResponse: PaymentResponse? = null
    private var loadFailed = false
    private var reviewOpened = false

    private val handler = Handler()

    /**
     * PaymentPollFunction is the lazy initializer, so this one instance is both posted in onCreate
     * and removed in onDestroy, letting removeCallbacks match it.
     */
    private val loadPaymentTask: Runnable by lazy(PaymentPollFunction(this))

    /**
     * This is looked up again on every access, and it works only after setContentView, because
     * before that the !! throws.
     */
    private val webView: WebView get() = findViewById(R.id.webView)!!

    fun copyToClipboard(text: String, showToast: Boolean) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Creates a new text clip to put on the clipboard.
        val clip = ClipData.newPlainText("ID", text)
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip)
        if (showToast) {
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }
    }

    fun showAlert(context: Context, title: String, message: String, buttonText: String) {
        AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, AlertClickListener(this))
                .create()
                .show()
    }

    /**
     * The market: scheme is tried first, and if no activity handles it, the web store page for the
     * same package opens instead.
     */
    fun openStoreListing(context: Context) {
        val appPackageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    fun  getLoadPaymentTask2(): Runnable {
        return loadPaymentTask
    }

    fun getHandler(): Handler {
        return handler
    }

    fun loadLoginPage() {
        val baseUrl = "https://www.tracker-portal.example/Portal/login.asp?ime=%s&dil=%s&tarih=%s&ptoken=%s"
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        val time = calendar.timeInMillis
        // UTC millis are shifted by the zone offset and cut to whole seconds, then "000" is
        // appended. For example, 1000500 ms at offset 7200000 gives 8200, sent as "8200000", so
        // the sub-second part is dropped.
        val start = (time + calendar.timeZone.getOffset(time)) / 1000
        // The placeholders fill in order: installation id, language code, timestamp, then the
        // stored player id, or an empty string if none is stored.
        val url = String.format(baseUrl, DeviceIds.getUniqueId(this),
                Locale.getDefault().language,
                "${start}000",
                PreferencesHelper.getInstance(this).pref.getString("oneSignalPlayerId", ""))
        webView.loadUrl(url)
    }

    fun showInterstitial() {
        // No second dialog is added while isShowing reports one already.
        if (!PaymentInfoDialog.isShowing()) {
            val interstitialFragment = PaymentInfoDialog.newInstance()
            val fm = supportFragmentManager
            interstitialFragment.isCancelable = false
            interstitialFragment.showsDialog = true
            val ft = fm.beginTransaction()
            val tag = PaymentInfoDialog::class.java.simpleName
            ft.add(interstitialFragment, tag)
            ft.commit()
            // This is assigned after commit, which only schedules the transaction.
            interstitialFragment.installAction = OpenPaymentSiteAction(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // The task runs later from this thread's queue, after onCreate returns.
        handler.post(loadPaymentTask)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = PageWebViewClient(this)
        // With no stored player id, PlayerIdCallback is passed to ea.a. Otherwise the login page
        // loads right away.
        if (PreferencesHelper.getInstance(this).playerId.isEmpty()) {
            ea.a(PlayerIdCallback(this))
        } else {
            loadLoginPage()
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The agreement screen opens on top of this activity, which has already started loading.
        if (!PreferencesHelper.getInstance(this).pref.getBoolean("userAgreementApproved", false)) {
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }
    }

    fun setPaymentResponse(paymentResponse: PaymentResponse?) {
        this.paymentResponse = paymentResponse
    }

    fun getPaymentResponse(): PaymentResponse? {
        return paymentResponse
    }

    fun openPaymentSite() {
        // The prefixed id is copied silently, before any launch is attempted.
        copyToClipboard("onlog1-${DeviceIds.getUniqueId(this)}", false)
        try {
            // A missing launch intent makes startActivity throw, and the catch then opens the
            // store page for that package. A null paymentResponse throws again inside the catch
            // and propagates.
            startActivity(packageManager.getLaunchIntentForPackage(paymentResponse?.site ?: throw NullPointerException()))
        } catch (e: Exception) {
            // The app can't be launched, so its store page is opened instead.
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + (paymentResponse?.site ?: throw NullPointerException()))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Back steps through WebView history before leaving the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears any queued run of the task so it does not fire after destruction.
        handler.removeCallbacks(loadPaymentTask)
    }

    fun setLoadFailed(loadFailed: Boolean) {
        this.loadFailed = loadFailed
    }

    fun isLoadFailed(): Boolean {
        return loadFailed
    }

    fun setReviewOpened(reviewOpened: Boolean) {
        this.reviewOpened = reviewOpened
    }

    fun isReviewOpened(): Boolean {
        return reviewOpened
    }
}
