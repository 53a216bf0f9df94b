/*
 * Shows the help center screen and wires its actions. On first view creation it sets row
 * visibility by tenant, user section, device and host activity, then fetches the help center email
 * and phone for the tenant and language code. A shimmer placeholder covers the content until
 * either fetch callback removes it. The call action dials the fetched number after a bottom-sheet
 * confirmation. The send-log action, after its own sheet, reads the whole log file into memory and
 * posts its metadata, then hands the bytes, the returned file id and an HMAC to UploadLogService.
 */
package com.lansabex.brity.drive.fragment.helpcenter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItemMetaData
import com.lansabex.brity.drive.data.common.HelpCenter
import com.lansabex.brity.drive.data.upload.UploadDriveMetaData
import com.lansabex.brity.drive.data.upload.UploadRequestData
import com.lansabex.brity.drive.network.model.NetworkResult
import com.lansabex.brity.drive.service.base.UploadLogService
import app.download.ui.DriveItemActionsFragment
import app.crash.Constants
import e.g.a.a.g.callback.ResultCallback
import app.ui.helper.KnoxLogger as LogFileHolder
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import app.auth.TokenHolder
import app.network.api.ApiClientFactory
import app.network.api.getHmac
import app.network.api2.ApiRequests.ApiCallback
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.media.files.DateUtils as DateFormatUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

class ServiceDeskFragment : DriveItemActionsFragment(), DialogInterface.OnClickListener {
    /**
     * Shown in tvEmail; getHelpCenterInfo fills it from the help center address, or from the light
     * email when that address is null.
     */
    private var eflComHelpCenterEmail: String? = null
    /**
     * Raw phone text from the help center response; the call action strips every non-digit before
     * dialing.
     */
    private var eflComHelpCenterTel: String? = ""
    /**
     * Holds the last bottom sheet created by the call or send-log action; each action replaces it,
     * and dismissServiceDeskDialog acts on this reference only.
     */
    private var builderServiceDesk: BottomSheetDialog? = null
    private var tenantId: String? = ""
    /**
     * Guards onViewCreated so setup, the fetch and the listener wiring run once per fragment
     * instance, even when the cached view is returned again.
     */
    private var initServiceData = false
    /**
     * Inflated once and returned by every later onCreateView, so a recreated view keeps its filled
     * fields and listeners.
     */
    private var serviceDeskView: View? = null
    private var strDate: String? = null

    /**
     * Reads the stream to its end in 65,535-byte chunks and returns all bytes at once. A 5 MB log
     * is held in memory along with the copy made by toByteArray. The caller owns closing the
     * stream.
     */
    @Throws(IOException::class)
    private fun getBytesFromInputStream(`is`: InputStream): ByteArray {
        val os = ByteArrayOutputStream()
        val buffer = ByteArray(0xFFFF)
        var len = `is`.read(buffer)
        // read returns -1 only at end of stream; a zero-length read keeps the loop going.
        while (len != -1) {
            os.write(buffer, 0, len)
            len = `is`.read(buffer)
        }
        return os.toByteArray()
    }

