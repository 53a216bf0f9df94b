/*
 * Shares drive items: it reads the selected objects from the fragment arguments, loads who they
 * are already shared with, and sends new share targets to the server. For a single object,
 * loadSharedWith observes the view model's LiveData, and bindShareData fills the owner row and up
 * to five target slots from the nameLabels, avatarViews and partnerBadges arrays. sendShareRequest
 * builds a ShareData from the target lists, enqueues it, and hands the reply to onShareResponse. A
 * successful share or a user removal posts an Intent with requestData 11 to resultViewModel after
 * finish(). readArguments needs the view to exist, because it looks up views with !!, and
 * shareViewModel must be set before a load can fetch anything.
 */
package app.share.ui

import app.media.files.setInitial
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import e.g.a.a.g.callback.ResultCallback
import app.download.ui.DriveItemActionsFragment
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.DriveSearchApiCaller
import app.media.files.ImageFileHelper
import app.network.api.ApiClientFactory
import app.network.api2.ApiRequests
import app.ui.toast.ToastHelper
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.ShareData
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.common.SharedWithData
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.network.model.NetworkResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone

/**
 * Abstract base for the share screen that keeps all its state in public mutable fields. Network,
 * progress, finish and alert calls come from DriveItemActionsFragment. The companion object holds
 * the callbacks, which take the fragment as an explicit argument.
 */
abstract class ShareWithFragment2 : DriveItemActionsFragment() {

    /** A view of this screen by id; null before the view exists. */
    fun <T : View> findView(id: Int): T? = view?.findViewById(id)
    var shareMessage: String = ""
    var orgImage: ImageView? = null
    /**
     * Set by bindShareData from the response data; stays null until a response arrives or when the
     * response carries no data. Its shareTargets list is extended in place with the inherited
     * targets.
     */
    var shareData: SharedWithData? = null
    /**
     * Five slot arrays shared by index with avatarViews and partnerBadges: slot i shows target i.
     * Every access uses ?., so a null entry is just skipped. Slots above the target count are made
     * invisible.
     */
    var nameLabels: Array<TextView?> = arrayOfNulls(5)
    var avatarViews: Array<ImageView?> = arrayOfNulls(5)
    var partnerBadges: Array<ImageView?> = arrayOfNulls(5)
    /**
     * Filled by loadLinkPermission with each returned link URL joined by ", ". For example, two
     * items with URLs u1 and u2 give "u1, u2".
     */
    var shareSummary: String = ""
    /**
     * Read from the "share_list_for_view_all" argument as a serialized list.
     */
    var driveItems = ArrayList<DriveItem>()

    var shareLayout: LinearLayout? = null
    /**
     * loadSharedWith fetches through this model. sendShareRequest only checks that it is non-null
     * and then calls the API client directly.
     */
    var shareViewModel: DriveApiViewModel? = null
    /**
     * Receives the result Intent (requestData 11, EXTRA_TEXT true) after a successful share or the
     * removal of a user.
     */
    var resultViewModel: DriveOperationViewModel? = null
    /**
     * When true, sendShareRequest empties shareTargets before it builds a single-object request.
     */
    var filterNewlyAdded: Boolean = false
    var searchResults: ArrayList<User> = ArrayList<User>()
    /**
     * The setter is private, but setViewType below gives callers a way to change it.
     */
    var viewType = "U20VIEW"
        private set

