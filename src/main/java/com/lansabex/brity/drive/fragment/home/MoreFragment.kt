/*
 * Builds the settings screen shown inside DashboardActivity: a header with the user's name,
 * company, department and photo, the app version, and one click handler per row that opens another
 * screen. The header is first filled from appUser when the view is created. Later, when the
 * activity-scoped DriveOperationViewModel's shareFlag emits true while the screen is visible,
 * loadUser fetches the user again and handleUserResponse passes the first result to bindUser. In
 * every case ko_KR and any Chinese locale read the local-language fields, and other locales read
 * the English ones. userDisplayName is written by both binding paths and read when the profile row
 * is tapped.
 */
package com.lansabex.brity.drive.fragment.home

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.res.view.ids.ViewIds
import app.auth.TokenHolder
import e.g.a.a.g.callback.ActionCallback
import app.network.api.ApiErrorHandler
import app.download.ui.DriveItemActionsFragment
import app.media.files.ImageFileHelper
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.UserViewModel
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.ThemeSettingsActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.User
import app.media.files.setInitial
import java.util.Locale

/**
 * Row actions use the host's navigateTo, so the fragment must be attached to a DashboardActivity;
 * the casts with !! throw otherwise.
 */
class MoreFragment : DriveItemActionsFragment() {
    /**
     * Cached root view, so a second onCreateView on the same fragment instance returns the same
     * inflated layout instead of inflating again.
     */
    private var fragmentView: View? = null
    /**
     * Stays null if the fragment has no activity when the view is created, and then no refresh
     * observer is registered.
     */
    private var activityViewModel: DriveOperationViewModel? = null
    /**
     * Set in onViewCreated; loadUser must not run before that, or this lateinit access throws.
     */
    private lateinit var viewModel: UserViewModel

    // Display name shown in the header and passed to the profile page
    private var userDisplayName: String = ""

