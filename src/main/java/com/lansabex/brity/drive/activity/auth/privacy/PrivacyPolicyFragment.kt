/*
 * Shows a privacy policy screen that first fetches a list of policy versions, selects the first
 * one, and then fetches that version's terms. The terms are shown either in a WebView, through a
 * signed URL when a file version is present, or as plain text. A bottom sheet (relBottomLayout)
 * holding a RecyclerView lets the user pick another version, and each pick goes through
 * selectTermsItem, which marks the item, retitles the screen, calls loadTerms and refreshes the
 * adapter's list. shouldClearHistory is shared with PrivacyWebViewClient, which clears the WebView
 * history once after each new selection. Back handling closes the sheet first, then walks the
 * WebView history, then navigates up in DashboardActivity.
 */
package com.lansabex.brity.drive.activity.auth.privacy

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.policy.PrivacyData
import com.lansabex.brity.drive.data.policy.TermsAndConditionData
import com.lansabex.brity.drive.helper.widget.DriveWebView

import app.download.ui.DriveItemActionsFragment
import app.share.ui.PrivacyPolicyClickListener
import app.ui.terms.TermsAdapter
import app.auth.TokenHolder
import app.network.api.ApiClientFactory
import app.network.api.getHmac
import app.network.api2.ApiRequests.ApiCallback
import app.device.identity.DriveHelper
import app.media.files.DateUtils
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.callback.ResultCallback

/**
 * The webViewForPrivacyPolicy and shouldClearHistory members are public because
 * PrivacyWebViewClient reads and writes them directly.
 */
class PrivacyPolicyFragment : DriveItemActionsFragment() {
    /**
     * WebView for Privacy Policy
     */
    lateinit var webViewForPrivacyPolicy: DriveWebView

    /**
     * Whether the WebView history is cleared on its next update
     */
    var shouldClearHistory = false

    /**
     * View object for this fragment
     */
    private var privacyPolicyView: View? = null
    /**
     * marked to display that the bottom layout is visible on the screen
     */
    var isBottomLayoutVisible = false
    /**
     * Adapter to show the privacy policy items
     */
    private var termsAdapter: TermsAdapter? = null

