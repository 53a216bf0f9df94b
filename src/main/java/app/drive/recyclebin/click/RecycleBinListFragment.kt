/*
 * Runs the list screen of a recycle-bin fragment, built on RecycleBinDetailBase. The screen covers
 * loading pages of deleted items, multi-selection and the bottom action bar. setupViews builds the
 * adapter and starts the first load: refreshFiles, then loadRecycleBin, whose LiveData result goes
 * to handleResponse. The selection state spreads over several shared fields: each item's
 * isSelected flag in fileList, the number shown in selectedItemCount (parsed back as an Int), and
 * isLoading, which here tracks the select-all toggle. selectedPosition is the active filter and
 * decides which actions buildDriveOptions puts into driveOptions. refreshDriveOptions draws those
 * actions and sends each tapped tag to handleOptionAction.
 */
package app.drive.recyclebin.click

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.drive.list.FileListAdapter
import app.network.api.ApiErrorHandler
import app.upload.progress.AppLogger
import e.g.a.a.g.callback.ActionHandler
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.data.common.DriveSortItem
import com.lansabex.brity.drive.data.common.DriveItems
import kotlinx.android.synthetic.main.fragment_my_recycle_bin.*

@SuppressLint("FragmentLiveDataObserve")
abstract class RecycleBinListFragment : RecycleBinDetailBase() {

    fun openItemDetails(position: Int) {
        // A null drive or objtSectCd compares unequal to "FOLDER", so that item takes the document
        // branch.
        if (fileList[position].drive?.objtSectCd.equals("FOLDER")) {
            openRecyleFolderDetail(false, "folder", fileList[position], "own")
        } else {
            AppLogger.error("BaseMyRecycleBinFragment", "changing file to pdf started")
            openDoc(fileList[position].drive?.objtId!!, fileList[position].drive?.objtNm!!, fileList[position].drive?.onpstId!!, this)
        }
    }

    // Passed to confirmAndCancelRequest as its callback. It wipes the request id and both request
    // state codes from the item, redraws the list and then leaves selection mode entirely.
    private fun clearItemRequestState(position: Int) {
        fileList[position].extra?.req?.reqId = null
        fileList[position].config?.drive?.complianceRequestStateCode = null
        fileList[position].config?.drive?.expirationRequestStateCode = null
        fileListAdapter?.setItems(
            fileList,
            isComplianceFilter,
            isExpirationFilter
        )
        resetSelectionMode()
    }

    // The running count lives only in the TextView text, so every path that resets it must write a
    // plain integer string, or toInt here throws.
    fun toggleItem(position: Int) {
        fileList[position].isSelected = !fileList[position].isSelected
        var myRecycleSelectedCount = selectedItemCount.text.toString().toInt()

        if (fileList[position].isSelected)
            myRecycleSelectedCount++
        else
            myRecycleSelectedCount--

        selectedItemCount.text = myRecycleSelectedCount.toString()

        // Filters 0 and 2 only redraw the existing driveOptions. The other filters rebuild them,
        // because the allowed actions depend on which selected items are PROCESSING.
        if (isRequestAllowed())
            refreshDriveOptions()
        else {
            buildDriveOptions()
        }

        fileListAdapter?.setItems(
            fileList,
            isComplianceFilter,
            isExpirationFilter
        )

        // Leaving selection mode is delegated to clearAll's click handler rather than called
        // directly.
        if (selectedItemCount.text == "0")
            clearAll.performClick()

        // When the count matches every selectable item, the select-all state is toggled
        if (
            selectedItemCount.text == StringBuilder()
                .append(DriveListHelper.countSelectedItems(
                    fileList,
                    false,
                    null
                ))
                .toString()
        ) {
            if (isLoading) {
                isLoading = false
                selectAll?.setBackgroundResource(R.drawable.round_unslected)
                for (i in fileList.indices)
                    fileList[i].isSelected = false
                fileListAdapter?.setItems(
                    fileList,
                    isComplianceFilter,
                    isExpirationFilter
                )
                selectedItemCount?.text = "0"
            } else {
                // On the first match, select-all is only marked on. Item flags are left as they
                // are, and the count is rewritten from the helper's result.
                isLoading = true
                selectAll?.setBackgroundResource(R.drawable.round_selected)

                fileListAdapter?.setItems(
                    fileList,
                    isComplianceFilter,
                    isExpirationFilter
                )

                val size = DriveListHelper.countSelectedItems(
                    fileList,
                    false,
                    null
                )
                selectedItemCount.text = size.toString()
            }

            if (selectedItemCount.text == "0")
                clearAll?.performClick()

            if (isRequestAllowed()) refreshDriveOptions()
            else {
                buildDriveOptions()
            }
        } else {
            // Any count that differs from the helper's total clears the select-all state.
            isLoading = false
            selectAll.setBackgroundResource(R.drawable.round_unslected)
        }
    }

