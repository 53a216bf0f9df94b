/*
 * Shows the app's service information screen: the installed version name, a build time label that
 * starts hidden, and rows that lead to the privacy policy and open-source license pages. When the
 * view is created, it reads the version from the package manager, starts an update check through
 * ApiRequests with an UpdateCheckCallback for this fragment, and then wires the click listeners.
 * Both navigation rows share one listener, which picks the destination by comparing the clicked
 * view's id with the stored layouts. Those layouts must therefore be assigned before any click
 * arrives. Tapping the app icon counts taps in clickCount and shows the build time label from the
 * fifth tap on.
 */
package com.lansabex.brity.drive.activity.auth.privacy

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.download.ui.DriveItemActionsFragment
import app.media.files.UiUtils
import app.network.api2.ApiRequests
import app.share.ui.OpenDashboardClickListener
import app.share.ui.UpdateCheckCallback
import app.upload.progress.AppLogger

class ServiceInfoFragment : DriveItemActionsFragment() {

    var privacyPolicyLayout: LinearLayout? = null
    var openSourceLicenseLayout: LinearLayout? = null
    var buildTimeView: TextView? = null

    /**
     * Counts taps on the app icon. It is reset to 0 in onViewCreated, so the five-tap count starts
     * over each time the view is created.
     */
    var clickCount = 0


    var versionName = ""
    /**
     * Link opened by openUrl. The initial empty value makes openUrl do nothing, and the !! there
     * throws if this is ever set to null.
     */
    var url: String? = ""
    val navigationClickListener = View.OnClickListener { onNavigationClick(it) }
    val versionClickListener = View.OnClickListener { revealBuildTime(it) }

    /**
     * Opens url in whatever activity handles ACTION_VIEW. If no app can handle it, the
     * ActivityNotFoundException is logged and the tap has no other effect.
     */
    private fun openUrl(view: View) {
        val ctx = context
        val link = url!!
        AppLogger.info(UiUtils.TAG, "open url : $link")
        if (ctx != null && link.isNotEmpty()) {
            try {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (exception: ActivityNotFoundException) {
                AppLogger.errorWithThrowable(ctx.javaClass.simpleName, "error occurred", exception)
            }
        }
    }

    private fun revealBuildTime(view: View) {
        clickCount += 1
        // Uses >=, so taps 1 to 4 do nothing, tap 5 reveals the label, and later taps keep it
        // visible.
        if (clickCount >= 5) {
            buildTimeView!!.visibility = View.VISIBLE
        }
    }

    private fun onNavigationClick(view: View) {
        // The branches compare against ids read from the stored layouts at click time, so
        // onViewCreated must have run first. A view matching neither id is ignored.
        when (view.id) {
            openSourceLicenseLayout!!.id -> {
                // The open-source destination receives "openSource" under the key "page".
                val bundle = Bundle().apply { putString("page", "openSource") }
                (context as DashboardActivity).navigateTo(R.id.destOpenSourceLicense, bundle)
            }

            privacyPolicyLayout!!.id -> {
                (context as DashboardActivity).navigateTo(R.id.destPrivacyPolicy)
            }
        }
    }

    /**
     * With a connection, it shows the progress overlay and starts the update check, leaving the
     * reply to UpdateCheckCallback. Without one, it asks DashboardActivity for a network error
     * alert whose retry action runs this method again.
     */
    fun loadServiceInfo() {
        if (checkNetworkConnection(0)) {
            requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.VISIBLE
            ApiRequests.checkForUpdate(UpdateCheckCallback(this))
            return
        }
        (activity as DashboardActivity).showNetworkErrorAlert(Runnable { retryServiceInfo() })
    }

    private fun retryServiceInfo() {
        loadServiceInfo()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        return inflater.inflate(R.layout.fragment_service_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = context
        // The bottom bar is hidden only when the host is a DashboardActivity.
        if (ctx is DashboardActivity) {
            ctx.setBottomViewVisible(false)
        }
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.serviceInformation)
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(OpenDashboardClickListener(this))

        val application = BaseApplication.getInstance()
        var packageName: String? = null

        // packageName is always null at this point, so the application's own package name is looked up.
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = application.packageName
            }
            versionName = application.packageManager.getPackageInfo(packageName!!, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.warnWithThrowable("e", "Could not get package name: ", e)
            versionName = ""
        }
        // The update check starts before the row listeners below are attached. requireView is
        // valid here because onViewCreated runs after the view exists.
        loadServiceInfo()
        privacyPolicyLayout = view.findViewById(R.id.privacyPolicyLayout)
        privacyPolicyLayout!!.setOnClickListener(navigationClickListener)
        openSourceLicenseLayout = view.findViewById(R.id.openSourceLicenseLayout)
        openSourceLicenseLayout!!.setOnClickListener(navigationClickListener)
        clickCount = 0
        buildTimeView = view.findViewById(R.id.buildTimeTextView)
        buildTimeView!!.text = "1970-01-01-00:00"
        // Each tap on the app icon goes to revealBuildTime.
        view.findViewById<ImageView>(R.id.appIconImageView).setOnClickListener(versionClickListener)
        requireView().findViewById<TextView>(R.id.currentVersionTextView).text = versionName
        requireView().findViewById<TextView>(R.id.verInfoTextView1).setOnClickListener(::openUrl)
    }

}
