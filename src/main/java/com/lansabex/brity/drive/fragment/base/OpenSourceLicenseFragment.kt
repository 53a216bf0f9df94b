/*
 * Shows one of three pages in a WebView, chosen by the "page" argument: a bundled open-source
 * license HTML asset, an FAQ detail, or a notice detail, fetched by the "objtId" argument.
 * onAttach reads the arguments, and onViewCreated sets the toolbar title, configures the shared
 * webView and then either loads the asset or starts a request whose LiveData result is rendered
 * through startWebView. startWebView installs a client that sends link taps to external activities
 * and applies theme-based text colour and darkening. The webView field exists from onViewCreated
 * until onDestroyView destroys and nulls it.
 */
package com.lansabex.brity.drive.fragment.base

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.helpcenter.Faq
import com.lansabex.brity.drive.fragment.helpcenter.NoticeDetailItem
import com.lansabex.brity.drive.helper.widget.DriveWebView
import com.lansabex.brity.drive.network.model.NetworkResult

import app.download.ui.DriveItemActionsFragment
import app.drive.folderdetail.OpenSourceLicenseClick
import app.drive.viewmodel.DriveViewModel
import app.data.repository.TrashApiCaller
import app.device.identity.DriveHelper
import app.media.files.DateUtils
import app.media.files.UiUtils
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.upload.progress.AppLogger

/**
 * Implements GestureDetector.OnGestureListener, but every callback below returns false or does
 * nothing, so no gesture is consumed here.
 */