    // Restores the normal list view. It shows the list and toolbar, hides the contextual toolbar
    // and action bar, re-enables pull-to-refresh and gives the bottom bar back. The host activity
    // must be a DashboardActivity, or the cast fails.
    private fun resetSelectionMode() {
        recentFilesRV.visibility = View.VISIBLE
        toolbar.visibility = View.VISIBLE
        toolbar_fragmnet?.visibility = View.GONE
        (this.activity as DashboardActivity).setBottomViewVisible(true)

        lLDriveOptions.visibility = View.GONE
        swipePullToRefresh.isEnabled = true
        selectedItemCount.text = "0"

        isLoading = false
        selectAll.setBackgroundResource(R.drawable.round_unslected)
        // Clearing isMultiSelectEnabled as well as isSelected returns every row to its
        // non-selectable state.
        for (i in fileList.indices) {
            fileList[i].isSelected = false
            fileList[i].isMultiSelectEnabled = false
        }

        if (isRequestAllowed())
            refreshDriveOptions()
        else {
            buildDriveOptions()
        }

        fileListAdapter?.setItems(
            fileList,
            isComplianceFilter,
            isExpirationFilter
        )

    }

    // Cancels the pending request of one item.
    private fun cancelRequest() {
        var currentPosition: Int

        if (checkNetworkConnection(0)) {
            // While the contextual toolbar is visible, the target is the first selected item that
            // has drive data. Otherwise it is lastSelectedPosition.
            if (toolbar_fragmnet?.visibility == View.VISIBLE) {
                currentPosition = -1
                for (i in fileList.indices) {
                    if (fileList[i].drive != null && fileList[i].isSelected) {
                        currentPosition = i
                        break
                    }
                }
            } else {
                currentPosition = lastSelectedPosition
            }

            // The chosen item must carry a request id; the !! throws otherwise.
            val reqId = fileList[currentPosition].extra?.req?.reqId!!

            confirmAndCancelRequest(
                currentPosition,
                reqId,
                { it -> clearItemRequestState(it) },
                viewModel,
                circularProgressBar
            )

        } else
            showNetworkError(true , { cancelRequestAction() })
    }

    // Setting page 1 makes loadRecycleBin send no offset, so the list reloads from the start.
    fun refreshFiles() {
        currentPage = 1
        showLoading()
        loadRecycleBin()
    }

    fun showResetFilterDialog() {
        showAlertDialog(
            getString(R.string.Confirm),
            getString(R.string.reset_filter_changes),
            negativeText = getString(R.string.cancel),
            actionHandler = object : ActionHandler {
                override fun performAction(which: Int) {
                    // Only the handler value 1001 rebuilds the views. Any other result leaves
                    // filter and sort untouched.
                    if (which == 1001)
                        setupViews()
                }
            }
        )
    }

    private fun isRequestAllowed() =
        selectedPosition == 0 || selectedPosition == 2

    // Rebuilds the action list from scratch. Under filter 1 (expiration) or filter 3 (compliance),
    // one selected item whose matching request state is PROCESSING blocks new requests.
    fun buildDriveOptions() {
        driveOptions.clear()
        val selectedCount = selectedItemCount.text.toString().toInt()

        var allowed = true

        for (i in fileList.indices) {
            if (!fileList[i].isSelected) continue
            val drive = fileList[i].config?.drive

            if (selectedPosition == 1 && drive?.expirationRequestStateCode == "PROCESSING") {
                allowed = false
                break
            }

            if (selectedPosition == 3 && drive?.complianceRequestStateCode == "PROCESSING") {
                allowed = false
                break
            }
        }

        // Filter 1 offers a change request; every other filter offers a request exception.
        if (allowed) {
            if (selectedPosition == 1) {
                val changeRequestTitle = getString(R.string.change_request)
                driveOptions.add(DriveOption(changeRequestTitle, R.drawable.ic_change_request, "change-request"))
            } else {
                val requestExceptionTitle = getString(R.string.request_exception)
                driveOptions.add(DriveOption(requestExceptionTitle, R.drawable.ic_request_exception_bottom, "request_exception"))
            }
        } else {
            // A blocked selection may only be cancelled when exactly one item is selected. For
            // example, two selected items with one PROCESSING under filter 3 leave Delete as the
            // only action.
            if (selectedCount == 1) {
                val cancelReqActionTitle = getString(R.string.cancel_request)
                driveOptions.add(DriveOption(cancelReqActionTitle, R.drawable.ic_cancel_request_bottom, "cancel_request"))
            }
        }

        // Delete is appended last in every case.
        val deleteActionTitle = getString(R.string.delete)
        driveOptions.add(DriveOption(deleteActionTitle, R.drawable.ic_bottom_sheet_delete_icon_white, "delete"))

        refreshDriveOptions()
    }


