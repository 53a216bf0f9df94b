/*
 * Base recycle bin fragment that opens, restores, selects and permanently deletes items and walks
 * the breadcrumb back. Selections flip isSelected in allItems and are mirrored in recentItems in
 * selection order. Restore responses go through parseFolderPath, then either rebuild pendingIds
 * for a SYSTFOLDER or call onItemRestore for a MyFiles list. Deletes share the restoreRequest
 * batch, which is sent through deleteRecycleBin and emptied only after a successful response or a
 * dialog cancel.
 */
package app.drive.recyclebin.click

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.FolderFile
import com.lansabex.brity.drive.data.common.RestoreModel
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail
import com.lansabex.brity.drive.network.model.NetworkResult
import app.res.view.ids.ViewIds
import app.ui.toast.ToastHelper
import app.upload.progress.updateUploadUi
import java.util.ArrayList

abstract class RecycleBinFolderBase : BaseRecycleBinDetail() {

    // Path of the folder being opened; pending ids are appended to it as the listing descends
    var currentPath = ""
    // Folder id taken from the last parsed path
    var lastFolderId = ""
    /**
     * The view is looked up on each read, so this is null before the view exists or after it is
     * gone.
     */
    val loadingLayout: View?
        get() = view?.findViewById(ViewIds.circularProgressBar)
    // Folder info button, root path label and path row of the breadcrumb header
    var homeView: View? = null
    var pathView: TextView? = null
    var folderPathLayout: View? = null
    // Set while the path view should move to MIDDLE once the breadcrumb leaves the root
    var hasPendingPathStatus = false

    /**
     * itemsToDisplay must be a non-null ArrayList, or the cast throws; the cast does not check
     * element types.
     */
    fun showUploadingFiles(itemsToDisplay: List<*>?) {
        val uploadLayout = requireView().findViewById<RelativeLayout>(ViewIds.uploading)
        updateUploadUi(uploadLayout, itemsToDisplay as ArrayList<UploadFileModel>)
    }

    /**
     * Sends the whole restoreRequest batch through deleteRecycleBin and passes the answer to
     * onRestoreAllResponse. When offline, the alert's retry calls this method again and its other
     * action does nothing.
     */
    fun reloadData() {
        if (checkNetworkConnection(0)) {
            showGenericProgress(true)
            loadingLayout?.visibility = View.VISIBLE
            adapter?.showHeader()
            viewModel.deleteRecycleBin(restoreRequest).observe(this) { response ->
                onRestoreAllResponse(response)
            }
        } else {
            showNetworkErrorAlert(
                { reloadData() },
                {})
        }
    }

    /**
     * With more than one breadcrumb, pops the last one, so 3 crumbs become 2; at the root it
     * leaves the screen instead.
     */
    fun navigateBack() {
        if (breadcrumbLayout!!.crumbCount > 1) {
            if (breadcrumbLayout!!.animation != null) {
                breadcrumbLayout!!.clearAnimation()
            }
            breadcrumbLayout!!.removeCrumbAt(breadcrumbLayout!!.crumbCount - 1)
        } else {
            // At the root of the recycle bin menu, reopens the recycle bin destination and empties
            // pathArray; from any other menu it navigates up.
            if (BaseApplication.selectedMenuTitle == getString(R.string.txt_recycle_bin)) {
                (activity as DashboardActivity).navigateTo(R.id.destRecyclebin)
                BaseApplication.pathArray.clear()
            } else {
                if (getActivity() is DashboardActivity) {
                    (context as DashboardActivity).navigateUp()
                }
            }
        }
    }

    /**
     * Clears the selection and reloads the list in refresh mode with the current sort order and
     * field.
     */
    fun refresh() {
        resetSelectionState()
        loadMode = "refresh"
        loadRecycleList(loadMode, sortOrder, sortField)
    }