class OpenSourceLicenseFragment : DriveItemActionsFragment(), GestureDetector.OnGestureListener {
    /**
     * Id sent to getFaqDetail or noticeDetail; both loaders dereference it with !!, so it must be
     * present for those pages.
     */
    private var targetId: String? = null
    /**
     * "openSource" is matched exactly and "faqIntent" ignoring case; any other value, including
     * null, falls through to the notice page.
     */
    private var pageName: String? = null
    /** Width in pixels of the left edge where a rightward swipe starts a back step. */
    val swipeEdgeWidth = 100
    private var webView: DriveWebView? = null
    /** Where the current touch went down (raw x), set by the dashboard. */
    var touchStartX = 0f

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            targetId = it.getString("objtId", null)
            pageName = it.getString("page", null)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mFragment = this
        return inflater.inflate(R.layout.fragment_open_source_license, container, false)
    }

    /**
     * Both onStart and onResume rely on onViewCreated having set webView, and on the host being a
     * DashboardActivity, because the cast and !! throw otherwise.
     */
    override fun onResume() {
        super.onResume()
        (context as DashboardActivity).applyDarkModeUserAgent(webView!!)
    }

    override fun onStart() {
        super.onStart()
        (context as DashboardActivity).applyDarkModeUserAgent(webView!!)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as? DashboardActivity)?.setBottomViewVisible(false)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_common)
        val tv_title: TextView? = requireView().findViewById(R.id.toolbar_title)
        val iv_back: ImageView = requireView().findViewById(R.id.ivBack)
        iv_back.visibility = VISIBLE

        // Elvis binds tighter than ==, so this compares (pageName ?: "") with "openSource", and a
        // null pageName never matches.
        val titleName = if (pageName ?: "" == "openSource") {
            getString(R.string.open_source_license)
        } else if ((pageName ?: "").equals("faqIntent", true)) {
            getString(R.string.faq_detail)

        } else {
            getString(R.string.notice) + " " + getString(R.string.detail)
        }

        tv_title?.text = titleName

        iv_back.setOnClickListener(OpenSourceLicenseClick(this))
        // clearHistory empties the back list first, so goBackOrDashboard finds nothing to go back
        // to and calls navigateUp, unlike the page-by-page back behaviour of goBackOrDashboard
        // when called elsewhere.
        toolbar.setNavigationOnClickListener {
            webView?.clearHistory();

            goBackOrDashboard()
        }


        webView = requireView().findViewById(R.id.webView)
        // Wide viewport plus overview mode scales pages to the screen width; text autosizing and
        // the 20 default font size then set readable text.
        webView!!.settings!!.useWideViewPort = true
        webView!!.settings!!.loadWithOverviewMode = true
        webView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.defaultFontSize = 20
        webView?.setBackgroundColor(
            DriveHelper.getThemeColor(
                requireContext(),
                R.attr.body_background_color, "default"
            )
        )

        webView!!.webChromeClient = WebChromeClient()

        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.builtInZoomControls = true
        if (pageName ?: "" == "openSource") {
            showGenericProgress(false)
            // Passing false makes startWebView call loadUrl on the asset path instead of wrapping
            // it as HTML.
            startWebView("file:///android_asset/opensourcelicense.html", false)

            // The spinner is hidden after a fixed 500 ms, whether or not the asset has finished
            // loading.
            Handler(Looper.getMainLooper()).postDelayed({
                hideGenericProgress()
            }, 500)
        } else if ((pageName ?: "").equals("faqIntent", true)) {
            loadFaqDetail()
        } else {
            loadNoticeDetail()
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun loadFaqDetail() {
        val viewModel = ViewModelProvider(this).get(DriveViewModel::class.java)
        if (ApiClientFactory.isNetworkAvailable(0)) {
            showGenericProgress(false)
            val id = targetId!!

            // Each call makes a new LiveData and observer, so a retry from the network alert adds
            // a separate observer for its own request.
            val liveData = MutableLiveData<ApiResponse<Any>>()
            TrashApiCaller.instance
                .enqueue(ApiClientFactory.createApi().getFaqDetail(id), liveData)

            // Observed with the fragment itself as owner rather than its view lifecycle, which is
            // why the lint check is suppressed above.
            liveData.observe(this) {
                onFaqResponse(it)
            }
        } else {
            showNetworkErrorAlert({ loadFaqDetail() }, null)
        }
    }

    /**
     * A null response only hides the spinner. Otherwise resultCode is turned into a string and
     * mapped to a NetworkResult, and that result picks among rendering, a retry alert or the
     * shared error handler.
     */
    private fun onFaqResponse(response: ApiResponse<*>?) {
        hideGenericProgress()

        response?.let {
            when (NetworkResult.fromResultCode(response.resultCode.toString())) {
                NetworkResult.SUCCESS -> {
                    // Unchecked cast: data of any other type throws ClassCastException; null data
                    // or null faqDtlContent leaves the page blank.
                    val faqItem = response.data as Faq?
                    if (faqItem != null) {
                        faqItem.faqDtlContent?.let { content -> startWebView(content, true) }
                    }
                }

                NetworkResult.NETWORK_ERROR -> {
                    showNetworkErrorAlert({ loadFaqDetail() }, null)
                }

                else -> ApiErrorHandler.handleApiError(response.toString(), null)
            }
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun loadNoticeDetail() {
        val viewModel = ViewModelProvider(this).get(DriveViewModel::class.java)
        if (ApiClientFactory.isNetworkAvailable(0)) {
            showGenericProgress(false)
            val id = targetId!!
            val liveData = MutableLiveData<ApiResponse<Any>>()
            TrashApiCaller.instance
                .enqueue(ApiClientFactory.createApi().noticeDetail(id), liveData)

            liveData.observe(this) {
                onNoticeResponse(it)

            }
        } else {
            showNetworkErrorAlert({ loadNoticeDetail() }, null)
        }
    }


    private fun onNoticeResponse(response: ApiResponse<*>?) {
        // The notice header row is looked up before the result is checked and is made visible only
        // after a successful non-null item arrives.
        val li = view?.findViewById<LinearLayout>(R.id.rlRowNotice)

        hideGenericProgress()
        response?.let {
            when (NetworkResult.fromResultCode(response.resultCode.toString())) {
                NetworkResult.SUCCESS -> {
                    val noticeItem = response.data as NoticeDetailItem?
                    if (noticeItem != null) {
                        li?.visibility = VISIBLE
                        val date = view?.findViewById<TextView>(R.id.tvSubTitleNotice)
                        if (date != null) {
                            // A missing start date is passed as an empty string to truncateDate.
                            date.text = DateUtils.truncateDate(
                                noticeItem?.anucStartDt ?: ""
                            )
                        }
                        view?.findViewById<TextView>(R.id.tvTitleNotice)?.text =
                            noticeItem?.anucTitle ?: ""
                        val iv_importance = view?.findViewById<ImageView>(R.id.notice_importance_icon)

                        // equals on a nullable String with ignoreCase: "y" or "Y" shows the icon,
                        // and null or any other value hides it.
                        if (noticeItem.anucImportanceYn.equals("Y", true)) {
                            iv_importance?.visibility = VISIBLE

                        } else {
                            iv_importance?.visibility = GONE
                        }
                        noticeItem.anucDtlContent?.let { content -> startWebView(content, true) }
                    }
                }

                NetworkResult.NETWORK_ERROR -> {
                    showNetworkErrorAlert({ loadNoticeDetail() }, null)
                }

                else -> ApiErrorHandler.handleApiError(response.toString(), null)
            }
        }
    }

    /**
     * Steps back through WebView history while it has entries and only then leaves via the
     * dashboard; a null webView goes straight to navigateUp.
     */
    fun goBackOrDashboard() {
        if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            (context as DashboardActivity).navigateUp()
        }
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private fun startWebView(cntntData: String, isHtmlContent: Boolean) {

        val isDarkTheme = UiUtils.isDarkModeEnabled(requireActivity())


        webView?.webViewClient = object : WebViewClient() {
            // On API 32 and above, after each page load, body text colour is set by a script so it
            // follows the theme read when startWebView ran.
            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)

                // Force the body text colour to match the current theme
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    if (isDarkTheme) {
                        webView?.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");")
                    } else {
                        webView?.loadUrl("javascript:document.body.style.setProperty(\"color\", \"black\");")
                    }
                }
            }

            // Every navigation request is handed to an ACTION_VIEW intent, and true is returned so
            // the WebView itself never follows the link; if no app can handle it, the error is
            // only logged.
            override fun shouldOverrideUrlLoading(view: WebView?, reqWeb: WebResourceRequest?): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, reqWeb?.url)
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    AppLogger.error("WebView", java.lang.StringBuilder().append(ex.message).toString())
                }
                return true
            }
        }
        if (isHtmlContent) {
            // The DriveWebView's own jsInterface object is exposed to page scripts under the name
            // "Android", only for HTML content.
            webView?.addJavascriptInterface(webView!!.jsInterface, "Android")
            applyDarkMode(isDarkTheme)

            // The server content is inserted raw into the body of a minimal HTML document.
            val html = "\n                <!DOCTYPE html>\n                <html>\n                <body>$cntntData</body>\n                </html>\n                "

            if (isDarkTheme) {
                // In dark theme a style forcing white body text is prepended, so the content stays
                // readable over the dark background set earlier.
                webView?.loadDataWithBaseURL(null, "<style>body { color: white !important; }</style>$html", "text/html", "UTF-8", null)
            } else {
                webView?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        } else {
            applyDarkMode(isDarkTheme)
            webView?.loadUrl(cntntData)
        }

    }

    // Algorithmic darkening on API 33+, force dark on API 29-31
    private fun applyDarkMode(isDarkTheme: Boolean) {
        if (isDarkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    // A failure here is logged and loading continues without darkening.
                    webView!!.settings.setAlgorithmicDarkeningAllowed(true)
                } catch (ex: Exception) {
                    AppLogger.error("WebView", java.lang.StringBuilder().append(ex.message).toString())
                }
            }

        } else if (isDarkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <=
            Build.VERSION_CODES.S
        ) {
            @Suppress("DEPRECATION")
            webView?.settings?.forceDark = WebSettings.FORCE_DARK_ON

        }
    }


    override fun onDestroyView() {
        // Destroyed before super and then nulled, so later ?. calls become no-ops and later !!
        // calls would throw.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /**
     * Returning false from onDown declines the gesture from its start.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }


    override fun onLongPress(e: MotionEvent) {

    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }


    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }


}