    // Loads one page through cursor paging.
    fun loadRecycleBin() {
        var offsetId: String?
        var sortOrder = ""

        // With no query, page 1 shows the spinner. Later pages pass the last loaded item's
        // sortValues as the offset.
        if (currentQuery == "") {
            if (currentPage == 1)
                showLoading()

            if (currentPage <= 1)
                offsetId = null
            else {
                // Next page starts after the last loaded item
                val item = fileList[fileList.size - 1]
                offsetId = item.extra?.sortValues
            }
        } else {
            // Any non-empty query loads without an offset. The value "refresh" also resets paging,
            // so the next scroll continues from page 1.
            if (currentQuery == "refresh") currentPage = 1
            offsetId = null
        }

        // Only indexes 0 and 1 map to a direction. Any other sortIndex sends an empty sort order.
        if (sortIndex == 0) {
            sortOrder = "ASC"
        } else if (sortIndex == 1) {
            sortOrder = "DESC"
        }

        // Each call observes a new LiveData with this fragment as owner, and every emission is
        // passed to handleResponse.
        viewModel.getRecyleWordExpirationItemList(
            offsetId,
            sortOrder,
            "objtNm",
            "deleted",
            false
        ).observe(this,
            { liveDataObserver ->
                handleResponse(liveDataObserver)
            }
        )
    }

    // Draws driveOptions into lLDriveOptions. Each tapped option's tag ("delete",
    // "cancel_request", and so on) is routed to handleOptionAction.
    fun refreshDriveOptions() {
        renderDriveOptions(
            driveOptions,
            { tag -> handleOptionAction(tag) },
            lLDriveOptions
        )
    }

    // Rebuilds the whole screen. The bottom-sheet rows get the themed background color, the option
    // icons and add button are hidden, and a fresh layout manager and adapter replace any earlier
    // ones.
    fun setupViews() {
        val currentTheme = DriveHelper.getThemeColor(
            requireContext(),
            R.attr.bottom_sheet_background_color,
            "default"
        )

        // Setup Drive options for bottom sheet
        optionOneLl?.setBackgroundColor(currentTheme)
        optionTwoLl?.setBackgroundColor(currentTheme)
        optionThreeLl?.setBackgroundColor(currentTheme)
        optionFourLl?.setBackgroundColor(currentTheme)

        optionOneIv?.visibility = View.GONE
        optionTwoIv?.visibility = View.GONE
        optionThreeIv?.visibility = View.GONE
        optionFourIv?.visibility = View.GONE
        addLl?.visibility = View.GONE

        titleTv?.text = getString(R.string.txt_recycle_bin)

        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recentFilesRV.layoutManager = layoutManager
        recentFilesRV.isNestedScrollingEnabled = true

        fileListAdapter = FileListAdapter(
            context,
            RecycleBinActionListener(this),
            "my_files"
        )

        recentFilesRV.adapter = fileListAdapter
        // The new adapter gets the current sortIndex before the first load fills it.
        fileListAdapter?.sortIndex = sortIndex
        fileListAdapter?.notifyDataSetChanged()

        updateFilterLabel()

        headerOptionsLl?.visibility = View.GONE

        llNoDataLayout?.visibility = View.GONE

        if (checkNetworkConnection(0)) {
            // currentQuery is reset before refreshFiles, so the first load starts from the query it
            // sets, with pageNo 1 and no offset.
            currentQuery = ""
            refreshFiles()
        } else
            showNetworkError()
    }