    private fun getHelpCenterInfo() {
        // Read first, and this getter needs the view: for a user without a language code it also
        // hides the send-log row.
        val locale = languageCode
        tenantId = this.getTenantId()
        // When getTenantId returns its fallback value, the tenant stored in preferences is used
        // instead and the partner request row is hidden.
        if (this.tenantId == "10010") {
            tenantId = AppPreferences.getTenantId()
            requireView().findViewById<RelativeLayout>(R.id.rlReqPartner).visibility = View.GONE
        }

        ApiClientFactory.createApi().getHelpCenterInfo(locale, tenantId!!).enqueue(ApiCallback(object : ResultCallback {
            override fun onResponse(data: Any?) {
                val response = data as ApiResponse<HelpCenter>?
                if (response != null) {
                    if (response.resultCode == 200) {
                        if (response.data != null) {
                            // Prefers the help center email; when it is null the light email is
                            // taken, and if that is null too the field shows empty text.
                            eflComHelpCenterEmail = if (response.data!!.EFL_COM_HELPCENTER_EMAIL != null)
                                response.data!!.EFL_COM_HELPCENTER_EMAIL
                            else
                                response.data!!.EFL_COM_EFSS_LIGHT_EMAIL
                            eflComHelpCenterTel = response.data!!.EFL_COM_HELPCENTER_TEL
                            // The view?. calls skip the update when the callback arrives after the
                            // view is gone.
                            view?.findViewById<TextView>(R.id.tvEmail)?.text = if (eflComHelpCenterEmail != null) eflComHelpCenterEmail else ""
                            view?.findViewById<TextView>(R.id.telephoneNumber)?.text = if (eflComHelpCenterTel != null) eflComHelpCenterTel else ""
                        }
                    }
                }
                // Runs for null responses and every result code, so the content reappears with
                // whatever text it held before the fetch.
                removeShimmerEffectAnimationServiceDesk()
            }

            override fun onFailure(t: Throwable) {
                hideCircularProgress()
                removeShimmerEffectAnimationServiceDesk()
            }
        }))
    }

    // Tenant from the arguments, then from the signed-in user, else the default tenant
    private fun getTenantId(): String {
        if (arguments?.containsKey("tenantId") == true) {
            return arguments?.getString("tenantId")!!
        }
        // An empty tenant on the user falls through to the fallback, the same as when there is no
        // user.
        if (!TokenHolder.user?.tenantId.isNullOrEmpty()) {
            return TokenHolder.user?.tenantId!!
        }
        return "10010"
    }

    // Help center language code: "001" Korean (also when no configuration), "003" Chinese, "002" otherwise
    private val languageCode: String
        get() {
            val user = TokenHolder.user
            if (user != null && !user.langCd.isNullOrEmpty()) {
                return TokenHolder.user?.langCd!!
            }

            // Only reached when the user has no language code; each time the getter runs for such
            // a user it hides the send-log row again.
            requireView().findViewById<RelativeLayout>(R.id.sendLogLayout).visibility = View.GONE
            val locale: Locale
            val res = BaseApplication.instance.applicationContext.resources

            if (res == null || res.configuration == null) return "001"

            // Uses the primary configured locale. For ja_JP neither branch below matches, so "002"
            // is returned.
            locale = res.configuration.locale

            // Korean equality is exact. KOREA is ko_KR, so a plain "ko" locale maps to "002".
            // Any Chinese locale (zh, zh_CN, zh_TW) matches by language and maps to "003".
            return when {
                locale == Locale.KOREA -> {
                    "001"
                }
                locale.language == Locale.CHINESE.language -> {
                    "003"
                }
                else -> {
                    "002"
                }
            }
        }

