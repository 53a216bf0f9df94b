/*
 * Base fragment for the drive screens, gathering the dialogs, pickers, progress views, network
 * checks and navigation helpers they share. Most helpers cast the host to BaseActivity,
 * DashboardActivity or InitBaseActivity, so they need the fragment attached to such an activity.
 * The share-screen helpers fill argument bundles from the first selected DriveItem, reset the
 * "manage_Authority_screen" preference and hand the bundle to the dashboard's navigateTo. The
 * cancel-request calls enqueue an API call into a fresh MutableLiveData, observe it with this
 * fragment as lifecycle owner, and on failure let ApiErrorHandler choose between showing the error
 * and retrying. Shared state is the click flag and the FAB flag, the static bottom-sheet flag in
 * SuperBaseActivity, the lazily created AppPreferences.prefs and the companion's isTagChanged.
 */
package app.download.ui

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Button
import androidx.lifecycle.LifecycleOwner
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.common.ShareTarget
import app.upload.progress.AppLogger
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.InitBaseActivity
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.CancelRequest
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.docviewer.model.PdfContentInfo

import app.drive.databinding.TextCaptionBindingBase
import app.drive.ui.dialog.DriveItemBottomSheet
import app.drive.ui.dialog.MoreOptionsDialog
import app.drive.viewmodel.DriveApiViewModel
import app.data.repository.DriveSearchApiCaller
import app.device.identity.DriveHelper
import app.media.files.DateUtils
import app.media.files.UiUtils
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.push.callback.RegistrationCallback
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.ui.sort.SortDialogFragment
import app.ui.toast.ToastHelper
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.DateSetListener
import e.g.a.a.g.callback.ResultCallback

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Also serves as a PdfContentInfo chunk listener, so a subclass can pass itself to openDoc and
 * have the viewer's byte ranges fetched through readPdfChunkData.
 */
open class DriveItemBaseFragment : Fragment(), PdfContentInfo.OnReadChunkDataListener {

    var folderIdGeneric = ""
    var rootPathName: String? = ""
    /**
     * Toggled by checkClickState; it holds the value last set there, not a count of clicks.
     */
    var alreadyClicked=false
    /**
     * Kept in step with the FAB's visibility by handleFloatingAction and hideFabIcon; showFabIcon
     * alone does not set it.
     */
    var isFabVisible = false
    var photoURI: Uri? = null
    var mFragment: Fragment? = null
    /**
     * Each read builds a new DriveItem rather than returning a shared one, so callers may change
     * it freely.
     */
    val fFFooterItem: DriveItem
        get() {
            // the host must be a BaseActivity
            context as BaseActivity
            // Only the -1, the two false flags and the empty string are set; every other field is
            // null.
            return DriveItem(null, null, null, null, null, -1, null, false, false, null, "", null)
        }

    /**
     * Read from BaseActivity's static field on each access, so it is null until that field has
     * been set.
     */
    val appUser: User?
        get() = BaseActivity.loggedInUser

    /**
     * Flips the field based on the argument, not on the field itself: false in gives true and sets
     * the flag, true in gives false and clears it. Passing the field each time yields true, false,
     * true on three taps.
     */
    fun checkClickState(alreadyClicked:Boolean):Boolean{
       return if (alreadyClicked){
            this.alreadyClicked=false
            return false
        }else{
            this.alreadyClicked=true
            return true
        }
    }


