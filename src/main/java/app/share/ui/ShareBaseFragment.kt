/*
 * Shared logic for share-management fragments hosted in DashboardActivity: it handles button
 * clicks, a confirm-before-move alert and removal of a share target. Removal runs
 * showRemoveDialog, then onRemoveConfirmClick or onDeferredRetry, then removeShareTarget, which
 * sends the request through itemViewModel and hands the reply to onShareRemoved. contentLayout,
 * progressBar and statusIcon are toggled around that request. The target's evtSectCd is set to
 * SHAREDEL before the call and cleared again on failure. The fragment and its dialogs cast the
 * host context to DashboardActivity.
 */
package app.share.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareData
import com.lansabex.brity.drive.data.common.ShareTarget
import android.content.Intent
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.sort.ItemListDialogFragment
import app.ui.toast.ToastHelper
import e.g.a.a.g.callback.ActionHandler
import app.res.view.ids.ViewIds
import e.g.a.a.g.manage.ManageLinkListener
import e.g.a.a.g.player.PlayerPositionListener
import app.sheet.ManageLinkDialog

abstract class ShareBaseFragment : ShareWithFragment2(), ManageLinkListener,
    ItemListDialogFragment.Listener, PlayerPositionListener, ManageLinkDialog.ManageLinkCallback {
    /**
     * Must be assigned before removeShareTarget or the fallback branch of confirmMove runs, or
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var itemViewModel: DriveApiViewModel
    /**
     * Receiver for the result intent in onBackClick; when null, nothing is posted.
     */
    var resultViewModel2: DriveOperationViewModel? = null

    var selectedIndex: Int = -1
    var sharedCount = 0
    var isProcessing = false
    /**
     * Chooses the onBackClick path: true also posts a result intent carrying requestData 12.
     */
    var resultRequested = false
    /**
     * Chooses file or folder wording in onInternalLinkInfoClick and is sent as is_file to the
     * authority info page.
     */
    var isFileTarget = false
    /**
     * Gates onManageLinkShareClick: the link dialog opens only when this is true.
     */
    var isLinkShareEnabled = false
    var isPublicShare = false
    var expiryDates: List<String>? = null
    /**
     * The single object id sent in removal requests.
     */
    var objectId: String = ""
    var objectName: String = ""
    var complianceDeleteDate: String? = null
    /**
     * Set back to the hintRes image when a removal fails.
     */
    var statusIcon: ImageView? = null
    var progressBar: ProgressBar? = null
    var contentLayout: LinearLayout? = null
    var isFromInfo = false
    var isSetUp = false
    var fileExpirationDates = mutableListOf<String>()
    var complianceDeleteDates = mutableListOf<String>()

    /**
     * Casts the host to DashboardActivity, so any other host throws ClassCastException; hides its
     * bottom view.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    fun onCloseDialogClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Positive button of the remove dialog; count receives the hintRes image id from
     * showRemoveDialog and is passed on as removeShareTarget's third argument.
     */
    fun onRemoveConfirmClick(index: Int, userId: String, count: Int, view: View) {
        bottomSheetDialog?.dismiss()
        removeShareTarget(index, userId, count)
    }

    fun onCancelDialogClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    fun onDismissDialogClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * With resultRequested, finish() runs first and only then is the requestData 12 intent posted
     * to resultViewModel2's intentResult.
     */
    fun onBackClick(view: View) {
        if (resultRequested) {
            val intent = Intent()
            intent.putExtra("requestData", 12)
            finish()
            resultViewModel2?.intentResult?.postValue(intent)
        } else {
            finish()
        }
    }

    fun onOpenSettingsClick(view: View) {
        context?.let { (it as BaseActivity).copyLink(shareSummary, true) }
    }

    fun onOpenPermissionClick(view: View) {
        context?.let { (it as BaseActivity).copyLink(shareSummary, true) }
    }

    /**
     * objst_count carries objectIds.size, e.g. 3 when three items are being shared.
     */
    fun onAuthorityInfoClick(view: View) {
        val bundle = Bundle()
        bundle.putBoolean("is_file", isFileTarget)
        bundle.putString("U20VIEW", shareMessage)
        bundle.putInt("objst_count", objectIds.size)
        navigateFragmentPage(R.id.destAuthorityInfo, bundle)
    }

    fun onInternalLinkInfoClick(view: View) {
        val message = if (isFileTarget) getString(R.string.info_internal_link_file)
                      else getString(R.string.info_internal_link_folder)
        showErrorDialog(message)
    }

    /**
     * When enabled, the manage_link_share_new row is shown and enabled, then ManageLinkDialog
     * opens with linkPermissionType and this fragment as callback; otherwise the row is only
     * disabled.
     */
    fun onManageLinkShareClick(view: View) {
        if (isLinkShareEnabled) {
            this.view?.findViewById<RelativeLayout>(ViewIds.manage_link_share_new)?.apply {
                visibility = View.VISIBLE
                isEnabled = true
            }
            val dialog = ManageLinkDialog.newInstance(linkPermissionType, 0, this)
            dialog.show(requireActivity().supportFragmentManager, dialog.tag)
        } else {
            this.view?.findViewById<RelativeLayout>(ViewIds.manage_link_share_new)?.isEnabled = false
        }
    }

    fun confirmMove(path: String, objId: String?) {
        showAlertDialog(message = getString(R.string.move_confirm_message), actionHandler = object : ActionHandler {
            override fun performAction(actionId: Int) {
                // Acts only for action id 1001 and when checkClickState accepts alreadyClicked;
                // other ids do nothing.
                if (actionId == 1001 && checkClickState(alreadyClicked)) {
                    // Paths are compared with localized string resources; each known root stores
                    // its own label in BaseApplication.sessionKey before movePage, e.g. the shared
                    // files label gives page 2, while any other path falls back to observePathInfo
                    // for objId.
                    when (path) {
                        getString(R.string.my_files) -> {
                            BaseApplication.sessionKey = getString(R.string.my_files)
                            movePage(1)
                        }
                        getString(R.string.shared_files) -> {
                            BaseApplication.sessionKey = getString(R.string.shared_files)
                            movePage(2)
                        }
                        getString(R.string.Workgroups) -> {
                            BaseApplication.sessionKey = getString(R.string.Workgroups)
                            movePage(4)
                        }
                        else -> observePathInfo(null, objId, itemViewModel, "share", true)
                    }
                }
            }
        })
    }

    /**
     * Preconditions: position indexes shareTargets, and contentLayout is non-null when online. The
     * target is marked SHAREDEL and wrapped with objectId in a one-element ShareData. Its reply is
     * observed with this fragment as lifecycle owner. Offline, progress is hidden and the alert's
     * retry calls this method again with the same arguments.
     */
    fun removeShareTarget(position: Int, userId: String, hintRes: Int) {
        showGenericProgress(true)
        if (checkNetworkConnection(0)) {
            contentLayout!!.visibility = View.INVISIBLE
            val target = shareTargets[position]
            target?.evtSectCd = "SHAREDEL"
            val data = ShareData().apply {
                objtIds = listOf(objectId)
                shareTargets = listOf(target!!)
            }
            (if (isProcessing) itemViewModel.removeMyAccess(data) else itemViewModel.removeMyAccess(data)).observe(this) { response ->
                onShareRemoved(hintRes, position, response)
            }
        } else {
            hideGenericProgress()
            showNetworkErrorAlert({ removeShareTarget(position, userId, hintRes) }, ::doNothing)
        }
    }

    /**
     * Success is recognised only by the message IOFFICE_SUCCESS: it sets
     * BaseApplication.registered, toasts, refreshes the dashboard's current fragment and finishes.
     * Any other reply restores statusIcon to hintRes and clears the SHAREDEL mark on
     * shareTargets[position].
     */
    fun onShareRemoved(hintRes: Int, position: Int, response: ApiResponse<*>) {
        contentLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        if (response.message == "IOFFICE_SUCCESS") {
            BaseApplication.registered = true
            hideGenericProgress()
            ToastHelper.showToast(requireContext(), getString(R.string.share_remove_success_msg))
            val intent = Intent().apply {
                putExtra("requestData", 12)
                putExtra("removed_logged_in_user", true)
                putExtra("objectId", objectId)
            }
            (context as DashboardActivity).refreshCurrentFragment(false)
            finish()
        } else {
            statusIcon?.setImageResource(hintRes)
            shareTargets[position]?.evtSectCd = ""
            hideGenericProgress()
            toastApiErrorMessage()
        }
    }

    /**
     * Replaces bottomSheetDialog with a new full-width (-1), wrap-height (-2), non-cancelable,
     * expanded sheet. Example: showRemoveDialog(msg, "u1", 2, icon) followed by OK leads to
     * removeShareTarget(2, "u1", icon), which removes shareTargets[2].
     */
    fun showRemoveDialog(mess: String, userId: String, position: Int, hintRes: Int) {
        bottomSheetDialog = BottomSheetDialog(context as DashboardActivity, 0).apply {
            window?.setGravity(Gravity.BOTTOM)
            window?.setLayout(-1, -2)
            setCancelable(false)
            setContentView(R.layout.view_bottom_sheet_custom_dialog)
            window?.attributes?.width = -1
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            findViewById<TextView>(ViewIds.dialogTextview)?.apply {
                visibility = View.VISIBLE
                text = mess
            }
            findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
            findViewById<Button>(ViewIds.dialogPositiveButton)?.text = resources.getString(R.string.Ok)
            findViewById<Button>(ViewIds.dialogNegativeButton)?.text = resources.getString(R.string.cancel)
            findViewById<Button>(ViewIds.dialogNegativeButton)?.setOnClickListener { onCloseDialogClick(it) }
            findViewById<Button>(ViewIds.dialogPositiveButton)?.setOnClickListener { onRemoveConfirmClick(position, userId, hintRes, it) }
        }
        if (bottomSheetDialog?.isShowing == false) {
            bottomSheetDialog?.show()
        }
    }

    /**
     * No-op passed as the second action of the network error alert.
     */
    fun doNothing() = Unit

    /**
     * Repeats a removal with the same arguments as onRemoveConfirmClick, but without dismissing
     * any dialog.
     */
    fun onDeferredRetry(index: Int, userId: String, count: Int) {
        removeShareTarget(index, userId, count)
    }
}