    /**
     * Filled from "FILE_EXPIRATION_DATE"; isExpired can test lists in this form.
     */
    var expirationDates: List<String> = ArrayList<String>()
    var deleteDates: List<String> = ArrayList<String>()
    /**
     * Object ids from "OBJT_ID". Their count picks the path: exactly one id enables loadSharedWith
     * and the deduplicating branch of sendShareRequest, and more than one uses the multi-object
     * branch and success message.
     */
    var objectIds: List<String> = ArrayList<String>()
    var objectNames: List<String> = ArrayList<String>()
    var isOwnerSet = false
    var isU70Share = false
    /**
     * Index into the three permission strings in loadLinkPermission: 0 for "unauth" or any unknown
     * code, 1 for "view", 2 for "download".
     */
    var linkPermissionType: Int = 0
    var isManageLinkHidden: Boolean = false
    /**
     * Read by updateSendIcon to enable or disable the send icon and to pick its drawable.
     */
    var isSendEnabled = false
    /**
     * Set by onRemovedResult when someone other than the logged-in user was removed.
     * hideKeyboardAndFinish then posts a result instead of finishing silently.
     */
    var isUserRemoved = false
    var allTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    /**
     * Targets sent when there are several objects. For a single object, sendShareRequest rebuilds
     * this list from sourceTargets.
     */
    var selectedTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    var newTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    /**
     * Searched by indexOfTarget; cleared by sendShareRequest when filterNewlyAdded is set.
     */
    var shareTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    var removedTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    /**
     * Candidate targets for a single-object share. sendShareRequest drops repeated ids and keeps
     * the first entry for each id.
     */
    var sourceTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    var previousTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    var excludedTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()
    var searchText: String = ""
    var pstId: String = ""
    var isFile = false
    /**
     * The one dialog reference used by both dialog methods and their button handlers.
     * showMessageDialog dismisses any previous dialog before it replaces it.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    fun setViewType(viewType: String) {
        this.viewType = viewType
    }

    @SuppressLint("FragmentLiveDataObserve")
    open fun loadSharedWith() {
        if (checkNetworkConnection(0)) {

            if (objectIds.isNotEmpty() && objectIds.size == 1) {
                showGenericProgress(true)
                // Each call adds a new observer with the fragment as lifecycle owner, not the
                // view's lifecycle owner. The observer lives until the fragment is destroyed, and
                // that is what the lint suppression covers. Every emission rebinds the screen
                // through bindShareData.
                shareViewModel?.getSharedWith(objectIds[0])
                    ?.observe(this@ShareWithFragment2, object : Observer<ApiResponse<*>?> {
                        override fun onChanged(response: ApiResponse<*>?) {
                            bindShareData(this@ShareWithFragment2, response)
                        }
                    })
            }

        } else {
            // The retry goes through reloadSharedWith, which repeats the whole check-and-load
            // sequence.
            showNetworkErrorAlert({ reloadSharedWith(this) })
        }
    }

    var directTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()

    var memberTargets: MutableList<ShareTarget> = ArrayList<ShareTarget>()

    lateinit var sharedWithData: SharedWithData

    /**
     * Copies the launch arguments into fields. It must run after the view is created, because the
     * "OBJT_ID" and "manage_link_hide" branches look up the shared-with group with !!. The
     * "OBJT_ID" branch starts loadSharedWith before the later keys are read, so fields set further
     * down are still at their defaults when that load begins.
     */
    fun readArguments() {
        this.arguments?.apply {

            if (this.containsKey("share_with_hide"))
                this.getBoolean("share_with_hide", false)

            if (containsKey("OBJT_ID")) {
                // getStringArray returns null when the key holds a non-array value, and !! then
                // throws. The key alone is not enough: it must map to a String array.
                objectIds = getStringArray("OBJT_ID")!!.toList()
                // Hidden until bindShareData decides whether any targets exist and shows the group
                // again.
                findView<Group>(R.id.groupSharedWith)!!.visibility = View.GONE
                loadSharedWith()
            }

            if (containsKey("FILE_EXPIRATION_DATE")) {
                expirationDates = getStringArray("FILE_EXPIRATION_DATE")!!.toList()
            }

            if (containsKey("COMPILANCE_DELETE_DATE")) {
                deleteDates = getStringArray("COMPILANCE_DELETE_DATE")!!.toList()
            }

            if (containsKey("OBJT_NAME")) {
                objectNames = getStringArray("OBJT_NAME")!!.toList()
            }

            if (containsKey("share_list_for_view_all")) {
                // Unchecked cast: a serialized value of another type fails here with
                // ClassCastException.
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                driveItems = getSerializable(
                    "share_list_for_view_all"
                ) as ArrayList<DriveItem>
            }

            if (this.containsKey(" share_recipient")) {
                this.getBoolean(" share_recipient", false)
            }

            if (containsKey("maxAuthCd")) {
                getBoolean("maxAuthCd", false)
            }

            if (containsKey("manage_link_hide")) {
                // Hiding the shared-with group here happens after the "OBJT_ID" branch. When both
                // keys are present, the group stays hidden until bindShareData shows it again.
                isManageLinkHidden = getBoolean("manage_link_hide", false)
                findView<Group>(R.id.groupSharedWith)!!.visibility = View.GONE
            }

            if (containsKey("is_file")) {
                isFile = getBoolean("is_file", false)
            }

            if (containsKey("on_pst_id")) {
                // !! throws when the key maps to null.
                pstId = getString("on_pst_id")!!
            }

            if (containsKey(" expiration_date_retention")) {
                getString(" expiration_date_retention")!!
            }

            if (containsKey("U70SHARE")) {
                isU70Share = getBoolean("U70SHARE", false)
            }
        }
    }

