package com.lansabex.brity.drive.activity.auth.privacy

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lansabex.brity.drive.R

import app.upload.progress.AppLogger

/**
 * WebViewClient for the  Privacy WebView.
 * This class handles the page loading, styles, color and command for the HTML content.
 *
 * @property isDarkMode  boolean return  whether is set to dark mode or not
 * @property fragment primary privacy fragment instance
 */
class PrivacyWebViewClient(private val isDarkMode: Boolean, private val fragment: PrivacyPolicyFragment) :
    WebViewClient() {

    /**
     * Clears the WebView history once after a new terms item has been selected.
     */
    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // Runs once per selection: clearing after the new page enters history drops the entries
        // left by the previous policy.
        if (fragment.shouldClearHistory) {
            fragment.shouldClearHistory = false
            fragment.webViewForPrivacyPolicy.clearHistory()
        }
    }

    /**
     * Notify the host application that a page has finished loading.
     * @param view The webview initiating the callback.
     * @param url  The url of the page.
     */
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        fragment.hideGenericProgress()
        if (isDarkMode) {
            // Injects a style that forces black backgrounds and white text on body, div, mark and
            // li, and inverts and hue-shifts images so they stay readable on black.
            val js =
                "javascript:(function(){var style= document.createElement('style');style.innerHTML='" + "body{ background-color: black !important; color: white !important; }" +
                        "img{ background -color: black !important; " +
                        "filter: brightness(0)invert(1) sepia(1) saturate(5) hue-rotate(180deg);}" +
                        "';document.head.appendChild(style);var tds = document.getElementsByTagName('div');for(var i = 0 ; i < tds.length; i++) {tds[i].style.backgroundColor = '#000000';}" +
                        "var tds = document.getElementsByTagName('mark');for(var i = 0 ; i < tds.length; i++) {tds[i].style.backgroundColor = '#000000';}" +
                        "var tds = document.getElementsByTagName('li');for(var i = 0 ; i < tds.length; i++) {tds[i].style.color = '#ffffff';}" +
                        "var tds = document.getElementsByTagName('mark');for(var i = 0 ; i < tds.length; i++) {tds[i].style.color = '#ffffff';}" + "})()"
            view.evaluateJavascript(js) { data ->
                AppLogger.info("MyPrivacyApp", data)
                // The WebView is shown 3000 ms after the script result returns, posted on the main
                // thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    fragment.webViewForPrivacyPolicy.visibility = View.VISIBLE
                }, 3000)
            }
        }
    }

    /**
     * Notify the host application that a page has started loading.
     * @param view The webview initiating the callback.
     * @param url  The url to be loaded.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (isDarkMode) {
            // Paints the WebView background black before content renders in dark mode.
            fragment.webViewForPrivacyPolicy.setBackgroundColor(fragment.resources.getColor(R.color.black_2))
        }
    }

    /**
     * Notify the host application that SSL error occurred while loading a resource.
     * @param view    The WebView that is initiating the callback.
     * @param handler An SslErrorHandler object that will handle the response.
     * @param certificateError The SSL error object.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, certificateError: SslError) {
        when (certificateError.primaryError) {
            SslError.SSL_IDMISMATCH -> {
                AppLogger.debug("onReceivedSslError: ", "The certificate Hostname mismatch.")
            }
            SslError.SSL_EXPIRED -> {
                AppLogger.debug("onReceivedSslError: ", "The certificate has expired.")
            }
            SslError.SSL_NOTYETVALID -> {
                AppLogger.debug("onReceivedSslError: ", "The certificate is not yet valid.")
            }
            SslError.SSL_UNTRUSTED -> {
                AppLogger.debug("onReceivedSslError: ", "The certificate authority is not trusted")
            }
        }
        // The default handling cancels the load for every SSL error; the branches above only log
        // which check failed.
        super.onReceivedSslError(view, handler, certificateError)
    }

    /**
     * Give the host application a chance to take over the control when a new url about to be loaded in the current
     * WebView.
     * @param view The webview initiating the callback.
     * @param url  The url of the page.
     * @return true to cause the current WebView to abort loading the URL, false otherwise.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Every link, including ones followed inside the page, opens in this same WebView.
        view.loadUrl(url)
        return false
    }
}