    /**
     * The toast is posted to the main looper, so it shows on the UI thread after the delay
     * whichever thread calls this.
     */
    fun showToastWithDelay(context: Context, message: String, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            ToastHelper.showToast(context, message)
        }, delayMillis)
    }

    /**
     * requireActivity throws when the fragment is not attached, so call it only between attach and
     * detach.
     */
    fun checkStorageReadPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The default title and button texts are resolved with getString at call time, which also
     * needs an attached fragment; passing null for negativeText leaves a single-button dialog, as
     * several callers below do.
     */
    fun showAlertDialog(
        title: String? = getString(R.string.notice),
        message: String?,
        positive: String? = getString(R.string.Ok),
        negativeText: String? = getString(R.string.Cancel),
        actionHandler: ActionHandler? = null
    ) {
        UiUtils.showConfirmDialog(
            activity as BaseActivity,
            title,
            message,
            positive,
            negativeText,
            actionHandler
        )
    }

    /**
     * The safe cast makes this a no-op when the host is not a BaseActivity.
     */
    fun showGenericProgress(isCancel: Boolean = false) {
        (activity as? BaseActivity)?.showProgressDialog(isCancel)
    }

    fun handleFloatingAction(
        layoutManager: LinearLayoutManager,
        floatingAction: ImageView,
        swipeRefreshLayout: SwipeRefreshLayout? = null
    ) {
        // The layout manager returns -1 when no row is fully visible; -1 and 0 both count as being
        // at the top of the list.
        val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (firstVisiblePosition != -1 && firstVisiblePosition != 0) {
            showFabIcon(floatingAction)
            isFabVisible = true
        } else {
            hideFabIcon(floatingAction)
            // Swipe-to-refresh is only re-enabled here; the branch that shows the FAB leaves it as
            // it is.
            swipeRefreshLayout?.isEnabled = true
            isFabVisible = false
        }
    }

    private fun showFabIcon(fabIcon: ImageView?) {
        fabIcon?.visibility = View.VISIBLE
    }

    fun hideFabIcon(fabIcon: ImageView?) {
        fabIcon?.visibility = View.GONE
        // Clears the flag as well, so hiding from outside handleFloatingAction keeps isFabVisible
        // accurate.
        isFabVisible = false
    }

    /**
     * Called when a call is asked for on a device without a SIM card: tells the user that calls
     * cannot be made.
     */
    fun checkSimSupport() {
        app.ui.toast.ToastHelper.showToast(context, R.string.no_sim_card)
    }

    fun checkNetworkConnection(connectionType:Int = 1): Boolean {
        return when (activity) {

            // With no host activity the connection is assumed present, so callers go on to the
            // request instead of showing an alert.
            null -> {
                true
            }
            is DashboardActivity -> (activity as DashboardActivity).isNetworkTypeConnected(connectionType)
            else -> (activity as BaseActivity).isNetworkTypeConnected(connectionType)
        }
    }

    /**
     * selectedDate is read as three dash-separated numbers, year first and day last; minDate and
     * maxDate are epoch millis, with -1 meaning not set.
     */
    fun openCalendarDialog(
        dateCallback: DateSetListener,
        minDate: Long = -1,
        maxDate: Long = -1,
        selectedDate: String?,
        calendar: Calendar = Calendar.getInstance()
    ) {
        val context = context
        // Nothing is shown when the context is not an InitBaseActivity.
        if (context is InitBaseActivity) {
            // With a maximum, the fallback values below come from that maximum instead of from
            // today.
            if (maxDate != (-1).toLong()) calendar.timeInMillis = maxDate
            var year = 0
            var month = 0
            var day = 0
            if (!selectedDate.isNullOrEmpty()) {
                // A non-numeric or short part throws here; a middle part of 03 becomes month index
                // 2, since Calendar months start at 0.
                val arrSplit = selectedDate.split("-")
                year = arrSplit[0].toInt()
                month = arrSplit[1].toInt() - 1
                day = arrSplit[2].toInt()
            }

            // Parts that were missing or not positive fall back to the calendar's own year, month
            // or day.
            if (year <= 0) year = calendar[Calendar.YEAR]
            if (month < 0) month = calendar[Calendar.MONTH]
            if (day <= 0) day = calendar[Calendar.DATE]
            // Writes year, month and day into the passed calendar, so a caller's Calendar instance
            // is changed too.
            calendar[year, month] = day

            // The lambda's parameters shadow the outer year, month and day; the picked values go
            // to InitBaseActivity.formatPickedDate, which reports them to dateCallback.
            val datePicker: DatePickerDialog =
                DatePickerDialog(
                    context,
                    { view, year, month, dayOfMonth ->
                        InitBaseActivity.formatPickedDate(dateCallback, view, year, month, dayOfMonth)
                    }, year, month, day)

            if(minDate == (-1).toLong()){
                // Without a minimum, the earliest selectable day is today: one second before now
                // keeps the current day inside the range.
                datePicker.datePicker.minDate = System.currentTimeMillis() - 1000
            }
            else {
                datePicker.datePicker.minDate = minDate
            }

            // The maximum is applied only when given; the picker otherwise keeps its own default
            // upper bound.
            if(maxDate != (-1).toLong()){
                datePicker.datePicker.maxDate = maxDate
            }

            datePicker.show()

        }
    }

    /**
     * mimeList must have at least one entry, because its first element becomes the intent type
     * while the whole array is passed as the allowed types.
     */
    private fun openChooserOTO(mimeList: Array<String>, multiSelect: Boolean, code: Int) {
        val intent = Intent()
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // ACTION_OPEN_DOCUMENT filters on EXTRA_MIME_TYPES; the single type set here must still be
        // present for the intent to resolve.
        intent.type = mimeList[0]
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeList)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect)
        // The picked URIs come back in onActivityResult under the same code; with multiSelect they
        // arrive as a ClipData.
        startActivityForResult(intent, code)
    }

    fun openFileChooserOTO(multiSelect: Boolean, code: Int) {
        // Offers every type listed in RConst.supportedMimeTypes.
        val mimeList = RConst.supportedMimeTypes
        openChooserOTO(mimeList, multiSelect, code)
    }

    fun openImageAndVideoChooserOTO(multiSelect: Boolean, code: Int) {
        val mimeList = arrayOf("image/*", "video/*")
        openChooserOTO(mimeList, multiSelect, code)
    }


    /**
     * The share root mark name wins whenever it is set; otherwise the object name is used, and a
     * null item or null name gives "".
     */
    fun getDriveName(driveItem: Drive?): String {
        return when {
            driveItem?.shareRootMrkNm != null -> {
                driveItem.shareRootMrkNm ?: ""
            }
            else -> {
                driveItem?.objtNm ?: ""
            }
        }
    }

    fun getProgressLabelTextForUploadDownloadScreen(
        totalFiles: Int,
        remainingFiles: Int,
        remainingSize: String
    ): String {
        // Plural label only when more than one file remains; with 0 or 1 the singular text is
        // lowercased.
        var files = getString(R.string.file)
        if (remainingFiles > 1)
            files = getString(R.string.files)
        else
            files = files.lowercase(Locale.getDefault())
        var firstText = getString(R.string.Total)
        var secondText = getString(R.string.remains)
        // With totalFiles 5, remainingFiles 2 and remainingSize "3 MB" this gives "<Total> 5 ( 2
        // <files> / 3 MB <remains>)", the bracketed parts being the string resources.
        return files.let {
            "$firstText $totalFiles ( $remainingFiles $it / $remainingSize $secondText)"
        }
    }

    /** Drive item bottom sheet; only one is shown at a time */
    fun openBottomSheet(itemPosition: Int, selectedItem: DriveItem?, mFragment: String) {
        // the host must be a BaseActivity
        context as BaseActivity
        val fm: FragmentManager = childFragmentManager
        // The sheet's dismissal clears this flag again.
        if (!SuperBaseActivity.isBottomSheetOpen) {
            // The static flag is set before the sheet is built, so a second tap while one is open
            // does nothing.
            SuperBaseActivity.isBottomSheetOpen = true
            val bottomSheet = DriveItemBottomSheet()
            val ft: FragmentTransaction = fm.beginTransaction()
            // Any fragment still under the tag is removed in the same transaction, so the new
            // sheet replaces it rather than stacking.
            val prev = fm.findFragmentByTag("more_options")
            if (prev != null) {
                ft.remove(prev)
            }
            // Putting the transaction on the back stack lets Back close the sheet and undo the
            // removal.
            ft.addToBackStack(null)
            val args = Bundle()
            args.putSerializable("item", selectedItem)
            args.putInt("itemPosition", itemPosition)
            args.putString("mFragment", mFragment)
            bottomSheet.arguments = args
            // The sheet reports back through the child manager's primary navigation fragment with
            // request code 101; that fragment is null unless one has been set.
            bottomSheet.setTargetFragment(fm.primaryNavigationFragment, 101)
            bottomSheet.show(ft, "more_options")
        }
    }

    /** MoreOptionPopUp dialog*/
    fun openMoreOptionsDialog(arrayList:ArrayList<MoreItem>){
        // Shares the "more_options" tag with openBottomSheet, so opening this replaces a bottom
        // sheet that is still showing.
        val dialogFragment = MoreOptionsDialog()
        val ft: FragmentTransaction = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("more_options")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val args = Bundle()
        args.putSerializable("items", arrayList)
        dialogFragment.arguments = args
        dialogFragment.setTargetFragment(
            childFragmentManager.primaryNavigationFragment, 101
        )
        dialogFragment.show(ft, "more_options");
    }

    /** MoreOptionPopUp dialog*/
    fun openMoreOptionsDialogMyAccess(arrayList:ArrayList<MoreItem>,
                                      name:String?,designation:String?,
                                      userId:String?,imageUrl:String?,
                                      deptName:String?, isTeam: Boolean?

    ){
        // Same flow as openMoreOptionsDialog, with the user's details added to the arguments.
        val dialogFragment = MoreOptionsDialog()
        val ft: FragmentTransaction = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("more_options")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val args = Bundle()
        args.putSerializable("items", arrayList)
        args.putString("user_name",name)
        args.putString("user_designation",designation)
        args.putString("user_id",userId)
        args.putString("user_image",imageUrl)
        // isTeam must not be null; the !! throws otherwise.
        args.putBoolean("is_team",isTeam!!)
        args.putString("dept_name",deptName)


        dialogFragment.arguments = args
        dialogFragment.setTargetFragment(
            childFragmentManager.primaryNavigationFragment, 101
        )
        dialogFragment.show(ft, "more_options");
    }

    /** Share to people screen for the selected items*/
    fun openShareToPeopleActivity(selectedList: List<DriveItem>){
        // selectedList must not be empty, since index 0 is read below; a missing drive gives a
        // null entry in these arrays.
        val mItemsIds = selectedList.map{ it.drive?.objtId }.toTypedArray()
        val mItemsNames = selectedList.map{ it.drive?.objtNm }.toTypedArray()
        // With one item this needs a non-null action policy carrying setInLink; with several it is
        // always false.
        val mShareWithMe = if (selectedList.size > 1) false else selectedList[0].actionPolicy?.setInLink!!
        // Sharing is hidden only when exactly one id is selected; an empty list or several ids
        // leave it shown.
        val mShareAble = !(mItemsIds.isNotEmpty() && mItemsIds.size == 1)
        val mItemsExpDates = selectedList.map{ it.config?.drive?.expiredDate }.toTypedArray()
        val mItemsComplianceDates = selectedList.map {  it.config?.drive?.complianceDeleteDate }.toTypedArray()
        // Counts the items whose section code does not contain "FOLDER"; every item needs a drive
        // and a section code, or the !! throws.
        val onlyfile = selectedList.filter{ it.drive!!.objtSectCd!!.contains("FOLDER") == false }.size
        // True only for a multi-selection with at least one file, e.g. two folders and one file
        // give 1 and true, while a single file gives false.
        val isOnlyFileSelected = selectedList.size != 1 && onlyfile > 0

        val bundle = Bundle()
        bundle.putStringArray("OBJT_ID", mItemsIds)
        bundle.putStringArray("OBJT_NAME", mItemsNames)
        bundle.putString("MAX_AUTH_CD", selectedList[0].maxAuthCd)
        bundle.putStringArray("COMPILANCE_DELETE_DATE",mItemsComplianceDates)
        bundle.putStringArray("FILE_EXPIRATION_DATE", mItemsExpDates)
        bundle.putSerializable("share_list_for_view_all", ArrayList(selectedList))
        bundle.putBoolean("onlyfile",isOnlyFileSelected)

        // Creates the shared preferences on first use, then always resets the flag to false before
        // the share screen opens.
        requireContext().let { prefContext ->
            if (AppPreferences.prefs == null) {
                AppPreferences.prefs = SharedPrefs(prefContext, "Pref1", 0, true)
            }
            AppPreferences.prefs!!.putBoolean("manage_Authority_screen", false)
        }

        // Hiding follows mShareAble and manage link follows mShareWithMe, so a single selection
        // hides neither sharing nor links by default.
        bundle.putBoolean("share_with_hide", mShareAble)
        bundle.putBoolean("manage_link_hide", mShareWithMe)
        bundle.putBoolean(" share_recipient", false)
        bundle.putString("FOLDER", selectedList[0].drive?.objtSectCd)
        // The share permission key is written only when the first item has an action policy.
        selectedList[0].actionPolicy?.let {
            bundle.putBoolean("U70SHARE", it.manageShare)
        }
        // The first item needs a drive with a section code; anything but "FOLDER", ignoring case,
        // counts as a file.
        bundle.putBoolean("is_file", !selectedList[0].drive?.objtSectCd!!.equals("FOLDER", ignoreCase = true))
        bundle.putString("maxAuthCd",selectedList[0].maxAuthCd )
        bundle.putString("on_pst_id",selectedList[0].drive?.onpstId)
        (context as DashboardActivity).navigateTo(R.id.destShareToPeople, bundle)

    }

    /**
     * Share with People Action Menu
     * @param selectedList
     * @param fromInfoPg when null, [isInfo] is derived from the item's authority
     * @param isInfo
     * @param retentionDate
     */

    fun openShareWithActivity(
        selectedList: List<DriveItem>,
        fromInfoPg: String? = null,
        isInfo: Boolean = false,
        retentionDate: String? = null
    ) {

        // Only the first item of the selection is used to work out the flags.
        val showManageLink = selectedList[0].actionPolicy?.setInLink
        var isFromInfoPg = isInfo
        if (fromInfoPg == null) {
            // With no fromInfoPg, the info flag is false when the item's authority code is
            // "U80OWN" or "U60EDIT" and true for any other code, empty included; given fromInfoPg,
            // isInfo is used as passed.
            val mShareAble = !(selectedList[0].maxAuthCd.orEmpty() == "U80OWN" ||
                    (selectedList[0].maxAuthCd.orEmpty() == "" &&
                            selectedList[0].maxAuthCd.orEmpty() == "U80OWN") ||
                    selectedList[0].maxAuthCd.orEmpty() == "U60EDIT")
            isFromInfoPg = mShareAble
        }


        // showManageLink is true only when setInLink is true, and sharePermission defaults to
        // false when there is no policy; no owner permission is passed.
        openShareWithActivity(selectedList,
            isFromInfoPg,
            showManageLink?.equals(true) ?: false,
            !(selectedList[0].drive?.objtSectCd!!.equals("FOLDER",true)),
            null,
            selectedList[0].actionPolicy?.manageShare ?: false, retentionDate,
            selectedList[0].maxAuthCd
        ) }

    fun openShareWithActivity(
        selectedList: List<DriveItem>,
        fromInfo: Boolean,
        showManageLink: Boolean,
        isFile: Boolean,
        ownerPermission: String? = null,
        sharePermission: Boolean? = null,
        retentionDate: String? = null,
        maxAuthCd: String? = null
    ) {
        // Every value comes from the first item of selectedList except the flags and the optional
        // codes passed in.
        val args = Bundle()


        // The retention entry is always present, so the share screen never finds the key missing.
        if (!TextUtils.isEmpty(retentionDate)) {
            args.putString(" expiration_date_retention", retentionDate)

        } else {
            args.putString(
                " expiration_date_retention",
                " expiration_date_retention"
            )
        }

        // An empty or missing date is sent as the literal text "null" in a one-entry array.
        if (!selectedList[0].config?.drive?.expiredDate.isNullOrEmpty()) {
            args.putStringArray("FILE_EXPIRATION_DATE", (arrayOf(selectedList[0].config?.drive?.expiredDate!!)));
        }else{
            args.putStringArray("FILE_EXPIRATION_DATE", (arrayOf("null")));
        }
        if (!selectedList[0].config?.drive?.complianceDeleteDate.isNullOrEmpty()) {
            args.putStringArray("COMPILANCE_DELETE_DATE", (arrayOf(selectedList[0].config?.drive?.complianceDeleteDate!!)));
        }  else{
            args.putStringArray("COMPILANCE_DELETE_DATE", (arrayOf("null")));
        }

        // Replaced further down when maxAuthCd is given, so the argument wins over the item's own
        // code.
        args.putString("MAX_AUTH_CD", selectedList[0].maxAuthCd)
        args.putString("OBJT_ID", selectedList[0].drive?.objtId!!)
        args.putString("OBJT_NAME", selectedList[0].drive?.objtNm)
        args.putBoolean(" share_recipient", true)
        args.putString("on_pst_id",selectedList[0].drive?.onpstId)
        args.putString("FOLDER", selectedList[0].drive?.objtSectCd)
        args.putBoolean("from_info", fromInfo)
        // Same lazy preference setup and reset as in openShareToPeopleActivity.
        requireContext().let { prefContext ->
            if (AppPreferences.prefs == null) {
                AppPreferences.prefs = SharedPrefs(prefContext, "Pref1", 0, true)
            }
            AppPreferences.prefs!!.putBoolean("manage_Authority_screen", false)
        }
        args.putBoolean("manage_link_hide", showManageLink)
        args.putBoolean("is_file", isFile)
        args.putSerializable("share_list_for_view_all", ArrayList(selectedList))
        // The share permission key is only present when sharePermission is non-null; the screen
        // then sees it missing rather than false.
        sharePermission?.let {
            args.putBoolean("U70SHARE", it)
        }
        args.putString("maxAuthCd",selectedList[0].maxAuthCd )
        ownerPermission?.let {
            args.putString("sharePermYn", it)
        }

        // Overrides the earlier MAX_AUTH_CD; "maxAuthCd" keeps the item's own code.
        maxAuthCd?.let {
            args.putString("MAX_AUTH_CD", maxAuthCd)
        }

        (context as DashboardActivity).navigateTo(R.id.destShareWith, args)
    }

    /**
     * pos defaults to 0; the folder and member ids are null when the item has no drive.
     */
    fun bundleForDriveDetailedInfo(driveItem: DriveItem, pos: Int = 0): Bundle {
            val bundle = Bundle()
            bundle.putString("folderId", driveItem.drive?.objtId)
            bundle.putInt("itemPosition", pos)
            bundle.putString("memberId", driveItem.drive?.onpstId)
            bundle.putSerializable("driveItem", driveItem)
            // The same item is stored under two keys, so either key can be read.
            bundle.putSerializable("driveDataModel", driveItem)
            bundle.putInt("sharedFolder", driveItem.sharedCount)
            bundle.putString(
                "nonComplianceWordsData",
                driveItem.config?.version?.complianceDetectedKeywords
            )
            // The version and link flags are only added when the item has an action policy.
            driveItem.actionPolicy?.let {
                bundle.putBoolean("versionUpdate", it.versionup)
            }
            driveItem.actionPolicy?.let {
                bundle.putBoolean("manage_link_hide", it.setInLink)
            }
            // True for a folder, ignoring case; a missing drive or code gives false.
            bundle.putBoolean(
                "isOrCondition",
                driveItem.drive?.objtSectCd.orEmpty().equals("FOLDER", ignoreCase = true)
            )
            return bundle
    }

    /** Show Circular Progress*/
    fun showCircularProgress(){

        // Only a DashboardActivity has this progress bar; on any other host the call does nothing.
        when (activity) {
            is DashboardActivity -> {
                (activity as DashboardActivity).circularProgressBar.visibility = View.VISIBLE
            }
            else ->{

            }
        }
    }

    /**
     * Passes actionType straight to the dashboard's bottom view; no effect on other hosts.
     */
    fun showHideBottomViewMyRecycleBin(actionType:Boolean){
        when (activity) {
            is DashboardActivity -> {
                (activity as DashboardActivity).setBottomViewVisible(actionType)
            }
            else ->{

            }
        }
    }

    /**
     * Counterpart of showCircularProgress, with the same host rule.
     */
    fun hideCircularProgress(){
        when (activity) {
            is DashboardActivity -> {
                (activity as DashboardActivity).circularProgressBar.visibility = View.GONE
            }
            else ->{

            }
        }

    }

    /**
     * Closes the dialog opened by showGenericProgress; does nothing on a host that is not a
     * BaseActivity.
     */
    fun hideGenericProgress(){
        when (activity) {
            is BaseActivity -> {
                (activity as BaseActivity).dismissProgressDialog()
            }
            else ->{

            }
        }

    }

    /**
     * DriveHelper fills the passed list in place; nothing is returned.
     */
    fun createMultipleOptionsForDriveLongPress(driveOptions: ArrayList<DriveOption>) {
        DriveHelper.fillDriveOptions(requireContext(), driveOptions)
    }

    fun renderDriveOptions(
        driveOptions: ArrayList<DriveOption>,
        driveOptionClickEvent: (String) -> Unit,
        lLDriveOptions: LinearLayout
    ) {
        // An empty list leaves the container as it was, including any options rendered earlier.
        if (driveOptions.isEmpty().not()) {
            val layoutInflater = LayoutInflater.from(context)
            // Cleared before refilling, so calling this again does not duplicate rows.
            lLDriveOptions.removeAllViews()
            for (option in driveOptions) {
                val itemDriveOptionBinding: TextCaptionBindingBase =
                    DataBindingUtil.inflate(
                        layoutInflater,
                        R.layout.layout_drive_option,
                        null,
                        false
                    )

                itemDriveOptionBinding.textValue = option.name
                // The action becomes the view's tag, which the click listener reads back and
                // passes to the callback.
                itemDriveOptionBinding.tagValue = option.action
                itemDriveOptionBinding.setIconRes(option.icon)
                // A disabled layout takes no clicks, so its listener never runs; it is dimmed to
                // 30 percent alpha.
                itemDriveOptionBinding.optionLayout.isEnabled = option.isEnabled
                if (option.isEnabled) {
                    itemDriveOptionBinding.optionLayout.alpha = 1.0f
                } else {
                    itemDriveOptionBinding.optionLayout.alpha = 0.3f
                }
                // The callback gets the tag as text, i.e. the option's action.
                itemDriveOptionBinding.optionLayout.setOnClickListener { view ->
                    driveOptionClickEvent(
                        view.tag.toString()
                    )
                }
                lLDriveOptions.addView(itemDriveOptionBinding.root)
            }
        }
    }

    /**
     * Adapts two Runnables to ActionHandler for the confirm dialogs.
     */
    class AlertCallback(
        private val yesAction: Runnable,
        private val cancelAction: Runnable?
    ) : ActionHandler {

        override fun performAction(actionId: Int) {
            // Action id 1001 runs the yes action and 1002 the optional cancel action; any other id
            // is ignored.
            when (actionId) {
                1001 -> yesAction.run()
                1002 -> cancelAction?.run()
            }
        }
    }

    fun openDoc(
        objId: String,
        name: String,
        onpstId: String,
        listener: PdfContentInfo.OnReadChunkDataListener
    ) {
        (activity as BaseActivity).openDocumentViewer(
            objId,
            name,
            onpstId,
            listener
        )
    }

    /**
     * Each viewer request for a byte range is answered by DriveHelper's download of that chunk;
     * null return passes through unchanged.
     */
    override fun readPdfChunkData(contentInfo: PdfContentInfo, startIndex: Long, readSize: Long): ByteArray? {
        return DriveHelper.downloadPdfChunk(contentInfo, startIndex, readSize)
    }

    /**
     * The title is the delete text and the positive button keeps its default; the callback gets
     * the button's action id.
     */
    fun confirmationDeleteDriveItem(callback: ActionHandler) {
        this.showAlertDialog(
            this.getString(R.string.delete),
            this.getString(R.string.you_want_to_delete),
            negativeText = this.getString(R.string.cancel),
            actionHandler = callback
        )
    }

    /**
     * Sends manageObject, not requestItem; selItemIndex lists the rows to update when the server
     * accepts.
     */
    fun cancelSentRequest(
        selItemIndex: ArrayList<Int>,
        requestItem: CancelRequest,
        afterRequestCancellation: (Int) -> Unit,
        viewModel: DriveApiViewModel,
        manageObject: JsonObject,
        manageCancelInterface: RegistrationCallback
    ) {
        // Connection type 0 is passed to the host's isNetworkTypeConnected.
        if (checkNetworkConnection(connectionType = 0)) {
            showGenericProgress()
            // A new LiveData per call, so a retry never sees the previous response.
            val cancelResponse = MutableLiveData<ApiResponse<Boolean>>()
            DriveSearchApiCaller.instance.enqueue(
                ApiClientFactory.instance.createApi().cancelSentRequest(manageObject),
                cancelResponse
            )
            // Observed with this fragment as lifecycle owner, so the result is delivered only
            // while it is at least started. Success needs code 200 and a true body; a null body
            // makes the cast throw.
            cancelResponse.observe(this, Observer { response ->
                if (response.resultCode == 200 && response.data as Boolean) {
                    ToastHelper.showToast(context, getString(R.string.request_cancelled))
                    manageCancelInterface.onComplete()
                    // Rows are updated in the order of the index list, after the completion
                    // callback.
                    selItemIndex.forEach { index ->
                        afterRequestCancellation(index)
                    }
                    hideGenericProgress()
                    return@Observer
                }
                val apiErrorHandler = ApiErrorHandler
                // The handler decides from the result code whether onConfirm or onCancel runs.
                apiErrorHandler.handleApiError(response.resultCode.toString(), object :
                    ActionCallback {
                    override fun onConfirm() {
                        response?.let { apiResponse ->
                            apiResponse.message?.let { message ->
                                ToastHelper.showToast(
                                    context,
                                    message
                                )
                            }
                        }
                        hideGenericProgress()
                    }

                    override fun onCancel() {
                        // onCancel retries the whole request, with a new network check and a new
                        // observer.
                        cancelSentRequest(
                            selItemIndex,
                            requestItem,
                            afterRequestCancellation,
                            viewModel,
                            manageObject,
                            manageCancelInterface
                        )
                        hideGenericProgress()
                    }
                })
            })
        } else {
            showNoInternetAlert(
                retryAction = Runnable {
                    cancelSentRequest(
                        selItemIndex,
                        requestItem,
                        afterRequestCancellation,
                        viewModel,
                        manageObject,
                        manageCancelInterface
                    )
                }
            )
        }
    }

    /**
     * Single-row variant: sends requestItem and uses the dashboard's circular progress instead of
     * the progress dialog.
     */
    fun cancelSentRequest(
        selItemIndex: Int,
        requestItem: CancelRequest,
        afterRequestCancellation: (Int) -> Unit,
        viewModel: DriveApiViewModel
    ) {
        // Same connection type as the list variant.
        if (checkNetworkConnection(connectionType = 0)) {
            showCircularProgress()
            val cancelResponse = MutableLiveData<ApiResponse<Boolean>>()
            // The response LiveData is created per call and observed below.
            DriveSearchApiCaller.instance.enqueue(
                ApiClientFactory.instance.createApi().cancelSentRequest(requestItem),
                cancelResponse
            )
            // Success has the same test as the list variant: code 200 and a true body.
            cancelResponse.observe(this, Observer { response ->
                if (response.resultCode == 200 && response.data as Boolean) {
                    ToastHelper.showToast(context, getString(R.string.request_cancelled))
                    afterRequestCancellation(selItemIndex)
                    hideCircularProgress()
                    return@Observer
                }
                val apiErrorHandler = ApiErrorHandler
                apiErrorHandler.handleApiError(response.resultCode.toString(), object :
                    ActionCallback {
                    override fun onConfirm() {
                        // Shows the generic error text, and only when the server sent a message.
                        response?.let { apiResponse ->
                            if (apiResponse.message != null) ToastHelper.showToast(
                                context,
                                getString(R.string.something_went_wrong)
                            )
                        }
                        hideCircularProgress()
                    }

                    override fun onCancel() {
                        // Retrying calls this method again with the same row and request.
                        cancelSentRequest(
                            selItemIndex,
                            requestItem,
                            afterRequestCancellation,
                            viewModel
                        )
                        hideCircularProgress()
                    }
                })
            })
        } else {
            showNoInternetAlert(
                retryAction = Runnable {
                    cancelSentRequest(
                        selItemIndex,
                        requestItem,
                        afterRequestCancellation,
                        viewModel
                    )
                }
            )
        }
    }

    /**
     * The confirm button runs yesAction, the cancel button the optional cancelRunnable, through
     * AlertCallback.
     */
    fun showNetworkErrorAlert(
        yesAction: Runnable,
        cancelRunnable: Runnable? = null
    ) {
        showAlertDialog(
            message = getString(R.string.network_connect_error),
            negativeText = getString(R.string.cancel),
            actionHandler = DriveItemBaseFragment.AlertCallback(yesAction, cancelRunnable)
        )
    }

    /**
     * Status 0 hides the bar; any other value shows it.
     */
    fun handleCircularProgress(
        circularProgressBar: RelativeLayout?,
        status: Int
    ) {
        if (status == 0) {
            circularProgressBar?.visibility = View.GONE
        } else {
            circularProgressBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Needs a DashboardActivity host; the positive button runs the retry and the negative one does
     * nothing.
     */
    private fun showNoInternetAlert(retryAction: Runnable) {
        UiUtils.showCustomDialog(
            activity as DashboardActivity,
            R.string.notice,
            R.string.network_connect_error,
            R.string.Ok,
            R.string.cancel,
            retryAction,
            {}
        )
    }

    /**
     * Creates the shared preferences on first use before reading them.
     */
    fun showUploadDownloadInternetAlert(yesAction: ActionHandler? = null) {
        val hostActivity = requireActivity()
        if (AppPreferences.prefs == null) {
            AppPreferences.prefs = SharedPrefs(hostActivity, "Pref1", 0, true)
        }
        // When "app_wifi_settings" is on, which is the default when unset, the message asks for
        // Wi-Fi; otherwise for any connection.
        if (AppPreferences.prefs!!.getBoolean("app_wifi_settings", true)) {
            showAlertDialog(
                message = getString(R.string.please_connect_wifi_to_download_upload),
                negativeText = null,
                actionHandler = yesAction
            )
        } else {
            showAlertDialog(
                message = getString(R.string.please_connect_internet_to_download_upload),
                negativeText = null,
                actionHandler = yesAction
            )
        }
    }

    /**
     * Same message as the Runnable overload, but the caller's handler gets the raw action id.
     */
    fun showNetworkErrorAlert(yesAction: ActionHandler? = null) {
        showAlertDialog(
            message = getString(R.string.network_connect_error),
            negativeText = getString(R.string.cancel),
            actionHandler = yesAction
        )
    }

    /**
     * onpstId defaults to ""; the dashboard performs the request and reports to the callback.
     */
    fun renameViaApi(
        folderName: String,
        objectId: String,
        onpstId: String = "",
        viewModel: DriveApiViewModel,
        apiServiceCallback: ResultCallback
    ) {
        (activity as DashboardActivity).renameFolderRequest(
            onpstId,
            folderName,
            objectId,
            viewModel,
            apiServiceCallback
        )
    }

    /**
     * Shows the full path text in a dialog that only its OK button closes.
     */
    fun seeMorePath(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        // Not cancelable, so Back and outside taps leave the dialog open.
        builder.setCancelable(false)
            .setPositiveButton(
                R.string.Ok,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
        val alert: AlertDialog = builder.create()
        alert.setTitle(getString(R.string.file_path))
        alert.setMessage(message)
        alert.show()
        // The button is looked up after show(), since the dialog builds its buttons when shown.
        val btn = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        btn.isAllCaps = true
    }

    /** Sorting Dialog Popup*/
    fun openSortingDialog(sortingIndex:Int,sortingType:String){
        // the host must be a BaseActivity
        context as BaseActivity

        // Same replace-and-back-stack pattern as the options dialogs, under its own tag, so it
        // does not displace them.
        val fm: FragmentManager = childFragmentManager
        val dialog: DialogFragment = SortDialogFragment()
        val ft: FragmentTransaction = fm.beginTransaction()
        // A sorting dialog that is still attached is removed first, so only one is shown.
        val prev = fm.findFragmentByTag("sorting_options")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val args = Bundle()
        args.putString("listing_type",sortingType)
        args.putInt("selected_sorting_index",sortingIndex)
        dialog.arguments = args
        dialog.show(ft, "sorting_options");

    }


    /**
     * Clears the end date when the newly picked start date falls after it; an empty end date is
     * left alone.
     */
    fun applyCalenderEndDate(tvEndDate: TextView, selectedDate: String) {
        val tempDate: String = tvEndDate.text.toString()
        if (tempDate.isNotEmpty()) {
            var endDate: Date? =
                DateUtils.dashedDateFormat.parse(tempDate)
            var pickedDate: Date? =
                DateUtils.dashedDateFormat.parse(selectedDate)
            // Strictly after, so picking the same day as the end date keeps the end date.
            if (pickedDate != null && pickedDate.after(endDate)) {
                tvEndDate.text = ""
            }
        }

    }

    /**
     * Clears the start date when the picked end date is strictly earlier than it, and returns the
     * start date that stays ("" when cleared or empty). Both texts are in the dashed date format.
     */
    fun setValidateDate(tvStartDate: TextView, selectedDate: String): String {
        val tempDate: String = tvStartDate.text.toString()
        if (tempDate.isNotEmpty()) {
            val startDate: Date? = DateUtils.dashedDateFormat.parse(tempDate)
            val pickedDate: Date? = DateUtils.dashedDateFormat.parse(selectedDate)
            // Strictly before, so a picked end date equal to the start date keeps the start date.
            if (pickedDate != null && pickedDate.before(startDate)) {
                tvStartDate.text = ""
                return ""
            }
        }
        return tempDate
    }


    /** Opens a destination of the dashboard's navigation graph. */
    fun navigateFragmentPage(destinationId: Int, bundle: Bundle? = null) {
        (context as DashboardActivity).navigateTo(destinationId, bundle)
    }

    /** Leaves this screen: back to the previous destination of the dashboard. */
    fun finish() {
        (activity as? DashboardActivity)?.navigateUp() ?: activity?.finish()
    }

    /** Moves the dashboard to one of its pages (1 my files, 2 shared files, 4 workgroups). */
    fun movePage(pageIndex: Int) {
        (activity as DashboardActivity).moveToPage(pageIndex)
    }

    /** Opens the version history of a file; the screen reads the same keys. */
    fun openItemVersionHistory(objectId: String?, versionUpdate: Boolean?, onpstId: String?) {
        // The object id travels under Intent.EXTRA_TEXT and the member id under the literal key
        // "{id}".
        val bundle = Bundle()
        bundle.putString(Intent.EXTRA_TEXT, objectId)
        bundle.putBoolean("versionUpdate", versionUpdate ?: false)
        bundle.putString("{id}", onpstId)
        navigateFragmentPage(R.id.file_folder_history, bundle)
    }

    /** Opens the member card of a shared department. */
    fun openTeamMemberCardFragment(target: ShareTarget) {
        // The department's target id travels under Intent.EXTRA_TEXT, with its name and photo path
        // beside it.
        val bundle = Bundle()
        bundle.putString(Intent.EXTRA_TEXT, target.objtShareTgtId)
        bundle.putString("userNm", target.objtShareTgtNm)
        bundle.putString("image_url", target.objtShareTgtPhotoFilePathVal)
        navigateFragmentPage(R.id.destTeamMemberCard, bundle)
    }

    /** Shows the loading placeholder in place of the list (and of the content view, if given). */
    fun showShimmerEffectAnimation(shimmerContainer: View?, shimmerLayout: ShimmerFrameLayout?, contentView: View? = null) {
        // Each view is optional; a null one is skipped.
        contentView?.visibility = View.GONE
        shimmerContainer?.visibility = View.VISIBLE
        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.startShimmer()
    }

    /** Hides the loading placeholder once the list has loaded. */
    fun removeShimmerEffectAnimation(shimmerContainer: View?, shimmerLayout: ShimmerFrameLayout?) {
        // The animation is stopped before the views are hidden; the content view is left for the
        // caller to show again.
        shimmerLayout?.stopShimmer()
        shimmerLayout?.visibility = View.GONE
        shimmerContainer?.visibility = View.GONE
    }

    /**
     * The no-network alert of the list screens. For a file transfer it is the upload/download
     * alert; otherwise the retry action runs when the user confirms.
     */
    fun showListNoInternetAlert(isFileTransfer: Boolean = false, retryAction: (() -> Unit)? = null) {
        // For a file transfer the retry action is not used; the alert has only its OK button and
        // no handler.
        if (isFileTransfer) {
            showUploadDownloadInternetAlert()
        } else {
            showNoInternetAlert(Runnable { retryAction?.invoke() })
        }
    }

    /** True when a file can be sent now; otherwise the upload/download alert is shown. */
    fun checkNetworkConnectionForFileTransfer(yesAction: ActionHandler? = null): Boolean {
        // Connection type 0 must be available; a null host also counts as connected here.
        if (checkNetworkConnection(0)) return true
        showUploadDownloadInternetAlert(yesAction)
        return false
    }

    /** The delete request body for one drive entry. */
    fun getDriveItemToDelete(drive: Drive): ArrayList<DeleteDrive> {
        // Missing ids are sent as empty strings rather than left out.
        return arrayListOf(DeleteDrive(drive.objtId ?: "", drive.onpstId ?: "", drive.onpstFolderId ?: ""))
    }

    /** The delete request body for the selected items of a list. */
    fun getItemsToDelete(items: List<DriveItem>): ArrayList<DeleteDrive> {
        val deleteItems = ArrayList<DeleteDrive>()
        // Only selected items that have a drive are included, in list order; with none selected
        // the list is empty.
        items.filter { it.isSelected }.forEach { item -> item.drive?.let { deleteItems.addAll(getDriveItemToDelete(it)) } }
        return deleteItems
    }

    /** Shows the server's error for a failed request, or the generic one. */
    fun showApiError(resultCode: Int, message: String?, requestType: String? = null, position: Int = -1) {
        // The request type and position appear only in the log; the user sees the message alone.
        AppLogger.error("DriveItemBaseFragment", "$requestType failed ($resultCode) at $position")
        // An empty or null message falls back to the generic error text.
        showAlertDialog(
            message = if (message.isNullOrEmpty()) getString(R.string.something_went_wrong) else message,
            negativeText = null
        )
    }

    /**
     * Always the generic error text, whatever the failure was.
     */
    fun toastApiErrorMessage() {
        ToastHelper.showToast(context, getString(R.string.something_went_wrong))
    }

    /** An information popup with the given text and one button; with none, the share screens' permission info link, which opens the permission guide. */
    fun showInfoDialog(message: String? = null) {
        // With no message, the permission screen gets this fragment's own "is_file" argument,
        // false when absent.
        if (message == null) navigateFragmentPage(R.id.destAuthorityInfo, Bundle().apply { putBoolean("is_file", arguments?.getBoolean("is_file") ?: false) })
        else showAlertDialog(message = message, negativeText = null)
    }

    /** Shares the given files out: ShareExternalDialogFragment downloads them ("param2"), then opens the share sheet. */
    fun showInfoDialog(drives: List<Drive?>) {
        com.lansabex.brity.drive.dialog.permission.ShareExternalDialogFragment().apply {
            arguments = Bundle().apply { putSerializable("param2", ArrayList(drives)) }
        }.show(childFragmentManager, "share_externally")
    }

    /** A confirm dialog whose buttons run the given actions. */
    fun showGenericAlert(title: String?, message: String?, onYes: () -> Unit, onNo: () -> Unit) {
        // The confirm button runs onYes and the cancel button onNo.
        showAlertDialog(title = title, message = message, actionHandler = AlertCallback(Runnable(onYes), Runnable(onNo)))
    }

    /** Asks for a folder name and creates it under the given folder. */
    fun createAppFolder(
        rootFolderId: String,
        lifecycleOwner: LifecycleOwner,
        viewModel: DriveApiViewModel,
        handleCircularProgress: (Int) -> Unit,
        callback: ResultCallback
    ) {
        (activity as CommonBaseActivity).showCreateFolderDialog(
            rootFolderId, lifecycleOwner, viewModel, handleCircularProgress, callback
        )
    }

    /** A filter screen's apply button: dimmed and off when there is nothing to apply. */
    fun disableApply(disable: Boolean, applyButton: Button?) {
        // Disabled buttons are dimmed to 30 percent, the same alpha as disabled drive options.
        applyButton?.isEnabled = !disable
        applyButton?.alpha = if (disable) 0.3f else 1.0f
    }

    /** Opens or closes a filter section and turns its arrow to match. */
    fun changeDropDownRotation(content: View?, arrow: ImageView?) {
        // A null section does nothing, leaving the arrow as it is.
        if (content == null) return
        // Toggles: a hidden section opens with the arrow at 180 degrees, an open one closes with
        // it back at 0.
        val open = content.visibility != View.VISIBLE
        content.visibility = if (open) View.VISIBLE else View.GONE
        arrow?.rotation = if (open) 180f else 0f
    }

    /** Signs the user out through the host activity. */
    fun signOutUser() {
        (activity as BaseActivity).signOut()
    }

    /** The view cache of the screens that keep one; the base keeps none. */
    open fun `_$_clearFindViewByIdCache`() {}

    /**
     * Looks the id up in the fragment's root view each time; null before the view is created or
     * after it is destroyed.
     */
    open fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    companion object {
        /** Set by the tag screen when it changed an item's tags; the info screen then reloads them. */
        var isTagChanged = false
    }
}
