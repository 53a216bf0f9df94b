/*
 * Provides the shared state and screen helpers for the recycle bin list fragments. These cover
 * paging and loading flags, the item list, and the `retentionType` value, which switches between
 * expiration (1) and compliance (3) behaviour. Helpers swap between loading shimmer, content, and
 * no-internet layouts by finding views in the fragment's view. Two dialogs are filled from
 * observed responses: the non-compliance words sheet and the info guide from system config.
 * `viewModel` and `loginAction` are lateinit, so subclasses must set them before the helpers that
 * read them run.
 */
package app.drive.recyclebin.click

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.network.model.NetworkResult
import app.download.ui.DriveItemActionsFragment
import app.drive.list.FileListAdapter
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.SysConfigRepository
import app.ui.viewmodel.ProfileViewModel
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.media.files.UiUtils
import app.res.view.ids.ViewIds
import app.drive.recyclebin.click.NetworkActionClickListener
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.player.PlayerControlListener

/**
 * Most helpers call `requireView()`, so they must run only while the fragment has a view.
 */
abstract class RecycleBinDetailBase : DriveItemActionsFragment() {
    var isLoading: Boolean = false
    var isFirstLoad = false
    var noncomplianceDialog: BottomSheetDialog? = null
    var isDialogShowing: Boolean = false
    var fileListAdapter: FileListAdapter? = null
    var activityViewModel: DriveOperationViewModel? = null
    /**
     * `showInfoGuide` checks `isInitialized` before using this, but `showNonComplianceDialog` uses
     * it directly.
     */
    lateinit var viewModel: DriveApiViewModel
    var uploadsViewModel: ProfileViewModel? = null
    var playerControlListener: PlayerControlListener? = null
    var selectedFolderPath = ""
    var contentView: View? = null
    /**
     * Cleared by `showNetworkError`. `openChangeRetentionPolicyPage` reads items from it either by
     * index or by their `isSelected` flag.
     */
    var fileList: ArrayList<DriveItem> = ArrayList()
    val moreItems: ArrayList<MoreItem> = ArrayList()
    val driveOptions = arrayListOf<DriveOption>()
    var rootView: View? = null
    var layoutManager: LinearLayoutManager? = null

    var selectedPosition = -1
    /**
     * Page the recycle bin screen was opened on: 1 the recycle bin, 2 the retention view.
     */
    var pagePosition = 0
    var lastSelectedPosition = -1
    var currentPage = 1
    var currentQuery: String = ""
    /**
     * 1 turns on `isExpirationFilter` and 3 turns on `isComplianceFilter`. Any other value,
     * including the 0 set in `onAttach`, turns both off.
     */
    var retentionType: Int = 0
    var isRequesting = false
    var sortIndex: Int = 0


    /**
     * Navigates only while one of the two retention filters is on, and does nothing otherwise. For
     * example, with `retentionType` 1 the bundle gets the to-be-expired title and
     * `toBeExpiredIndex`.
     */
    fun openFilterSorting() {
        Thread.dumpStack()
        val type = if (isExpirationFilter) {
            getString(R.string.to_be_expired_files)
        } else if (isComplianceFilter) {
            getString(R.string.non_compliance_files)
        } else {
            ""
        }

        if(isExpirationFilter || isComplianceFilter)
        {
            // Picks the shared companion index that matches the active filter, so the sorting
            // screen opens on the last used data type.
            var selectedDataTypeIndex = if (isExpirationFilter) toBeExpiredIndex else nonComplianceIndex
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putInt("selectedDataTypeIndex", selectedDataTypeIndex)
            bundle.putInt("selectedSortIndex", sortIndex)
            (context as DashboardActivity).navigateTo(R.id.destDriveFilterSorting, bundle)
        }
    }

    /**
     * These values live on the class, not the instance, so all instances share them and they
     * outlive a single fragment.
     */
    companion object {
        var toBeExpiredIndex: Int = 0
        var nonComplianceIndex: Int = 0
        var noncomplianceWords = ""
    }