    /**
     * Closes the soft keyboard and finishes the screen
     */
    fun hideKeyboardAndFinish() {
        val view: AutoCompleteTextView? = findView(R.id.etAddPeople)

        // The keyboard is hidden only when the add-people field exists in the current view.
        if (view != null) {
            val imm: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // After a removal, the caller gets the same requestData 11 result as after a successful
        // share. finish() runs first, and postValue delivers the Intent later on the main thread.
        if (this.isUserRemoved) {
            val bundle: Intent = Intent()
            bundle.putExtra("requestData", 11)
            bundle.putExtra(Intent.EXTRA_TEXT, true)
            finish()

            resultViewModel?.run {
                intentResult.postValue(bundle)
            }
        } else {
            finish()
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun sendShareRequest() {
        if (checkNetworkConnection(0)) {
            val shareData = ShareData()
            shareData.objtIds = objectIds
            if (objectIds.size == 1) {
                if (filterNewlyAdded) shareTargets.clear()
                // selectedTargets is cleared and refilled, and the request then holds this same
                // list object, not a copy.
                selectedTargets.clear()
                val target: MutableList<ShareTarget> = ArrayList<ShareTarget>()
                // HashSet.add returns false for an id already seen, so only the first target per
                // id is kept; a null id also counts once. Example: sourceTargets [A new, A new, B
                // plain, C exclude] becomes [A, B, C] after the set, and the filter then leaves
                // [A, C].
                val has: HashSet<String?> = HashSet<String?>()
                for (item: ShareTarget in sourceTargets) {
                    if (has.add(item.objtShareTgtId)) {
                        target.add(item)
                    }
                }
                selectedTargets.addAll(
                    target.filter { it.isNewlyAdded || it.isExcludeInclude }
                        .toList()
                )
                shareData.shareTargets = selectedTargets
            } else {

                // Multi-object branch: a fresh list, so selectedTargets itself is left unchanged.
                val target = ArrayList<ShareTarget>()
                for (item in selectedTargets) {
                    if (item.isNewlyAdded || item.isExcludeInclude) {
                        target.add(item)
                    }
                }
                shareData.shareTargets = target
            }

            showGenericProgress(true)

            if (shareViewModel != null) {
                // A new LiveData for each send. DriveSearchApiCaller.enqueue fills it when the
                // call completes, and the observer below passes that reply to onShareResponse.
                val sendShareData: MutableLiveData<ApiResponse<Any>> =
                    MutableLiveData<ApiResponse<Any>>()
                val retrofit = ApiClientFactory.createApi()
                val call = retrofit.sendShareWithData(shareData)
                DriveSearchApiCaller.enqueue(call, sendShareData)
                sendShareData.observe(this@ShareWithFragment2, object : Observer<ApiResponse<*>?> {
                    override fun onChanged(response: ApiResponse<*>?) {
                        onShareResponse(this@ShareWithFragment2, response)
                    }
                })
            }
        } else {
            showNetworkErrorAlert({ retryShare(this) })
        }
    }

    fun updateSendIcon() {
        // The icon is enabled and given its drawable in one step, so the enabled state and the
        // look stay matched.
        findView<ImageView>(R.id.ivsend)?.isEnabled = isSendEnabled
        if (isSendEnabled) {
            findView<ImageView>(R.id.ivsend)?.setImageResource(R.drawable.ic_toolbar_send_icon)
        } else {
            findView<ImageView>(R.id.ivsend)
                ?.setImageResource(R.drawable.ic_toolbar_send_disable_icon)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every observer this fragment registered on the shared users LiveData, so it is not
        // called back after destruction. This happens only when shareViewModel was set.
        if (shareViewModel != null) {
            DriveSearchApiCaller.users.removeObservers(this)
        }
    }

    /**
     * Shows a bottom sheet with one message and no title. isMultiOption adds a Cancel button. In
     * single-option mode OK leaves the screen through navigateUp. In multi-option mode OK only
     * closes the sheet, and Cancel navigates up. The host must be a DashboardActivity, or the cast
     * throws.
     */
    open fun showMessageDialog(mess: String, isMultiOption: Boolean) {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = BottomSheetDialog(
            (context as DashboardActivity),
            0
        )

        val window: Window? = bottomSheetDialog!!.window
        window?.setGravity(Gravity.BOTTOM)

        val windowPartner: Window? = bottomSheetDialog!!.window
        windowPartner?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Not cancelable, so only the dialog buttons close it.
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        // Width is forced to match the parent, and the sheet starts expanded so the whole message
        // shows at once.
        val attribute: WindowManager.LayoutParams =
            bottomSheetDialog!!.window!!.attributes
        // Set Full Width
        attribute.width = ViewGroup.LayoutParams.MATCH_PARENT
        val behavior: BottomSheetBehavior<*>? =
            bottomSheetDialog?.behavior
        // Set Expanded
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)

        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.visibility =
            View.VISIBLE
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.text =
            mess
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTitle)?.visibility =
            View.GONE
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.text =
            resources.getString(R.string.Ok)

        if (isMultiOption) {
            bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.visibility =
                View.VISIBLE
            bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.text =
                resources.getString(R.string.cancel)
        }

        // The Cancel listener is attached in both modes; it matters only when the button is
        // visible.
        bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)
            ?.setOnClickListener { view ->
                onGoToDashboardClick(this, view)
            }
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)
            ?.setOnClickListener { view ->
                onPositiveClick(isMultiOption, this, view)
            }
        // Guards against calling show() on a dialog that is already visible.
        if (!bottomSheetDialog!!.isShowing) {
            bottomSheetDialog?.show()
        }
    }