    /**
     * Returns the non-blank, untrimmed segments of pathVal and sets lastFolderId; a null argument
     * returns an empty list and leaves lastFolderId unchanged.
     */
    fun parseFolderPath(dd: FolderFile?): ArrayList<String>{
        val arrLIstOfPathID: ArrayList<String> = ArrayList<String>()

        dd?.let {
            val folderPath = it.pathVal
            val folderIDList = folderPath.split("/")


            for (i in folderIDList.indices) {
                if (folderIDList[i].trim() != "") {
                    arrLIstOfPathID.add(folderIDList[i])
                }
            }


            val folderPathNm = it.pathValNm
            val folderNameList = folderPathNm.split("/")
            val arrLIstOfPathName: ArrayList<String> = ArrayList<String>()
            for (i in folderNameList.indices) {
                if (folderNameList[i].trim() != "") {
                    arrLIstOfPathName.add(folderNameList[i])
                }
            }

            // Id and name paths of different length: use the last id of the path
            if (arrLIstOfPathID.size != arrLIstOfPathName.size) {
                // Example: pathVal "/A/B/C" with pathValNm "/x/y" gives 3 ids and 2 names, so
                // lastFolderId becomes "C"; with only one id it falls back to onpstFolderId.
                if(arrLIstOfPathID.size > 1) {
                    lastFolderId = arrLIstOfPathID[arrLIstOfPathID.size - 1]
                }
                else{
                    lastFolderId = it.onpstFolderId
                }
            } else {
                lastFolderId =
                    it.onpstFolderId
            }
        }

        return arrLIstOfPathID
    }

    /**
     * Position -1 requests the last selected item and goes to onOpenFolderResponse; any other
     * position requests allItems[position] and goes to onRestoreItemResponse.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun proceedAfterSuccessValidation(position: Int) {
        if (position == -1) { // -1: use the last selected item
            // If either list is empty, nothing is requested and the loading layout is left as it
            // was.
            if (recentItems.isEmpty() || allItems.isEmpty()) {
                return
            }

            loadingLayout?.visibility = View.VISIBLE
            adapter!!.showHeader()

            // The most recently selected item is the last entry of recentItems.
            viewModel.restoreFiles(recentItems.get(recentItems.size - 1).onpstFolderId,  recentItems.get(recentItems.size - 1).onpstId).observe(this) {
                onOpenFolderResponse(position, it)
            }
        } else {
            loadingLayout?.visibility = View.VISIBLE
            adapter!!.showHeader()

            viewModel.restoreFiles(allItems.get(position).onpstFolderId, allItems.get(position).onpstId).observe(this) {
                onRestoreItemResponse(position, it)
            }
        }
    }

    /**
     * When offline, the alert's retry runs this check again through retryRestoreFolder, until the
     * network returns or the no-op action is chosen.
     */
    fun restoreItemOrRetry(position : Int){
        if (checkNetworkConnection(0)) {
            proceedAfterSuccessValidation(position)
        } else {
            showNetworkErrorAlert(
                { retryRestoreFolder(position) }, { emptyActionF() })
        }
    }

    private fun retryRestoreFolder(position: Int) {
        restoreItemOrRetry(position)
    }

    private fun emptyActionF() {}