    // Helper methods for loading states
    fun showLoading() {
        requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.driveRecycleBinShimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveRecycleBin).startShimmer()
    }

    /**
     * Re-enables the bottom navigation only when the host is a `DashboardActivity`, then hides
     * both the circular progress and the shimmer.
     */
    fun hideLoading() {
        val context = context
        if (context != null && context is DashboardActivity) {
            context.setBottomNavEnabled(true)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.driveRecycleBinShimmer).visibility = View.GONE
        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveRecycleBin).stopShimmer()
    }


    /**
     * Each attach clears the app-wide selection and root check and resets the retention mode, so
     * state from an earlier screen is not carried over.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseApplication.selectionMap.clear()
        BaseApplication.rootChecked = false
        retentionType = 0
        isPendingReload = false
    }

    var isPendingReload = false

    /**
     * Given a position of 0 or more, only that item is sent; otherwise every item with
     * `isSelected` set is sent. For example, `openChangeRetentionPolicyPage(2)` sends just
     * `fileList[2]`.
     */
    fun openChangeRetentionPolicyPage(position: Int = -1) {
        val selectedList = if (position >= 0) arrayListOf(fileList[position])
        else fileList.filter { it.isSelected } as ArrayList
        // Only `retentionType` 3 gives "compliance"; every other value, including 0, gives
        // "expiration".
        val requestType = if (retentionType == 3) {
            "compliance"
        } else {
            "expiration"
        }
        val bundle = Bundle()
        bundle.putSerializable("retention_items", selectedList)
        bundle.putString("request_type", requestType)
        (context as DashboardActivity).navigateTo(
            R.id.destChangeRetentionRequestException,
            bundle
        )
    }

    // Network-related methods
    fun showNetworkError(showCancel: Boolean = false, retryAction: Runnable = loginAction) {
        // Stops any pull-to-refresh spinner and hides the uploading overlay, so neither stays
        // visible after the failure.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing =
            false
        requireView().findViewById<RelativeLayout>(ViewIds.uploading).visibility = View.GONE
        setControlsEnabled()

        if (showCancel) {
            UiUtils.showCustomDialog(
                activity as DashboardActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                retryAction,
                reloadRunnable
            )
        } else {
            // Clearing the list and passing it to the adapter empties what is displayed, so stale
            // rows do not show behind the no-internet layout.
            fileList.clear()
            fileListAdapter?.setItems(fileList, isComplianceFilter, isExpirationFilter)
            layoutManager?.removeAllViews()
            view?.findViewById<LinearLayout>(ViewIds.clData)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(ViewIds.no_internet_ll)?.visibility = View.VISIBLE
            // The retry text runs `retryAction` through `NetworkActionClickListener`.
            view?.findViewById<TextView>(ViewIds.retry_tv)?.setOnClickListener(
                NetworkActionClickListener(this, retryAction)
            )
        }
    }

    fun setControlsEnabled() {
        requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles)
            .isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh)
            .isEnabled = true
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    // Runnable definitions
    val reloadRunnable = Runnable {
        hideLoading()
        setControlsEnabled()
    }


    /**
     * Reverses the no-internet state set by `showNetworkError`.
     */
    fun showContentLayout() {
        view?.findViewById<LinearLayout>(ViewIds.clData)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(ViewIds.no_internet_ll)?.visibility = View.GONE
    }

    val isComplianceFilter: Boolean
        get() = retentionType == 3

    val isExpirationFilter: Boolean
        get() = retentionType == 1


    /**
     * Does nothing when there is no network. Otherwise it creates a new dialog on each call, shows
     * it at once, and fills it when the max-words response arrives.
     */
    fun showNonComplianceDialog() {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            noncomplianceDialog = BottomSheetDialog(requireContext(), 0)
            // Not cancelable, so the dialog is closed through the OK button wired below or when
            // the request fails.
            noncomplianceDialog!!.setCancelable(false)
            noncomplianceDialog!!.setContentView(R.layout.dialog_non_compliance_words)
            val window = noncomplianceDialog!!.window!!
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Opens the sheet fully expanded rather than peeking.
            noncomplianceDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED

            requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar)
                .visibility = View.VISIBLE
            // Observed with the fragment as lifecycle owner. The circular progress stays visible
            // until a response arrives.
            viewModel.getMaxNonComplianceWords()
                .observe(this) { response: ApiResponse<*>? ->
                    requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar)
                        .visibility = View.GONE
                    // A null or non-200 response closes the dialog before the error handling below
                    // runs.
                    if (response == null || response.resultCode != 200) dismissNonComplianceDialog()
                    if (response != null) {
                        if (response.resultCode == 200) {
                            // The word list comes from the shared companion `noncomplianceWords`,
                            // not from this response.
                            noncomplianceDialog?.findViewById<AppCompatTextView>(ViewIds.tvNoncomplianceWords)?.text =
                                noncomplianceWords
                            // Add these lines to ensure text is scrollable
                            noncomplianceDialog?.findViewById<AppCompatTextView>(ViewIds.tvNoncomplianceWords)?.movementMethod =
                                ScrollingMovementMethod()
                            noncomplianceDialog?.findViewById<AppCompatTextView>(ViewIds.tvNoncomplianceWords)?.movementMethod =
                                ScrollingMovementMethod()
                            noncomplianceDialog?.findViewById<AppCompatTextView>(ViewIds.tvOk)
                                ?.setOnClickListener { view: View? ->
                                    dismissNonComplianceDialog()
                                }
                            noncomplianceDialog?.findViewById<AppCompatTextView>(ViewIds.tvNote)
                                ?.let { textView ->
                                    val messageTemplate = getString(R.string.non_compliance_words_limit)
                                    // The response data fills the limit template. For example,
                                    // data 50 fills the template's placeholder with "50".
                                    val formattedMessage =
                                        String.format(messageTemplate, response.data)
                                    textView.text = formattedMessage
                                }
                        } else {
                            // With network available, the result code goes to `ApiErrorHandler`.
                            // Without it, a notice offers to call `showNonComplianceDialog` again.
                            if (ApiClientFactory.isNetworkAvailable(0)) {
                                ApiErrorHandler.handleApiError(
                                    response.resultCode.toString(),
                                    null
                                )
                            } else {
                                UiUtils.showCustomDialog(
                                    context as BaseActivity,
                                    R.string.notice,
                                    R.string.network_connect_error,
                                    R.string.Ok,
                                    R.string.cancel,
                                    { showNonComplianceDialog() },
                                    {})
                            }
                        }
                    }
                }
            if (!noncomplianceDialog!!.isShowing) {
                noncomplianceDialog!!.show()
            }
        }
    }

    /**
     * Dismisses only if a dialog was ever created; the reference is kept afterwards.
     */
    private fun dismissNonComplianceDialog() {
        // Check if dialog exists before dismissing
        if (noncomplianceDialog != null) {
            noncomplianceDialog!!.dismiss()
        }
    }

    /**
     * Waits 500 ms on the main thread before enabling the info views again.
     */
    fun scheduleEnableInfoViews() {
        Handler(Looper.getMainLooper()).postDelayed({ this.enableInfoViews() }, 500)
    }

    /**
     * Uses `view?`, so this is a no-op once the fragment's view is gone, which matters for the
     * delayed calls.
     */
    fun enableInfoViews() {
        view?.findViewById<LinearLayout>(ViewIds.infoL1)?.isFocusable = true
        view?.findViewById<LinearLayout>(ViewIds.infoL1)?.isEnabled = true
        view?.findViewById<ImageView>(ViewIds.ivInfo)?.isEnabled = true
        view?.findViewById<ImageView>(ViewIds.ivInfo)?.isFocusable = true
    }

    /**
     * Outside My Files, or before `viewModel` is set, a fixed guide message is shown. Inside, with
     * a connection, system config is fetched and the recycle bin storage period entry is formatted
     * into the message. On a non-success result, only the info views are re-enabled.
     */
    fun showInfoGuide(isInsideMyDrive: Boolean) {
        var infoGuideMessage = "" // Declare here so it's accessible in the observer

        if (!isInsideMyDrive || !::viewModel.isInitialized) {
            // Outside "My Files" or view model not initialized
            val infoMessage =
                infoGuideMessage.ifEmpty { getString(R.string.select_my_files_or_each) }
            infoGuideMessage =
                infoMessage
            showAlert(infoMessage)
        } else {
            // Inside "My Files"
            if (checkNetworkConnection(0)) {
                showGenericProgress(false)

                SysConfigRepository.getSystemConfig().observe(this) { result ->
                    hideGenericProgress()
                    when (NetworkResult.fromResultCode(result.resultCode.toString())) {
                        NetworkResult.SUCCESS -> {
                            // Shows an alert for each config entry with the storage period ID. If
                            // no entry matches, no alert appears.
                            result.data?.forEachIndexed { _, item ->
                                if (item.cfgId == "EFL_DRV_RECYCLEBIN_STORAGE_PERIOD") {
                                    val recycleInfo = getString(R.string.recycle_info_inside)
                                    // Assign the formatted message to infoGuideMessage
                                    infoGuideMessage = recycleInfo.format(item.cfgVal)
                                    showAlert(infoGuideMessage)
                                }
                            }

                        }

                        else -> {
                            Handler(Looper.getMainLooper())
                                .postDelayed(this::enableInfoViews, 500)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a message with no negative button. When the handler reports action type 1001, the info
     * views are re-enabled after the delay.
     */
    fun showAlert(message: String) {

        showAlertDialog(
            message = message,
            negativeText = null,
            actionHandler = object : ActionHandler {
                override fun performAction(actionType: Int) {
                    if (actionType == 1001) {
                        scheduleEnableInfoViews()
                    }
                }
            })
    }

    /**
     * Must be assigned before `showNetworkError` is called without an explicit retry action.
     */
    lateinit var loginAction: Runnable
}