    /**
     * Linear search of shareTargets by objtShareTgtId that returns the first match. For example,
     * ids [a, b, b] with "b" give 1, and an id that is absent gives -1.
     */
    fun indexOfTarget(userId: String): Int {
        for (i: Int in shareTargets.indices) {
            if (shareTargets[i].objtShareTgtId == userId) {
                return i
            }
        }
        return -1
    }

    /**
     * Same sheet layout as showMessageDialog, but with a single OK button that only dismisses the
     * sheet and stays on this screen. The new dialog replaces the bottomSheetDialog reference.
     */
    open fun showErrorDialog(mess: String) {
        bottomSheetDialog = BottomSheetDialog(
            (context as DashboardActivity),
            0
        )

        bottomSheetDialog?.run {
            // Inside run, window is the dialog's own window, not the activity's.
            val window = window

            window?.setGravity(Gravity.BOTTOM)

            val windowPartner = this.window
            windowPartner?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            setCancelable(false)
            setContentView(R.layout.view_bottom_sheet_custom_dialog)
            val attribute = this.window!!.attributes
            // Set Full Width
            attribute.width = ViewGroup.LayoutParams.MATCH_PARENT
            val behavior = this.behavior
            // Set Expanded
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)

            findViewById<TextView>(R.id.dialogTextview)?.visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.dialogTextview)?.text =
                mess
            findViewById<TextView>(R.id.dialogTitle)?.visibility = View.GONE
            findViewById<Button>(R.id.dialogPositiveButton)?.text =
                resources.getString(R.string.Ok)
            findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener { view ->
                dismissDialog(this@ShareWithFragment2, view)
            }
            if (!this.isShowing) {
                show()
            }
        }

    }

    private fun dismissDialog(fragment: ShareWithFragment2, view: View) {
        fragment.bottomSheetDialog?.dismiss()
    }

    /**
     * Shared by both modes of showMessageDialog: a single-option OK leaves the screen, and a
     * multi-option OK keeps it.
     */
    private fun onPositiveClick(isMultiOption: Boolean, fragment: ShareWithFragment2, view: View) {
        if (!isMultiOption) {
            (fragment.context as DashboardActivity).navigateUp()
            fragment.bottomSheetDialog?.dismiss()
        } else {
            fragment.bottomSheetDialog?.dismiss()

        }
    }

    /**
     * Fetches link data for the given requests and shows the permission level as a subtitle.
     * isManageLink selects which of the two subtitle views gets the text. Without a network
     * connection, an alert offers a retry with the same arguments.
     */
    fun loadLinkPermission(copyLinkRequestModelList: List<CopyLinkRequestModel>, isManageLink: Boolean) {

        if (checkNetworkConnection(0)) {

            showGenericProgress(false)
            ApiRequests.fetchCopyLinkData(copyLinkRequestModelList
                , object : ResultCallback {
                    override fun onFailure(t: Throwable) {
                        hideGenericProgress()
                        // The progress is hidden first, and the return happens after that, so a
                        // detached fragment gets neither a toast nor a requireActivity call.
                        if (!isAdded)
                            return
                        ToastHelper.showToast(
                            requireActivity(),
                            getString(R.string.something_went_wrong)
                        )
                    }

                    override fun onResponse(resultValue: Any?) {
                        // The reply arrives untyped and is cast to ApiResponse; a null reply falls
                        // through to the error toast below.
                        val response = resultValue as ApiResponse<*>?
                        hideGenericProgress()
                        if (!isAdded)
                            return
                        if (response != null) {
                            // The numeric result code is turned into a string and then mapped to
                            // NetworkResult. Any code other than SUCCESS or FORBIDDEN shows the
                            // generic error toast.
                            when (
                                NetworkResult.fromResultCode(
                                    response.resultCode.toString()
                                )
                            ) {
                                NetworkResult.SUCCESS -> {

                                    // Ordered to match linkPermissionType: index 0, 1 and 2.
                                    val permArray = arrayOf<String>(
                                        getString(R.string.user_who_have_access),
                                        getString(R.string.everyone_views_latest_versions),
                                        getString(R.string.everyone_view_download_latest_version)
                                    )
                                    @Suppress("UNCHECKED_CAST") val responseData =
                                        response.data as List<FileFolderInfo>?
                                    shareSummary = responseData?.joinToString(
                                        separator = ", ",
                                        transform = { it.incomLinkUrl.toString() }
                                    )!!
                                    // Only the first item's permission code is shown, even when
                                    // several objects were requested. For example, "view" gives
                                    // type 1 and the second string in permArray.
                                    when (responseData!![0].incomLinkUnautPermCd) {
                                        "unauth" -> linkPermissionType = 0
                                        "view" -> linkPermissionType = 1
                                        "download" -> linkPermissionType = 2
                                        else -> linkPermissionType = 0
                                    }
                                    if (isManageLink) {
                                        findView<TextView>(R.id.tvManageLinkSubtitle)!!.text =
                                            permArray.get(
                                                linkPermissionType
                                            )
                                    } else {
                                        findView<TextView>(R.id.tvManageLinkSubtitleshare)!!.text =
                                            permArray.get(
                                                linkPermissionType
                                            )
                                    }
                                }

                                NetworkResult.FORBIDDEN -> {
                                    // Single-option dialog, so its OK button also leaves the
                                    // screen.
                                    showMessageDialog(
                                        getString(R.string.IOFFICE_FORBIDDEN),
                                        false
                                    )
                                }

                                else -> {
                                    ToastHelper.showToast(
                                        requireContext(),
                                        getString(R.string.something_went_wrong)
                                    )
                                }
                            }
                        } else {
                            ToastHelper.showToast(
                                requireContext(),
                                getString(R.string.something_went_wrong)
                            )
                        }
                    }
                })
        } else {

            showNetworkErrorAlert({
                retryLinkPermission(
                    this,
                    copyLinkRequestModelList,
                    isManageLink)
            })
        }
    }

    /**
     * Returns true as soon as any date string is earlier than now. An empty list gives false, and
     * so does an API level below N, where the offset pattern "XXX" is not supported. Each string's
     * own offset sets its instant. A parse error returns false at once, so a bad entry ahead of an
     * expired one hides that expiry.
     */
    fun isExpired(objectExpDateList: List<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val sdf = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssXXX"
                )
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                val currentDate = Date()
                for (expDate: String in objectExpDateList) {
                    if (currentDate.after(sdf.parse(expDate))) {
                        return true
                    }
                }

            } catch (ex: java.lang.Exception) {
                return false
            }

        }

        return false
    }

    companion object {

        /**
         * Handles the result with requestData 12 and ignores every other code and any null Intent.
         * If the logged-in user was removed, the screen finishes and posts the requestData 11
         * result. Otherwise it sets isUserRemoved and reloads the list. Nothing happens when the
         * fragment is not added.
         */
        fun onRemovedResult(fragment: ShareWithFragment2, data: Intent?) {
            data?.let {
                if (it.hasExtra("requestData")) {
                    when (it.getIntExtra("requestData", 0)) {

                        12 -> {
                            if (fragment.isAdded) {
                                if (it.hasExtra("removed_logged_in_user") && it.getBooleanExtra(
                                        "removed_logged_in_user",
                                        false
                                    )
                                ) {
                                    val resultIntent = Intent()
                                    resultIntent.putExtra(
                                        "requestData",
                                        11
                                    )
                                    resultIntent.putExtra(Intent.EXTRA_TEXT, true)
                                    fragment.finish()

                                    fragment.resultViewModel?.run {
                                        intentResult.postValue(resultIntent)
                                    }
                                } else {
                                    fragment.isUserRemoved = true
                                    fragment.loadSharedWith()
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        /**
         * Binds a shared-with reply to the screen. The owner row shows when the reply has an
         * owner, and up to five target slots are filled with a "+ N" overflow count. Progress is
         * always hidden at the end, and the content layout is always shown, even for a null
         * response.
         */
        private fun bindShareData(fragment: ShareWithFragment2, response: ApiResponse<*>?) {
            with(fragment) {
                fragment.shareData = response?.data as SharedWithData?

                if (fragment.shareData?.owner == null) {
                    fragment.findView<ImageView>(R.id.viewPartnerOwner)!!.visibility = View.GONE
                    fragment.findView<ImageView>(R.id.ivOwner)!!.visibility = View.GONE
                    fragment.findView<TextView>(R.id.tvOwner)!!.visibility = View.GONE
                    fragment.findView<View>(R.id.divider)!!.visibility = View.GONE
                } else {
                    // An owner whose section code equals "INDIVIDUAL" (case ignored) gets an
                    // upper-case name label and a photo when a path exists. Any other owner gets a
                    // photo loaded with the third flag true, or the organization drawable when
                    // there is no path. In that case the name label's visibility is left as it
                    // was.
                    fragment.shareData?.owner?.also { owner: ShareTarget ->
                        if (owner.objtShareTgtSectCd!!.equals("INDIVIDUAL", true)) {
                            fragment.findView<TextView>(R.id.tvOwner)!!.visibility = View.VISIBLE
                            fragment.findView<TextView>(R.id.tvOwner)!!.text =
                                owner.objtShareTgtNm.orEmpty().uppercase(Locale.getDefault())
                            if (!TextUtils.isEmpty(owner.objtShareTgtPhotoFilePathVal)) {
                                fragment.findView<ImageView>(R.id.ivOwner)!!.visibility = View.VISIBLE
                                fragment.findView<ImageView>(R.id.ivOwner)!!.let {
                                    with(ImageFileHelper) {
                                        it.loadProfileImage(
                                            owner.objtShareTgtPhotoFilePathVal, owner.objtShareTgtId,
                                            false, false, 0f
                                        )
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(owner.objtShareTgtPhotoFilePathVal)) {
                                fragment.findView<ImageView>(R.id.ivOwner)!!.let {
                                    with(ImageFileHelper) {
                                        it.loadProfileImage(
                                            owner.objtShareTgtPhotoFilePathVal, owner.objtShareTgtId,
                                            true, false, 0f
                                        )
                                    }
                                }
                            } else {
                                Glide.with(fragment).load(R.drawable.ic_body_organization).into(
                                    fragment.findView<ImageView>(R.id.ivOwner)!!
                                )
                            }
                        }
                    }
                }

                fragment.shareData?.let {
                    // targets is the same list object as shareData.shareTargets, so the inherited
                    // targets are appended to the reply's own list. When shareTargets is null, the
                    // inherited ones are ignored and the section is hidden.
                    val targets = fragment.shareData?.shareTargets
                    if (fragment.shareData?.inheritedShareTargets != null)
                        if (targets != null) {
                            targets.addAll(
                                fragment.shareData!!.inheritedShareTargets!!
                            )
                        }
                    if (!targets.isNullOrEmpty()) {
                        // Up to five targets. For example, 3 targets run the hiding loop for slots
                        // 5 and 4, which hides indices 4 and 3. With exactly 5 targets the range
                        // is empty, and the count label is hidden by the check below.
                        if (targets!!.size <= 5 || targets.size == 5) {
                            fragment.findView<Group>(R.id.groupSharedWith)!!.visible()
                            // Hide the slots that have no share target
                            for (slot: Int in 5 downTo targets.size + 1) {
                                fragment.nameLabels[slot - 1]?.invisible()
                                fragment.avatarViews[slot - 1]?.invisible()
                                fragment.partnerBadges[slot - 1]?.invisible()
                                fragment.findView<TextView>(R.id.tvShareWithCount)!!.invisible()
                            }
                            if (targets.size == 5) {
                                fragment.findView<TextView>(R.id.tvShareWithCount)!!.invisible()
                            }
                            // Filled from the last target to the first. Without a photo, a section
                            // code starting with "D" gets the organization icon and any other
                            // target gets a name label with initials from its upper-cased name.
                            // With a photo, both the label and the avatar are shown, and a "D"
                            // code loads the photo with isLetter set.
                            for (i: Int in targets.size - 1 downTo 0) {
                                if (TextUtils.isEmpty(targets[i].objtShareTgtPhotoFilePathVal)) {
                                    if (targets[i].objtShareTgtSectCd!!.startsWith("D", true)
                                    ) {
                                        fragment.nameLabels[i]?.invisible()
                                        fragment.avatarViews[i]?.visible()
                                        fragment.avatarViews[i]?.let {
                                            Glide.with(fragment).load(R.drawable.ic_body_organization)
                                                .into(it)
                                        }
                                    } else {
                                        fragment.nameLabels[i]?.apply {

                                            tag = targets[i].objtShareTgtNm.toString().uppercase(Locale.getDefault())

                                            this.setInitial(true)
                                            visible()
                                        }
                                        fragment.avatarViews[i]?.invisible()
                                    }
                                } else {
                                    fragment.nameLabels[i]?.visible()
                                    fragment.avatarViews[i]?.visible()
                                    fragment.nameLabels[i]?.apply {

                                        tag = targets[i].objtShareTgtNm.toString().uppercase(Locale.getDefault())

                                        this.setInitial(true)
                                    }
                                    if (targets[i].objtShareTgtSectCd!!.startsWith("D", true)
                                    ) {
                                        fragment.avatarViews[i]?.let {
                                            with(ImageFileHelper) {
                                                it.loadProfileImage(
                                                    targets[i].objtShareTgtPhotoFilePathVal, targets[i].objtShareTgtId, isLetter = true
                                                )
                                            }
                                        }
                                    } else {
                                        fragment.avatarViews[i]?.let {
                                            with(ImageFileHelper) {
                                                it.loadProfileImage(
                                                    targets[i].objtShareTgtPhotoFilePathVal, targets[i].objtShareTgtId,
                                                )
                                            }
                                        }
                                    }
                                }
                                // The partner badge shows when the email contains "partner", with
                                // case ignored. Every slot sets its badge either way, so badges
                                // from an earlier bind do not linger.
                                if (!TextUtils.isEmpty(targets[i].email)
                                    && targets[i].email!!.lowercase(Locale.getDefault()).contains("partner")
                                ) {
                                    fragment.partnerBadges[i]?.visible()
                                } else {
                                    fragment.partnerBadges[i]?.invisible()
                                }
                            }

                        } else {
                            // More than five targets: only indices 0 to 4 are drawn, with the same
                            // photo, initials and "D" rules as above, and the rest are counted in
                            // the label.
                            fragment.findView<Group>(R.id.groupSharedWith)!!.visible()
                            for (i: Int in 0 until 5) {
                                if (TextUtils.isEmpty(targets[i].objtShareTgtPhotoFilePathVal)) {
                                    if (targets[i].objtShareTgtSectCd!!.startsWith("D", true)
                                    ) {
                                        fragment.nameLabels[i]?.invisible()
                                        fragment.avatarViews[i]?.visible()
                                        fragment.avatarViews[i]?.let {
                                            Glide.with(fragment).load(R.drawable.ic_body_organization).into(it)
                                        }
                                    } else {
                                        fragment.nameLabels[i]?.apply {

                                            tag = targets[i].objtShareTgtNm.toString().uppercase(Locale.getDefault())

                                            this.setInitial(true)
                                            visible()
                                        }
                                        fragment.avatarViews[i]?.invisible()

                                    }
                                } else {
                                    fragment.nameLabels[i]?.visible()
                                    fragment.nameLabels[i]?.apply {

                                        tag = targets[i].objtShareTgtNm.toString().uppercase(Locale.getDefault())

                                        this.setInitial(true)
                                    }
                                    fragment.avatarViews[i]?.visible()

                                    if (targets[i].objtShareTgtSectCd!!.startsWith("D", true)
                                    ) {
                                        fragment.avatarViews[i]?.let {
                                            with(ImageFileHelper) {
                                                it.loadProfileImage(
                                                    targets[i].objtShareTgtPhotoFilePathVal, targets[i].objtShareTgtId, isLetter = true
                                                )
                                            }
                                        }
                                    } else {
                                        fragment.avatarViews[i]?.let {
                                            with(ImageFileHelper) {
                                                it.loadProfileImage(
                                                    targets[i].objtShareTgtPhotoFilePathVal, targets[i].objtShareTgtId,
                                                )
                                            }
                                        }
                                    }
                                }
                                // Reads shareData.shareTargets, which is the same list as targets,
                                // including any inherited entries.
                                if (!TextUtils.isEmpty(fragment.shareData!!.shareTargets!![i].email)
                                    && fragment.shareData!!.shareTargets!![i].email!!
                                        .lowercase(Locale.getDefault()).contains("partner")
                                ) {
                                    fragment.partnerBadges[i]?.visible()
                                } else {
                                    fragment.partnerBadges[i]?.invisible()
                                }
                            }
                            fragment.findView<TextView>(R.id.tvShareWithCount)!!.visible()
                            // Example: 8 targets give the text "+ 3".
                            fragment.findView<TextView>(R.id.tvShareWithCount)!!.text = buildString {
                                append("+ ")
                                append(
                                    fragment.shareData!!.shareTargets!!.size - 5
                                )
                            }

                        }
                    } else {
                        // Both a null list and an empty list hide the whole shared-with group.
                        fragment.findView<Group>(R.id.groupSharedWith)!!.visibility = View.GONE

                    }
                }
                fragment.hideGenericProgress()

                fragment.findView<ConstraintLayout>(R.id.con_lt)!!.visibility = View.VISIBLE
            }
        }

        private fun reloadSharedWith(fragment: ShareWithFragment2) {
            fragment.loadSharedWith()
        }

        private fun retryShare(fragment: ShareWithFragment2) {
            fragment.sendShareRequest()
        }

        /**
         * On the message "IOFFICE_SUCCESS", it sets BaseApplication.registered, shows a success
         * toast (single or multi by object count), finishes, and posts the requestData 11 result.
         * Any other message opens a single-option failure dialog whose OK leaves the screen.
         * Progress is hidden in both cases.
         */
        private fun onShareResponse(fragment: ShareWithFragment2, responseCall: ApiResponse<*>?) {

            when (responseCall!!.message) {
                "IOFFICE_SUCCESS" -> {
                    BaseApplication.registered = true
                    if (fragment.objectIds.size == 1) {
                        ToastHelper.showToast(
                            fragment.requireContext(),
                            fragment.getString(R.string.shared_successfully)
                        )
                    } else {
                        ToastHelper.showToast(
                            fragment.requireContext(),
                            fragment.getString(R.string.shared_multi_success)
                        )
                    }
                    val intent = Intent()
                    intent.putExtra("requestData", 11)
                    intent.putExtra(Intent.EXTRA_TEXT, true)
                    fragment.finish()

                    fragment.resultViewModel?.run {
                        intentResult.postValue(intent)
                    }
                }
                else -> {
                    fragment.showMessageDialog(fragment.getString(R.string.shared_multi_failed1), false)
                }
            }
            fragment.hideGenericProgress()
        }

        /**
         * Cancel handler in multi-option dialogs: it leaves the screen first and then closes the
         * sheet.
         */
        private fun onGoToDashboardClick(fragment: ShareWithFragment2, view: View) {
            (fragment.context as DashboardActivity).navigateUp()
            fragment.bottomSheetDialog?.dismiss()
        }

        /**
         * Retry target for the network alert in loadLinkPermission; it repeats the call with the
         * original arguments.
         */
        private fun retryLinkPermission(
            fragment: ShareWithFragment2,
            copyLinkRequestModelList: List<CopyLinkRequestModel>,
            isManageLink: Boolean) {
            fragment.loadLinkPermission(copyLinkRequestModelList, isManageLink)
        }
    }
}