    /**
     * On a 200, sets lastFolderId and pendingIndex; a system folder then reloads the folder
     * details, a MyFiles list calls onItemRestore, and other list types stop there. Any other code
     * only shows a toast.
     */
    private fun onRestoreItemResponse(position: Int, response: ApiResponse<RestoreModel>) {
        if (response.resultCode == 200) {

            val dd = response.data as RestoreModel?
            parseFolderPath(dd?.folderFile)
            // Set before the MyFiles branch, which reads allItems at pendingIndex.
            pendingIndex = position
            var isSystemFolder= response.data?.folderFile?.onpstSectCd?:""

            if(isSystemFolder == "SYSTFOLDER"){

                workgroupPathVal = ""
                pendingIds.clear()
                currentPath = response.data?.folderFile?.pathVal?:""

                // Example: "/F1/F2" gives pendingIds [F1, F2]. Only empty segments are skipped
                // here, so whitespace-only segments are kept, unlike in parseFolderPath.
                val folderIDs = currentPath.split("/")

                    for (i in folderIDs.indices) {
                        if (folderIDs[i] != "") //skip empty strings
                        pendingIds.add(folderIDs[i])
                    }

                folderId = ""
                searchKey = ""
                observeFolderDetails()

            }

            else if(listType.contains("MyFiles")) {
                // The ids of the restored item come from allItems at pendingIndex and are passed
                // with folderFile, which may be null.
                val filterFolderId = allItems[pendingIndex].onpstFolderId
                val filterParentId = allItems[pendingIndex].onpstId

                 onItemRestore(dd?.folderFile, filterFolderId, filterParentId)
            }
        } else {
            ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Same flow for the last selected item. It is called only with -1, so pendingIndex becomes -1.
     * A 200 without data or folderFile throws at the !!.
     */
    private fun onOpenFolderResponse(position: Int, response: ApiResponse<RestoreModel>) {
        if (response.resultCode == 200) {
            val pathList = parseFolderPath(response.data?.folderFile)
            val folderFile = response.data?.folderFile
            if (folderFile!!.onpstSectCd == "SYSTFOLDER") {
                workgroupPathVal = ""
                pendingIds.clear()
                currentPath = response.data.folderFile.pathVal
                // Reuses the blank-free segments from parseFolderPath instead of splitting pathVal
                // again.
                pendingIds.addAll(pathList)
                folderId = ""
                searchKey = ""
                observeFolderDetails()
                pendingIndex = position
            } else if (listType.contains("MyFiles")) {
                pendingIndex = position
                // The MyFiles ids come from the last entry of recentItems, which is the item that
                // was requested.
                val filterFolderId = recentItems[recentItems.size - 1].onpstFolderId
                val filterParentId = recentItems[recentItems.size - 1].onpstId
                onItemRestore(response.data.folderFile, filterFolderId, filterParentId)
            }
        } else {
            ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
        }
    }


    /**
     * A failure keeps the batch, so the next send through reloadData or permanentlyDeleteItem
     * repeats those entries.
     */
    private fun onRestoreAllResponse(response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            loadRecycleList(loadMode, sortOrder, sortField)
            restoreRequest = JsonArray()
        } else {
            hideGenericProgress()
            ToastHelper.showToast(context, getString(R.string.something_went_wrong))

        }
    }

    fun retryDeleteItem(position: Int) {
        permanentlyDeleteItem(position)
    }

     /**
      * Appends allItems[position] as an {objtId, onpstFolderId, onpstId} object and sends the
      * whole batch, so entries left by an earlier failed send go with it.
      */
     fun permanentlyDeleteItem(position: Int) {
        if (checkNetworkConnection(0)) {
            resetSelectionState()
            val requestDelete = JsonObject()

            requestDelete.addProperty("objtId", allItems[position].objtId)
            requestDelete.addProperty("onpstFolderId", allItems[position].onpstFolderId)
            requestDelete.addProperty("onpstId", allItems[position].onpstId)
            restoreRequest.add(requestDelete)

            loadingLayout?.visibility = View.VISIBLE
            adapter!!.showHeader()
            viewModel.deleteRecycleBin(restoreRequest).observe(this) { response ->
                onPermanentDeleteResponse(response)
            }
        } else {
            showNetworkErrorAlert(
                {retryDeleteItem(position) }, {})
        }
    }

    /**
     * Only items whose objtDelCd is DTEMPORARY, DPRSRVEXP or DCPGS can be toggled; any other item
     * is ignored.
     */
    open fun toggleItemSelection(position: Int) {
        if (allItems[position].objtDelCd == "DTEMPORARY" || allItems[position].objtDelCd == "DPRSRVEXP" || allItems[position].objtDelCd == "DCPGS") {
            // The count is read back from the label, which must hold an integer or toInt throws.
            var count = requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString().toInt()
            if (allItems[position].isSelected) {
                allItems[position].isSelected = false
                requireView().findViewById<TextView>(ViewIds.selectedItemCount).text = "${--count}"
            } else {
                allItems[position].isSelected = true
                requireView().findViewById<TextView>(ViewIds.selectedItemCount).text = "${++count}"
            }

            // Example: a label of "1" and a deselect give 0, so delete and restore are disabled
            // and set to alpha 0.5; selecting from "0" re-enables both at full alpha.
            if (count>0) {
                view?.findViewById<LinearLayout>(ViewIds.linDelete)?.isEnabled = true
                view?.findViewById<LinearLayout>(ViewIds.linRestore)?.isEnabled = true
                view?.findViewById<LinearLayout>(ViewIds.linDelete)?.alpha = 1.0f
                view?.findViewById<LinearLayout>(ViewIds.linRestore)?.alpha = 1.0f

            } else {
                view?.findViewById<LinearLayout>(ViewIds.linDelete)?.isEnabled = false
                view?.findViewById<LinearLayout>(ViewIds.linRestore)?.isEnabled = false
                view?.findViewById<LinearLayout>(ViewIds.linDelete)?.alpha = 0.5f
                view?.findViewById<LinearLayout>(ViewIds.linRestore)?.alpha = 0.5f
            }

            // A deselect removes the first entry with the same objtId and a select appends, so the
            // last entry is always the newest selection.
            if (!allItems[position].isSelected) {
                for (i in recentItems.indices) {
                    if (allItems[position].objtId == recentItems.get(i).objtId) {
                        recentItems.removeAt(i)
                        break
                    }
                }
            } else {
                recentItems.add(allItems[position])
            }
            adapter?.replaceItems(allItems)

        }
    }

    // Wired to the sheet's Cancel (negative) button by DeleteDialogClickListener: the batch just
    // collected is dropped so it is not sent with a later delete.
    fun onDeleteDialogCancel(sheet: com.google.android.material.bottomsheet.BottomSheetDialog, v: View) {
        restoreRequest = JsonArray()
        resetSelectionState()
        sheet.dismiss()
    }

    /**
     * Wired to the sheet's OK (positive) button: dismisses and submits restoreRequest through
     * reloadData.
     */
    fun onDeleteDialogConfirm(sheet: com.google.android.material.bottomsheet.BottomSheetDialog, v: View) {
        sheet.dismiss()
        reloadData()
    }


    /**
     * A missing delete target counts as success: both codes show the deleted message, reload the
     * list and empty the batch. Any other code keeps the batch and shows an error.
     */
    fun onPermanentDeleteResponse(response: ApiResponse<*>) {
        val code = response.resultCode
        if (code == 200) {
            ToastHelper.showToast(context, getString(R.string.msg_permanently_deleted))
            loadRecycleList(loadMode, sortOrder, sortField)
            restoreRequest = JsonArray()
        } else if (code == Integer.parseInt(NetworkResult.NOT_FOUND_DELETE_TARGET_EXCEPTION.codeValue)) {
            ToastHelper.showToast(context, getString(R.string.msg_permanently_deleted))
            loadRecycleList(loadMode, sortOrder, sortField)
            restoreRequest = JsonArray()
        } else {
            ToastHelper.showToast(context, getString(R.string.something_went_wrong))
        }
        // The shimmer is removed whatever the result; requireView throws if the view is already
        // gone.
        removeShimmerEffectAnimation(requireView().findViewById<View>(ViewIds.recycleBinFolderShimmer), requireView().findViewById<ShimmerFrameLayout>(
            ViewIds.sflFolderDetail))
    }


}