    fun updateFilterLabel() {
        // Only filters 1 and 3 have their own label. Every other selectedPosition uses label 0 of
        // my_file_filter.
        val filterOption = when (selectedPosition) {
            1 -> RECYCLE_BIN_FILTER_OPTION_WORD_EXPIRATION_INDEX
            3 -> RECYCLE_BIN_FILTER_OPTION_NO_COMPLIANCE_INDEX
            else -> 0
        }

        val filterList: Array<String> = resources.getStringArray(R.array.my_file_filter)
        val sortOptions = DriveListHelper.getSortItems(requireContext(), "recycler")
        val sortOption = sortOptions[sortIndex] as DriveSortItem

        // For example, selectedPosition 3 with sortIndex 1 gives the filter label at index 3, a
        // comma, and the text of sort item 1.
        val sortFilterTitle = "${filterList[filterOption]}, $sortOption"
        tvFilterSorting?.text = sortFilterTitle

        fileListAdapter?.apply {
            val isExpiration: Boolean = isExpirationFilter
            val compliance = if (isExpiration) { RECYCLE_BIN_FILTER_OPTION_WORD_EXPIRATION_INDEX } else { RECYCLE_BIN_FILTER_OPTION_NO_COMPLIANCE_INDEX }
            // The label qualifier is needed here. Inside apply, a bare sortIndex would resolve to
            // the adapter's copy set in setupViews.
            val isResetEnabled = filterOption != 0 || this@RecycleBinListFragment.sortIndex != 0

            reset.visibility = if (isResetEnabled) View.VISIBLE else View.GONE

            typeFilter = sortFilterTitle
            showReset = isResetEnabled
            notifyDataSetChanged()
        }

    }

    private fun cancelRequestAction() {
        cancelRequest()
    }

    // Marks the first load as done in every case. Only resultCode 200 is forwarded to the view
    // model. Any other code leaves selection mode and sends the code, as a string, to
    // ApiErrorHandler when online, or shows the network error when offline.
    private fun handleResponse(resp: ApiResponse<*>?) {
        isFirstLoad = false

        if (resp != null) {
            if (resp.resultCode == 200)
                viewModel.postSharedWithItems(resp as ApiResponse<DriveItems>)
            else {
                val resultCode: String = resp.resultCode.toString()
                val message: String? = resp.message

                resetSelectionMode()

                if (checkNetworkConnection(0))
                    ApiErrorHandler.handleApiError(resultCode, RecycleBinLoadCallback(this))
                else
                    showNetworkError()

                hideLoading()
                swipePullToRefresh.isRefreshing = false
            }
        } else {
            // A null response only raises a toast. The refresh spinner is not stopped on this
            // path, unlike the error path.
            ToastHelper.showToast(context, getString(R.string.an_unexpected_error_occur))
        }

        hideLoading()
    }

    // Tags not listed in this when are ignored.
    private fun handleOptionAction(action: String) {
        when (action) {
            "non_compliance_words" -> {
                // Uses the first selected item that has drive data. When nothing is selected, no
                // dialog opens.
                var currentPosition = -1

                for ((index, item) in fileList.withIndex()) {
                    if (item.drive != null && item.isSelected) {
                        currentPosition = index
                        break
                    }
                }

                if (currentPosition >= 0) {
                    // Keywords must be present (the !! throws otherwise). They are reformatted for
                    // display, so "a,b" becomes "a, b".
                    noncomplianceWords = fileList[currentPosition].config?.version?.complianceDetectedKeywords!!
                        .replace(",", ", ")

                    showNonComplianceDialog()
                }
            }

            "cancel_request" -> cancelRequest()
            "drive_info" -> {
                var currentPosition = -1

                for ((index, item) in fileList.withIndex()) {
                    if (item.drive != null && item.isSelected) {
                        currentPosition = index
                        break
                    }
                }

                // The info page is told it comes from the recycle bin only when pagePosition is 2.
                val fromRecycle =
                    pagePosition == 2

                openDriveInfoPage(
                    fileList[currentPosition],
                    fileList[currentPosition],
                    "",
                    "",
                    fileList[currentPosition].drive?.onpstFolderId,
                    fileList[currentPosition].drive?.objtNm,
                    "",
                    fileList[currentPosition].drive?.objtId,
                    fileList[currentPosition].drive?.onpstSectCd,
                    fileList[currentPosition].maxAuthCd,
                    fromRecycle,
                    ArrayList(),
                    null
                )
            }
            "request_exception" -> {
                // A request exception also leaves selection mode after opening the page, while a
                // change request keeps the selection.
                openChangeRetentionPolicyPage()
                resetSelectionMode()
            }
            "change-request" -> openChangeRetentionPolicyPage()
        }
    }

    fun openSortDialog() {
        // Filters 1, 2 and 3 each have their own sort list. Filter 0 and any other value use the
        // "recycler" list.
        val viewType = if (selectedPosition == 1) "expiration" else if (selectedPosition == 2) "sharing" else if (selectedPosition == 3) "compliance" else "recycler"

        openSortingDialog(sortIndex, viewType)
    }

    companion object {
        /** Indexes of the expiration and non-compliance labels in my_file_filter (as filterType counts them). */
        const val RECYCLE_BIN_FILTER_OPTION_WORD_EXPIRATION_INDEX = 1
        const val RECYCLE_BIN_FILTER_OPTION_NO_COMPLIANCE_INDEX = 3
    }

}
