/*
 * WebView client for tutorial pages: once a page finishes loading, it runs JavaScript that reveals
 * the content and background elements matching the pager adapter's language.
 */
package com.lansabex.brity.drive.adapter.tutorial

import android.webkit.WebView
import android.webkit.WebViewClient
import drive.ui.tutorial.TutorialPagerAdapter

public class TutorialWebViewClient(private val config: TutorialPagerAdapter) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {

        // Only "ko" gets the Korean elements; any other value, including null, shows the English
        // ones, and a null view runs nothing.
        if (config.language == "ko") {
            view?.loadUrl("javascript:(function() { document.getElementById('ko').style.display='block';})()")
            view?.loadUrl("javascript:(function() { document.getElementById('ko_bg').style.display='block';})()")
        }
        else {
            view?.loadUrl("javascript:(function() { document.getElementById('eng').style.display='block';})()")
            view?.loadUrl("javascript:(function() { document.getElementById('eng_bg').style.display='block';})()")
        }

    }

}