    /**
     * Each attach resets the shared pathArray and rootChecked in BaseApplication, so any other
     * code that reads them sees an empty list and false after this screen is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseApplication.pathArray.clear()
        BaseApplication.rootChecked = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        // A reused view keeps its old text and listeners, and onViewCreated runs on it again and
        // overwrites them.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_more, container, false)
        }
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as DashboardActivity?)!!.setBottomViewVisible(true)

        // set the name of the page (user visible) dynamically

        val tvTitle = requireView().findViewById<TextView>(ViewIds.title_toolbar)
        // The toolbar title lookup can return null, so the title is set only when that view
        // exists.
        if (tvTitle != null) {
            tvTitle.text = resources.getString(R.string.settings)
        }

        //manage request disable
        if (AppPreferences.getDownloadStatus().equals("N", ignoreCase = false)) {
            val mngRequests = requireView().findViewById<LinearLayout>(ViewIds.linManageRequest)
            if (mngRequests != null) {
                mngRequests.visibility = View.GONE
            }
            val line = requireView().findViewById<View>(ViewIds.lineBelowManage)
            if (line != null) {
                line.visibility = View.GONE
            }
        }


        // Show names in the user's language
        val user = appUser
        if (user != null) {

            // Either field may be null; the elvis below turns a null choice into an empty header
            // name.
            val userLangCdNmStr = user.userLangCdNm
            val userEngNmStr = user.userEngNm
            val locale = Locale.getDefault()
            // Korean equality compares language and region exactly; any Chinese locale matches by
            // language. Only ko_KR and Chinese get the local-language name. For example, a bare
            // "ko" falls back to the English name.
            userDisplayName = if (locale == Locale.KOREA || locale.language == Locale.CHINESE.language) {
                userLangCdNmStr ?: ""
            } else {
                userEngNmStr ?: ""
            }
            // The same name is stored as the initial view's tag before setInitial is called on
            // that view.
            requireView().findViewById<TextView>(ViewIds.notificationTitleTV).text = userDisplayName
            if (userDisplayName != null) {
                requireView().findViewById<TextView>(ViewIds.tvInitial).setTag(userDisplayName)
                requireView().findViewById<TextView>(ViewIds.tvInitial).setInitial(false)
            }

            // Set the role
            val userRoleTV: TextView = requireView().findViewById<TextView>(ViewIds.tvUserRole)
            // Visibility depends on the company name for the current locale.
            if (TextUtils.isEmpty(if (locale == Locale.KOREA || locale.language == Locale.CHINESE.language) user.userLangCdCopNm else user.userCopEngNm)) {
                userRoleTV.visibility = View.GONE
            } else {
                userRoleTV.visibility = View.VISIBLE

                val userCopLangCdNmStr = user.userLangCdCopNm
                val userCopEngNmStr = user.userCopEngNm
                val copLocal = Locale.getDefault()
                val userCopNmStr: String?
                userCopNmStr = if (copLocal == Locale.KOREA || copLocal.language == Locale.CHINESE.language) {
                    userCopLangCdNmStr ?: ""
                } else {
                    userCopEngNmStr ?: ""
                }
                userRoleTV.text = userCopNmStr
            }

            // Set the Dept
            val userDeptTV = requireView().findViewById<TextView>(ViewIds.tvDept)
            // Visibility depends on the department name for the current locale.
            if (TextUtils.isEmpty(if (locale == Locale.KOREA || locale.language == Locale.CHINESE.language) user.deptLangCdNm else user.deptEngNm)) {
                userDeptTV.visibility = View.GONE
            } else {
                userDeptTV.visibility = View.VISIBLE

                val deptLangCdNmStr = user.deptLangCdNm
                val deptEngNmStr = user.deptEngNm
                val localeDept = Locale.getDefault()
                val deptNmStr: String?
                deptNmStr = if (localeDept == Locale.KOREA || localeDept.language == Locale.CHINESE.language) {
                    deptLangCdNmStr ?: ""
                } else {
                    deptEngNmStr ?: ""
                }

                userDeptTV.text = deptNmStr
            }
            // Only a null path skips the photo here; an empty path still reaches loadProfileImage,
            // whereas bindUser skips both null and empty paths.
            if (user.userPhotoFilePathVal != null) {
                val profileImageView = requireView().findViewById<ImageView>(ViewIds.usrProfileIcon)
                ImageFileHelper.loadProfileImage(
                    profileImageView, user.userPhotoFilePathVal, user.userId, false, false, 0.0f, 0, false
                )
            }
        }


        // Scoped to this fragment, unlike the activity-scoped model below, which other screens can
        // share.
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        if (activity != null) {
            activityViewModel = ViewModelProvider(requireActivity())[DriveOperationViewModel::class.java]
        }
        if (activityViewModel != null) {
            // The observer is tied to this view's lifecycle and is removed when the view is
            // destroyed.
            activityViewModel!!.shareFlag?.observe(viewLifecycleOwner) { flag: Boolean ->
                onRefreshRequested(
                    flag
                )
            }
        }

        // Display version info
        val metaVerField = requireView().findViewById<TextView>(ViewIds.app_version)
        // PackageName always starts null, so it always becomes the application's own package name
        // before the lookup.
        var PackageName: String? = null
        var VersionName = ""
        val app: Application = BaseApplication.instance
        try {
            if (TextUtils.isEmpty(PackageName)) PackageName = app.packageName
            // If the lookup throws NameNotFoundException, the warning is logged and the version
            // text is left empty.
            VersionName = app.packageManager.getPackageInfo(PackageName!!, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.warnWithThrowable("e", "Could not get package name: ", e)
        }
        metaVerField.text = VersionName

        requireView().findViewById<View>(ViewIds.userProfileLL).setOnClickListener { view: View? ->
            openUserProfile(
                view
            )
        }
        requireView().findViewById<View>(ViewIds.pushNotiLayout).setOnClickListener { v: View? ->
            openPushNotification(
                v
            )
        }
        requireView().findViewById<View>(ViewIds.screenLockSettings).setOnClickListener { view: View? ->
            openScreenLockSettings(
                view
            )
        }
        requireView().findViewById<View>(ViewIds.nightModeSettings).setOnClickListener { view: View? ->
            openThemeSettings(
                view
            )
        }
        requireView().findViewById<View>(ViewIds.serviceInfo).setOnClickListener { view: View? ->
            openServiceInfo(
                view
            )
        }


        requireView().findViewById<View>(ViewIds.llUploadDownloadSettings).setOnClickListener { v: View? ->
            openUploadDownloadWifiSetting(
                v
            )
        }
        requireView().findViewById<View>(ViewIds.llAccessHistory).setOnClickListener { v: View? ->
            openAccessHistory(
                v
            )
        }
        requireView().findViewById<View>(ViewIds.rlChangeOwner).setOnClickListener { v: View? ->
            openChangeOwner(
                v
            )
        }
        requireView().findViewById<View>(ViewIds.linManageRequest).setOnClickListener { v: View? ->
            openManageRequest(
                v
            )
        }
        requireView().findViewById<View>(ViewIds.linUpload_Download).setOnClickListener { v: View? ->
            openUploadDownload(
                v
            )
        }
        requireView().findViewById<View>(ViewIds.linContentUsageInfo).setOnClickListener { v: View? ->
            openContentUsage(
                v
            )
        }
    }

    /**
     * Observes with the fragment itself rather than viewLifecycleOwner, so the observer outlives a
     * destroyed view; the lint warning for that is suppressed.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadUser() {
        // Nothing is requested unless checkNetworkConnection(0) returns true; a null
        // TokenHolder.user passes a null id to loadUserData.
        if (checkNetworkConnection(0)) {
            val user = TokenHolder.user
            viewModel.loadUserData(user?.userId)
                .observe(this) { userApiResponse: ApiResponse<ArrayList<User>> -> handleUserResponse(this, userApiResponse) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Used only as the cancel path of handleUserResponse, which asks for the same user again.
     */
    private fun refreshProfile(fragment: MoreFragment) {
        fragment.loadUser()
    }