    /**
     * The adapter is bound to this list object, so selectTermsItem refills it in place instead of
     * replacing it.
     */
    private val bottomList: ArrayList<TermsAndConditionData> = arrayListOf()
    /**
     * Holds the list last passed to selectTermsItem; the adapter position from the selection
     * listener is used as an index into it.
     */
    private var spinnerList: ArrayList<TermsAndConditionData> = arrayListOf()
    /**
     * The open sheet always takes priority: if it is visible it is hidden whether or not the
     * WebView has history, and only with the sheet hidden does back go to the previous page or
     * leave the screen.
     */
    fun handleBackPress() {
        if (webViewForPrivacyPolicy.canGoBack()) {
            if (isBottomLayoutVisible) {
                requireView().findViewById<RelativeLayout>(ViewIds.relBottomLayout).visibility = View.GONE
                isBottomLayoutVisible = false
            } else {
                webViewForPrivacyPolicy.goBack()
            }
        } else if (isBottomLayoutVisible) {
            requireView().findViewById<RelativeLayout>(ViewIds.relBottomLayout).visibility = View.GONE
            isBottomLayoutVisible = false
        } else {
            (context as DashboardActivity).navigateUp()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        // The inflated view is kept and reused across view recreations, but onViewCreated still
        // runs each time and fetches the list again.
        if (privacyPolicyView == null) {
            privacyPolicyView = inflater.inflate(R.layout.fragment_privacy_policy, container, false)
        }
        return privacyPolicyView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webViewForPrivacyPolicy = view.findViewById(R.id.webViewForPrivacyPolicy)
        // Kept invisible until loadTerms decides between the WebView and the plain text view.
        webViewForPrivacyPolicy.visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(ViewIds.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.toolbar_title)?.text = getString(R.string.privacy_policy)
        if (context is DashboardActivity) {
            (context as DashboardActivity).setBottomViewVisible(false)
        }
        requireView().findViewById<ImageView>(ViewIds.ivBack)?.setOnClickListener(PrivacyPolicyClickListener(this))

        // bottom list
        requireView().findViewById<LinearLayout>(ViewIds.linSelect)?.setOnClickListener {
            showBottomLayout()
        }
        // The request runs asynchronously, so its callback can arrive after termsAdapter is
        // created below; selectTermsItem only reaches the adapter through a null-safe call.
        loadPrivacyList("100")
        termsAdapter = TermsAdapter(requireContext(), bottomList, mListener = termsSelectionListener)
        requireView().findViewById<RecyclerView>(ViewIds.rvBottomList).layoutManager = LinearLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(ViewIds.rvBottomList).adapter = termsAdapter
        requireView().findViewById<RelativeLayout>(ViewIds.relBottomLayout)?.setOnClickListener {
            hideBottomLayout()
        }
    }

    /**
     * Selecting a row applies the selection and closes the sheet in one step; the action string is
     * ignored.
     */
    private  val termsSelectionListener = object : ActionListener {
        override fun performAction(action: String, position: Int) {
            selectTermsItem(position, spinnerList)
            requireView().findViewById<RelativeLayout>(ViewIds.relBottomLayout).visibility = View.GONE
            isBottomLayoutVisible = false
        }
    }

    private fun showBottomLayout() {
        requireView().findViewById<RelativeLayout>(ViewIds.relBottomLayout).visibility = View.VISIBLE
        isBottomLayoutVisible = true
    }

    private fun hideBottomLayout() {
        requireView().findViewById<RelativeLayout>(ViewIds.relBottomLayout)?.visibility = View.GONE
        isBottomLayoutVisible = false
    }
    /**
     * Needs a network connection; without one an alert offers a retry with the same termId or
     * dismisses the progress.
     */
    private fun loadTerms(termId: String) {
        if (!checkNetworkConnection(0)) {
            showNetworkErrorAlert({ loadTerms(termId) }, { hideGenericProgress() })
            return
        }
        showGenericProgress(false)
        val apiCallback = ApiCallback<ApiResponse<TermsAndConditionData?>?>(object : ResultCallback {
            override fun onResponse(data: Any?) {
                // Only resultCode 200 with non-null data changes the views; any other response
                // leaves them as they were, but progress is still hidden at the end.
                val response = data as ApiResponse<*>?
                if (response != null && response.resultCode == 200 && response.data != null) {
                    val termsAndConditionData = response.data as TermsAndConditionData?
                    if (termsAndConditionData != null) {
                        // A non-empty fileVerSno selects HTML rendering in the WebView; otherwise
                        // termsContent is shown as plain text.
                        if (!termsAndConditionData.fileVerSno.isNullOrEmpty()) {
                            view?.findViewById<TextView>(ViewIds.tvPrivacy)?.visibility = View.GONE
                            webViewForPrivacyPolicy.visibility = View.VISIBLE
                            val termsId = termsAndConditionData.termsId
                            val apiUrl = "/common/v1/helpcenter/terms/html/$termsId"
                            // The HMAC is computed over the path alone, with the token's chip
                            // value, and is then sent with tuid as query parameters of the full
                            // URL.
                            val hmac = getHmac(apiUrl, TokenHolder.token?.auth?.chip!!)
                            val url =
                                "${app.network.api.ServerConfig.baseUrl("https://m.storage.example")}/common/v1/helpcenter/terms/html/${termsId!!}?tuid=${TokenHolder.token?.auth?.tuid!!}&hmac=${hmac!!}"
                            // requireContext and requireActivity throw when the fragment is
                            // detached, so the WebView setup is skipped if the response arrives
                            // late.
                            if (isAdded) {
                                view?.findViewById<ScrollView>(ViewIds.scrollView)?.visibility =
                                    View.VISIBLE
                                webViewForPrivacyPolicy.setBackgroundColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_background_color,
                                        "default"
                                    )
                                )
                                val isDarkMode = UiUtils.isDarkModeEnabled(requireActivity())
                                if (isDarkMode) {
                                    // API 33 and up use algorithmic darkening through
                                    // WebSettings; API 29 to 31 use forceDark; below 29 only
                                    // the styles injected by the client darken the page.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                                        // On API 32 the outer check passes but this one does not,
                                        // so neither dark setting is applied there and only the
                                        // styles injected by the client darken the page.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            try {
                                                webViewForPrivacyPolicy.settings.setAlgorithmicDarkeningAllowed(
                                                    true
                                                )
                                            } catch (e: Exception) {
                                                AppLogger.error(
                                                    "WebView",
                                                    "${e.message}"
                                                )
                                            }
                                        }
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                                        @Suppress("Deprecation")
                                        webViewForPrivacyPolicy.settings.forceDark =
                                            WebSettings.FORCE_DARK_ON
                                        webViewForPrivacyPolicy.visibility = View.VISIBLE
                                    }
                                }
                                // A new PrivacyWebViewClient with the current dark mode flag is
                                // assigned on every loadTerms call; it hides progress when the
                                // page finishes and, in dark mode, shows the WebView 3000 ms after
                                // the styles are injected.
                                webViewForPrivacyPolicy.loadUrl(url)
                                val mWebSettings: WebSettings = webViewForPrivacyPolicy.settings
                                mWebSettings.javaScriptCanOpenWindowsAutomatically = true
                                mWebSettings.javaScriptEnabled = true
                                mWebSettings.builtInZoomControls = true
                                // Tests the FLAG_DEBUGGABLE bit of the app flags, so contents
                                // debugging is turned on only for debuggable builds; the call is
                                // static and affects every WebView in the process.
                                if (0 != requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                                    WebView.setWebContentsDebuggingEnabled(true)
                                }
                                webViewForPrivacyPolicy.webViewClient =
                                    PrivacyWebViewClient(isDarkMode, this@PrivacyPolicyFragment)
                            }
                        } else {
                            // This is the plain-text path: the text view shows termsContent and
                            // the WebView is removed from layout.
                            view?.findViewById<TextView>(ViewIds.tvPrivacy)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(ViewIds.tvPrivacy)?.text =
                                termsAndConditionData.termsContent
                            webViewForPrivacyPolicy.visibility = View.GONE
                        }
                    } else {
                        // With no terms data the text is hidden, while the WebView keeps whatever
                        // visibility it had.
                        view?.findViewById<TextView>(ViewIds.tvPrivacy)?.visibility = View.GONE
                    }
                }
                hideGenericProgress()
            }

            override fun onFailure(t: Throwable) {
                hideGenericProgress()
            }
        })
        // Both the response and failure paths of this callback hide the progress shown above.
        ApiClientFactory.instance.createApi().getHelpCenterTerms(termId).enqueue(apiCallback)
    }

    /**
     * The limit is passed through as the list request's size argument; onViewCreated calls this
     * with "100".
     */
    private fun loadPrivacyList(limit: String) {
        if (isAdded && context != null) {
            if (!checkNetworkConnection(0)) {
                // If the network is missing here, dismissing the alert leaves the screen instead
                // of just hiding progress, because nothing has been loaded yet.
                showNetworkErrorAlert({ loadPrivacyList(limit) },
                    { (context as DashboardActivity).navigateUp() })
                return
            }
            showGenericProgress(false)
            val apiCallback = ApiCallback<ApiResponse<PrivacyData?>>(object : ResultCallback {
                override fun onResponse(data: Any?) {
                    val response = data as ApiResponse<*>?
                    if (response != null && response.resultCode == 200 && response.data != null) {
                        val termsConditionsList = response.data as PrivacyData
                        val policyList = termsConditionsList.list as ArrayList<TermsAndConditionData>?
                        if (policyList?.isEmpty() != true) {
                            // Item 0 is auto-selected so that terms load without user input.
                            selectTermsItem(0, policyList)
                        }
                    }
                    hideGenericProgress()
                }

                override fun onFailure(t: Throwable) {
                    hideGenericProgress()
                }
            })
            ApiClientFactory.instance.createApi().getPrivacyList(limit).enqueue(apiCallback)
        }
    }

    /**
     * Handles the selection of a terms and conditions item from a list.
     *
     * This function updates the selection status of items in the `spinnerList`, loads relevant terms content, and updates various UI elements related to the selected item.
     *
     * @param position The position of the selected item in the list.
     * @param termsConditionsList The list of terms and conditions items.
     */
    @SuppressLint("SetTextI18n")
    private fun selectTermsItem(position: Int, termsConditionsList: ArrayList<TermsAndConditionData>?) {
        // Network availability is checked before any state changes; if it fails, the alert retries
        // with the same position and list, and dismissing it does nothing.
        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            // Set before loadTerms so that the next history update in PrivacyWebViewClient clears
            // older pages, and back then does not return to a previous version.
            shouldClearHistory = true
            spinnerList = termsConditionsList!!
            // All flags are cleared before one is set, so exactly one item in the list is marked
            // selected.
            termsConditionsList.forEach { it.isSelected = false }
            val data = spinnerList[position]
            data.isSelected = true
            val initialDate = data.termsRegDt.toString()
            // The registration timestamp is cut from the "yyyy-MM-dd HH:mm:ss.SSS" form to its
            // "yyyy-MM-dd" part; if reformatting returns null, the title ends with an empty date.
            val modifiedDate =
                DateUtils.instance.reformatDate(initialDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd") ?: ""
            if (modifiedDate.isNotEmpty()) {
                view?.findViewById<LinearLayout>(ViewIds.linSelect)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<LinearLayout>(ViewIds.linSelect)?.visibility = View.VISIBLE
            }
            // The title reads as the policy name followed by the modified-on label and the date in
            // parentheses.
            view?.findViewById<TextView>(ViewIds.tvSelectedTitle)?.text =
                "${getString(R.string.privacy_policy)} (${getString(R.string.modified_on)} $modifiedDate)"
            loadTerms(data.termsId.toString())
            // The sheet's list is rebuilt from spinnerList after loadTerms starts, and the full
            // notify redraws every row's selected state.
            bottomList.clear()
            bottomList.addAll(spinnerList)
            termsAdapter?.notifyDataSetChanged()

        } else {
            showNetworkErrorAlert({ selectTermsItem(position,termsConditionsList) }, { })
        }
    }

    companion object
}