    /**
     * Reads the log file fully and builds a description JSON with the model, app version and the
     * Constants.sortField value under sNo, then posts the metadata. On 200, the returned physical
     * file id and session id form the upload path. Its HMAC goes with the bytes into
     * UploadRequestData for UploadLogService.
     */
    private fun getMetaDataServiceDesk(file: File?) {
        // sendAppLogs checks the file before calling, so this return only matters for other
        // callers or a file removed in between.
        if (file == null || !file.exists()) return

        val fileName = file.name
        val localFilePath = file.absolutePath
        val mFile = File(localFilePath)
        val fin = FileInputStream(mFile)
        // use closes the stream even when reading throws; an IOException propagates to the catch
        // in sendAppLogs.
        val imageBytesServiceDesk = fin.use { getBytesFromInputStream(it) }
        val totalSize = imageBytesServiceDesk.size
        val descObj = JSONObject()
        descObj.put("Model", Constants.myModelName)
        val application = BaseApplication.instance
        val pkgName: String? = null
        // pkgName is null, so the application's own package is looked up; a lookup failure records
        // an empty version instead of stopping the upload.
        val versionName = try {
            val packageName = if (TextUtils.isEmpty(pkgName)) application.packageName else pkgName
            application.packageManager.getPackageInfo(packageName!!, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.error("e", "Could not get package name: ", e)
            ""
        }
        descObj.put("appVer", versionName)
        descObj.put("sNo", Constants.sortField)
        val jsondata = JSONObject()
        jsondata.put("descContent", descObj.toString())
        jsondata.put("fileSize", totalSize)
        jsondata.put("localFileName", fileName)
        // The metadata carries the description string, the byte count as text and the file name;
        // the callback below captures the byte array itself.
        val data = UploadDriveMetaData(descObj.toString(), totalSize.toString(), fileName!!)

        ApiClientFactory.createApi(2).setMetaDataForUploadLog(data).enqueue(ApiCallback(
                object : ResultCallback {
                    override fun onResponse(data: Any?) {
                        val response = data as ApiResponse<DriveItemMetaData>?
                        if (response != null) {
                            AppLogger.error("AppNetwork", "Response: $response *** $response")
                            if (response.resultCode == 200) {
                                // With phyFileId 42 and session id abc, the HMAC input is
                                // /drive/v1/upload/file/42;jsessionid=abc.
                                val url = "/drive/v1/upload/file/" + response.data?.phyFileId + ";jsessionid=" + response.data!!.jsessionid
                                val hmacCode = getHmac(url)
                                val phyFileID = response.data?.phyFileId.toString()
                                val jsessionID = response.data?.jsessionid.toString()
                                val uploadRequestData = UploadRequestData(hmacCode!!, imageBytesServiceDesk, totalSize, phyFileID, jsessionID, 0, 0, 0)
                                val intent = Intent(BaseApplication.instance, UploadLogService::class.java)
                                intent.action = "com.lansabex.brity.drive.dashboard.more.action.FOO"
                                intent.putExtra("com.lansabex.brity.drive.dashboard.more.extra.PARAM1", uploadRequestData)
                                // The transfer runs in UploadLogService, so the progress hidden
                                // below is cleared before the bytes are sent.
                                BaseApplication.instance.startService(intent)
                            } else if (response.resultCode == NetworkResult.AUTH_TOKEN_EXPIRED.codeValue.toInt()) {
                                TokenHolder.logout()
                                val activity = BaseApplication.currentActivity
                                if (activity != null && activity is DashboardActivity) {
                                    AppPreferences.saveToken(activity, null)
                                    activity.goToIntroOnSessionExpired()
                                }
                            } else {
                                ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                            }
                        }

                        // Runs for null responses and every result code, so the progress shown by
                        // sendAppLogs is cleared on each response.
                        hideGenericProgress()
                        removeShimmerEffectAnimationServiceDesk()
                    }

                    override fun onFailure(t: Throwable) {
                        AppLogger.error("ServiceDeskFragment", "Error setMetaDataForUploadLog " + t.localizedMessage)
                        hideGenericProgress()
                        removeShimmerEffectAnimationServiceDesk()
                        // context?.let skips the toast once the fragment is detached.
                        context?.let { ToastHelper.showToast(it, it.getString(R.string.something_went_wrong)) }
                    }
                }))
    }

    /**
     * One debounced listener serves every row. The send-log, call and email actions also run only
     * when checkClickState accepts alreadyClicked, and clear that flag 500 ms later.
     */
    private val onClickServiceListener: View.OnClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.ivBack -> {
                    onBackPress()
                }
                R.id.sendLog -> {
                    if (checkClickState(alreadyClicked)) {
                        makeCommonDialog()
                        v.postDelayed({ alreadyClicked = false }, 500L)
                    }
                }
                R.id.callLog ->
                    if (checkClickState(alreadyClicked)) {
                        // A new sheet replaces the earlier reference in builderServiceDesk; it
                        // cannot be cancelled from outside, so only its buttons close it.
                        builderServiceDesk = BottomSheetDialog(requireContext(), 0)
                        builderServiceDesk?.setCancelable(false)
                        builderServiceDesk?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
                        builderServiceDesk?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                        builderServiceDesk?.findViewById<TextView>(R.id.dialogTextview)?.visibility = View.VISIBLE
                        builderServiceDesk?.findViewById<TextView>(R.id.dialogTextview)?.text = getString(R.string.available_from_mon_to_fri)
                        builderServiceDesk?.findViewById<Button>(R.id.dialogPositiveButton)?.text = resources.getString(R.string.call)
                        builderServiceDesk?.findViewById<TextView>(R.id.dialogTitle)?.text = resources.getString(R.string.if_you_have_any_questions)
                        builderServiceDesk?.findViewById<Button>(R.id.dialogNegativeButton)?.text = resources.getString(R.string.cancel)
                        builderServiceDesk?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                        builderServiceDesk?.findViewById<Button>(R.id.dialogNegativeButton)?.setOnClickListener { builderServiceDesk?.dismiss() }
                        if (!builderServiceDesk!!.isShowing) builderServiceDesk?.show()
                        builderServiceDesk?.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener {
                            val tm = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            // Dialing is attempted only when a SIM is present; otherwise
                            // checkSimSupport is called. The sheet is dismissed in both cases.
                            if (tm.simState != TelephonyManager.SIM_STATE_ABSENT) {
                                // Keeps digits only, so "(02) 123-4567" becomes "021234567".
                                val telNumber = eflComHelpCenterTel?.let { Regex("[^0-9]").replace(it, "") }
                                val uri = Uri.parse("tel:$telNumber")
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                val intent = Intent(Intent.ACTION_DIAL, uri)
                                startActivity(intent)
                            } else {
                                checkSimSupport()
                            }
                            builderServiceDesk?.dismiss()
                        }

                        v.postDelayed({ alreadyClicked = false }, 500L)
                    }
                R.id.emailLog -> if (checkClickState(alreadyClicked)) {
                    // onBackPress and onViewCreated read sessionKey to choose between finishing
                    // and going home, so it is set before navigating.
                    BaseApplication.sessionKey = getString(R.string.one_to_one_inq)
                    (context as DashboardActivity).navigateTo(R.id.oneToOneInquiry)
                    v.postDelayed({ alreadyClicked = false }, 500L)
                }
                // This row and the ones below navigate without the click-state check and rely on
                // debouncing alone.
                R.id.rlReqPartner -> (context as DashboardActivity).navigateTo(R.id.regPartnerAccFragment)
                R.id.rlQuickGuide -> {
                    val bundle = Bundle()
                    // The tutorial receives page=true; FAQ and notice both open faqFragment and
                    // differ only in their page string.
                    bundle.putBoolean("page", true)
                    (context as DashboardActivity).navigateTo(R.id.destTutorial, bundle)
                }
                R.id.rlFaq -> {
                    val faq = Bundle()
                    faq.putString("page", "faqIntent")
                    (context as DashboardActivity).navigateTo(R.id.faqFragment, faq)
                }
                R.id.rlNotice -> {
                    val faq = Bundle()
                    faq.putString("page", "enteredNoti")
                    (context as DashboardActivity).navigateTo(R.id.faqFragment, faq)
                }
            }
        }
    }

    /**
     * Acts on the sheet held in builderServiceDesk, which is the most recently created one.
     */
    fun dismissServiceDeskDialog() {
        if (builderServiceDesk?.isShowing == true) {
            builderServiceDesk?.dismiss()
        }
    }

    /**
     * In DashboardActivity, back acts only while ivBack is visible, which onViewCreated sets when
     * sessionKey is null. With no session key the activity finishes; otherwise the key becomes the
     * home title and home is shown. Any other host is cast to LoginActivity, whose help center is
     * closed.
     */
    fun onBackPress() {
        if (context is DashboardActivity) {
            if (view?.findViewById<ImageView>(R.id.ivBack)?.visibility == View.VISIBLE) {
                if (BaseApplication.sessionKey == null && !requireActivity().isFinishing) {
                    requireActivity().finish()
                } else {
                    BaseApplication.sessionKey = getString(R.string.home)
                    (context as DashboardActivity).navigateToHome()
                }
            }
        } else {
            (context as LoginActivity).closeHelpCenter()
        }
    }

    /**
     * Builds the send-log confirmation. Its title is set but hidden, leaving only the description,
     * and OK dismisses the sheet before starting sendAppLogs.
     */
    private fun makeCommonDialog() {
        builderServiceDesk = BottomSheetDialog(requireContext(), 0)
        builderServiceDesk?.window?.setGravity(Gravity.BOTTOM)
        builderServiceDesk?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        builderServiceDesk?.setCancelable(false)
        builderServiceDesk?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        builderServiceDesk?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        builderServiceDesk?.findViewById<TextView>(R.id.dialogTextview)?.visibility = View.VISIBLE
        builderServiceDesk?.findViewById<TextView>(R.id.dialogTextview)?.text = getString(R.string.sending_log_desc)
        builderServiceDesk?.findViewById<Button>(R.id.dialogPositiveButton)?.text = resources.getString(R.string.Ok)
        builderServiceDesk?.findViewById<TextView>(R.id.dialogTitle)?.text = resources.getString(R.string.uploadLogFile)
        builderServiceDesk?.findViewById<TextView>(R.id.dialogTitle)?.visibility = View.GONE
        builderServiceDesk?.findViewById<Button>(R.id.dialogNegativeButton)?.text = resources.getString(R.string.cancel)
        builderServiceDesk?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        builderServiceDesk?.findViewById<Button>(R.id.dialogNegativeButton)?.setOnClickListener { builderServiceDesk?.dismiss() }
        builderServiceDesk?.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                builderServiceDesk?.dismiss()
                sendAppLogs()
            }
        })

        if (!builderServiceDesk!!.isShowing) builderServiceDesk?.show()
    }

    /**
     * Shows the bottom navigation as soon as the fragment attaches to a DashboardActivity;
     * onCreateView repeats this for the reused view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DashboardActivity)
            context.setBottomViewVisible(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mFragment = this
        // Inflates only on the first call; later calls return the same view object with its
        // previous contents.
        if (serviceDeskView == null) {
            serviceDeskView = inflater.inflate(R.layout.fragment_service_desk, container, false)
        }
        if (context is DashboardActivity) (context as DashboardActivity).setBottomViewVisible(true)
        // Disabled here and re-enabled at the start of onViewCreated, so the view takes no input
        // until setup begins.
        serviceDeskView?.isEnabled = false
        serviceDeskView?.isClickable = false
        return serviceDeskView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.isEnabled = true
        view.isClickable = true
        // When the view is reused, setup is skipped, so the partner row, listeners and fetched
        // text stay as first set.
        if (!initServiceData) {
            initServiceData = true

            setPartnerConfig()

            // ivBack is shown only without a session key, and onBackPress acts only while it is
            // visible.
            if (BaseApplication.sessionKey == null) requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            else (context as DashboardActivity).setBottomViewVisible(true)

            requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.help_center)
            val userId = TokenHolder.token?.user?.userId
            // Without a signed-in user id the email inquiry button is hidden.
            if (userId == null) {
                requireView().findViewById<ImageButton>(R.id.emailLog).visibility = View.GONE
            }

            // The shimmer starts before the fetch, and both fetch callbacks stop it.
            showShimmerEffectAnimationServiceDesk()
            getHelpCenterInfo()

            val currentDate = Calendar.getInstance()
            val dateFormat = DateFormatUtils.createFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            strDate = dateFormat.format(currentDate.time)

            showHideBottomViewMyRecycleBin(true)

            // Runs after setPartnerConfig, so on the login screen the partner row is hidden even
            // when the config would show it.
            hideUiOnSession()
            registerServiceListener()
        }
    }

    /**
     * Does nothing; the bottom sheets use their own button listeners.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }

    private fun hideUiOnSession() {
        if (context is LoginActivity) {
            requireView().findViewById<RelativeLayout>(R.id.rlNotice)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlReqPartner)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlFaq)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlQuickGuide)?.visibility = View.GONE

            requireView().findViewById<View>(R.id.lineTop)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.secLine)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.thiLine)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.dividerNotice)?.visibility = View.GONE
        }
    }

    /**
     * Every row shares onClickServiceListener; the ?. calls skip rows the layout lacks.
     */
    private fun registerServiceListener() {
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<ImageButton>(R.id.sendLog)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<ImageButton>(R.id.callLog)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<ImageButton>(R.id.emailLog)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<RelativeLayout>(R.id.rlReqPartner)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<RelativeLayout>(R.id.rlQuickGuide)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<RelativeLayout>(R.id.rlFaq)?.setOnClickListener(onClickServiceListener)
        requireView().findViewById<RelativeLayout>(R.id.rlNotice)?.setOnClickListener(onClickServiceListener)
    }

    /**
     * The partner request row shows only for users whose section code is not "S", and only when
     * partnerRegistrationByUserYn is "Y" (case-insensitive). Tablets never show the quick guide.
     */
    private fun setPartnerConfig() {
        // A missing token gives null, which is not "S", so the partner flag still decides.
        val userSectCd = TokenHolder.token?.user?.userSectCd
        if (userSectCd != "S") {
            // A null flag counts as not "Y".
            if ((BaseApplication.partnerRegistrationByUserYn ?: "").equals("Y", ignoreCase = true)) {
                requireView().findViewById<RelativeLayout>(R.id.rlReqPartner)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.dividerNotice)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlReqPartner)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.dividerNotice)?.visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlReqPartner)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.dividerNotice)?.visibility = View.GONE
        }

        if (context != null) {
            // isTablet is a boolean resource, so its value follows the device's resource
            // qualifiers.
            if (requireContext().resources.getBoolean(R.bool.isTablet)) {
                requireView().findViewById<RelativeLayout>(R.id.rlQuickGuide)?.visibility = View.GONE
            }
        }
    }

    private fun showShimmerEffectAnimationServiceDesk() {
        // The isAdded check stops calls after detach, since requireView below needs a live view.
        if (!isAdded) return

        requireView().findViewById<LinearLayout>(R.id.llHelpCenter).visibility = View.GONE
        requireView().findViewById<View>(R.id.helpCenterShimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.sflHelpCenter).startShimmer()
    }

    private fun removeShimmerEffectAnimationServiceDesk() {
        // Called from network callbacks that may arrive after detach; this check and the view?.
        // calls make such late calls do nothing.
        if (!isAdded || context == null) return

        view?.findViewById<View>(R.id.helpCenterShimmer)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llHelpCenter)?.visibility = View.VISIBLE
        view?.findViewById<ShimmerFrameLayout>(R.id.sflHelpCenter)?.stopShimmer()
    }

    private fun sendAppLogs() {
        // checkNetworkConnection(0) gates the upload; when offline, the alert's retry action calls
        // sendAppLogs again.
        if (checkNetworkConnection(0)) {
            val file = LogFileHolder.logFile
            if (file == null || !file.exists()) {
                ToastHelper.showToast(context, getString(R.string.log_file_not_exist))
                return
            }
            // Progress is shown before the file is read; the request callbacks and the catch below
            // hide it.
            showGenericProgress(false)
            try {
                getMetaDataServiceDesk(file)
            } catch (e: Exception) {
                AppLogger.error("sendAppLogs", "" + e)
                hideGenericProgress()
                ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        } else {
            (context as DashboardActivity).showNetworkErrorAlertDefaults { sendAppLogs() }
        }
    }
}