    private fun onRefreshRequested(flag: Boolean) {
        // A false flag, or a fragment that is not visible, leaves the header unchanged.
        if (!flag || !isVisible) return
        // Resource id 0 clears the photo view's background before the new profile is bound.
        requireView().findViewById<ImageView>(ViewIds.usrProfileIcon).setBackgroundResource(0)
        loadUser()
    }

    private fun openChangeOwner(view: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.changeOwnerFragment)
    }

    private fun openManageRequest(view: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.destManageRequest)
        // The session key is set right after navigation, to the same string resource as the screen
        // title.
        BaseApplication.sessionKey = getString(R.string.manage_request)
    }

    private fun openUploadDownload(view: View?) {
        startActivity(Intent(activity, UploadActivity::class.java))
        // UploadActivity starts as a separate activity rather than a navigation destination.
        BaseApplication.sessionKey = getString(R.string.upload_download)
    }

    private fun openContentUsage(view: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.contentUsageFragment)
        BaseApplication.sessionKey = getString(R.string.txt_content_usage)
    }

    private fun openUserProfile(view: View?) {
        val user = TokenHolder.user
        // userDisplayName holds the locale-chosen name, so a missing user id is
        // passed as an empty string.
        openUserProfilePage(user?.userId ?: "", userDisplayName)
    }

    private fun openPushNotification(v: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.destPushNotificayion)
        BaseApplication.sessionKey = getString(R.string.pushNotifications)
    }

    private fun openScreenLockSettings(v: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.destScreenLockSetting)
        BaseApplication.sessionKey = getString(R.string.screenLockSettings)
    }

    /**
     * Theme settings open as their own activity, with no session key set.
     */
    private fun openThemeSettings(v: View?) {
        startActivity(
            Intent(
                context, ThemeSettingsActivity::class.java
            )
        )
    }

    /**
     * The next three rows only navigate and leave the session key unchanged.
     */
    private fun openServiceInfo(v: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.destServiceInfo)
    }

    private fun openUploadDownloadWifiSetting(v: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.destUploadDownloadWifiSetting)
    }

    private fun openAccessHistory(v: View?) {
        (context as DashboardActivity?)!!.navigateTo(R.id.accessHistory)
    }

    /**
     * Names are chosen by locale in the same way as in onViewCreated, and userDisplayName is
     * updated.
     */
    private fun bindUser(fragment: MoreFragment, user: User) {
        // The locale is read again on each call, so a refresh after a language change picks the
        // matching fields.
        val locale = Locale.getDefault()
        val useLocalNames = locale == Locale.KOREA || locale.language == Locale.CHINESE.language
        // A null field for the chosen locale gives an empty name, which the profile page then
        // receives.
        fragment.userDisplayName = (if (useLocalNames) user.userLangCdNm else user.userEngNm) ?: ""
        fragment.requireView().findViewById<TextView>(ViewIds.notificationTitleTV).text = fragment.userDisplayName
        val copNm = if (useLocalNames) user.userLangCdCopNm else user.userCopEngNm
        // Set the role
        fragment.requireView().findViewById<TextView>(ViewIds.tvUserRole)
            .setVisibility(if (TextUtils.isEmpty(copNm)) View.GONE else View.VISIBLE)

        /**--- Set the role name when change the profile --*/
        fragment.requireView().findViewById<TextView>(ViewIds.tvUserRole).setText(copNm)
        // Set the Dept
        fragment.requireView().findViewById<TextView>(ViewIds.tvDept)
            .setVisibility(if (TextUtils.isEmpty(if (useLocalNames) user.deptLangCdNm else user.deptEngNm)) View.GONE else View.VISIBLE)

        /**--- Set the Dept name when change the profile --*/
        fragment.requireView().findViewById<TextView>(ViewIds.tvDept).setText(if (useLocalNames) user.deptLangCdNm else user.deptEngNm)
        // Unlike the first binding in onViewCreated, an empty path also skips the image load, so
        // the photo already shown stays.
        if (!TextUtils.isEmpty(user.userPhotoFilePathVal)) {
            val profileImageView = fragment.requireView().findViewById<ImageView>(ViewIds.usrProfileIcon)
            ImageFileHelper.loadProfileImage(
                profileImageView, user.userPhotoFilePathVal, user.userId, false, false, 0.0f, 0, false
            )
        }
    }

    /**
     * The fragment is passed in explicitly, and every caller here passes this.
     */
    private fun handleUserResponse(fragment: MoreFragment, response: ApiResponse<ArrayList<User>>?) {
        // The result code is passed to the error handler as a string; the callback lets that
        // handler decide between binding the data and retrying.
        ApiErrorHandler.handleApiError(response!!.resultCode.toString(), object : ActionCallback {
            override fun onConfirm() {
                if (response != null) {
                    val data = response.data
                    if (data != null) {
                        // Only the first user in the list is bound, so the response must hold at
                        // least one element.
                        val user = data[0]
                        if (user != null) {
                            bindUser(fragment, user)
                        }
                    }
                }
            }

            override fun onCancel() {
                // Retries by running loadUser again, which adds another observer on the result
                // LiveData.
                refreshProfile(fragment)
            }
        })
    }
}
