/*
 * Adds multi-select handling to a request list that shows either sent or received requests.
 * toggleSelectAll marks rows in manageRequests, sets the selected count and calls
 * updateSelectionState. That method enables, disables or dims the bottom bar's cancel, approve and
 * reject actions based on reqType and the checked rows. resetSelectionMode undoes all of this and
 * restores the toolbar and pull-to-refresh, while refreshRequests restarts paging at page 1. The
 * state used (reqType, manageRequests, isFabEnabled, isAllSelected, adapter, paging map) comes
 * from ManageRequestFragment2.
 */
package app.download.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res.view.ids.ViewIds
import app.upload.progress.AppLogger
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.manage.ManageRequestModel

@SuppressLint("FragmentLiveDataObserve")
abstract class SelectableRequestFragment : ManageRequestFragment2() {
    /**
     * toggleSelectAll passes the whole manageRequests list here, not only the checked rows; an
     * empty list skips the loop and leaves the received actions as they were.
     */
    fun updateSelectionState(checkedList: MutableList<ManageRequestModel>) {
        if (reqType == "send") {
            // requireView throws if the view is gone, unlike the null-safe view? lookups around
            // it.
            if (requireView().findViewById<RelativeLayout>(ViewIds.toolbar_selectAll).visibility == View.VISIBLE) {
                view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.setVisibility(View.VISIBLE)
                view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.isEnabled = false
                view?.findViewById<LinearLayout>(ViewIds.linCancel)?.isEnabled = false
                view?.findViewById<LinearLayout>(ViewIds.linCancel)?.setVisibility(View.VISIBLE)
                view?.findViewById<LinearLayout>(ViewIds.linCancel)?.setAlpha(0.5f)
                view?.findViewById<LinearLayout>(ViewIds.linApprove)?.setVisibility(View.GONE)
                view?.findViewById<LinearLayout>(ViewIds.linReject)?.setVisibility(View.GONE)
            }
        }
        // For received requests the loop compares neighbouring rows by reqLstId. Example: ids
        // [1,1,2] match at i=0, which re-enables the actions only if isFabEnabled is true, then
        // differ at i=1 and break. Ids [1,1] reach the last row, which enables approve and reject
        // and hides cancel. A single row goes straight to that last-row branch.
        for (i in checkedList.indices) {
            if (reqType == "received") {
                if (i < checkedList.size - 1) {
                    // When ids differ and isFabEnabled is true, the bar is disabled but approve
                    // and reject stay enabled; when it is false, which toggleSelectAll sets on
                    // mixed names, nothing is changed and they stay dimmed.
                    if (checkedList.get(i).reqLstId != checkedList.get(i +1).reqLstId) {
                        AppLogger.error("singleItemSelected", "disable")
                        if (isFabEnabled == true) {
                            view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.isEnabled = false
                            view?.findViewById<LinearLayout>(ViewIds.linReject)?.isEnabled = true
                            view?.findViewById<LinearLayout>(ViewIds.linApprove)?.isEnabled = true
                            view?.findViewById<LinearLayout>(ViewIds.linReject)?.setAlpha(1f)
                            view?.findViewById<LinearLayout>(ViewIds.linApprove)?.setAlpha(1f)
                            isFabEnabled = true
                        }
                        break
                    } else {
                        if (isFabEnabled == true) {
                            view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.isEnabled = true
                            view?.findViewById<LinearLayout>(ViewIds.linReject)?.isEnabled = true
                            view?.findViewById<LinearLayout>(ViewIds.linApprove)?.isEnabled = true
                            view?.findViewById<LinearLayout>(ViewIds.linReject)?.setAlpha(1f)
                            view?.findViewById<LinearLayout>(ViewIds.linApprove)?.setAlpha(1f)
                            isFabEnabled = true
                        }
                    }
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linReject)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linApprove)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linReject)?.setAlpha(1f)
                    view?.findViewById<LinearLayout>(ViewIds.linApprove)?.setAlpha(1f)
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.isEnabled = false
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.setVisibility(View.GONE)
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.setAlpha(0.5f)
                }
            } else {
                // Both branches make the same changes and break, so only checkedList[0] is looked
                // at, and any non-empty list leaves cancel enabled at full alpha. The status check
                // here is case-sensitive, unlike the one in toggleSelectAll.
                if (checkedList.get(i).reqStatCd != "PROCESSING") {
                    AppLogger.error("singleItemSelected", "disable")
                    view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.setAlpha(1f)
                    break
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.isEnabled = true
                    view?.findViewById<LinearLayout>(ViewIds.linCancel)?.setAlpha(1f)
                    break
                }
            }
        }
    }

    /**
     * Reset multi-select UI/state back to default mode.
     */
    fun resetSelectionMode() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshLayout)?.setEnabled(true)
        view?.findViewById<RelativeLayout>(ViewIds.toolbar)?.setVisibility(View.VISIBLE)
        view?.findViewById<RelativeLayout>(ViewIds.toolbar_selectAll)?.setVisibility(View.GONE)
        view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.setVisibility(View.GONE)
        view?.findViewById<ImageView>(ViewIds.ivSelectAll)?.setBackgroundResource(R.drawable.ic_body_checkbox_off)
        // Every row is cleared, not only checked ones, so no row stays in multi-select or checked
        // after the redraw.
        for (i in manageRequests.indices) {
            manageRequests[i].isMultiSelectEnabled = false
            manageRequests[i].checked = false
        }
        view?.findViewById<TextView>(ViewIds.tvSelectedItemCount)?.setText("0")
        // The header flag is restored before notifyDataSetChanged so the full redraw picks it up.
        adapter?.headerVisible = true
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The returned fonts are not kept; the !! throws if either comes back null.
        ResourcesCompat.getFont(requireContext(), R.font.roboto_medium)!!
        ResourcesCompat.getFont(requireContext(), R.font.roboto_regular)!!
    }

    /**
     * Refresh the inbox/sent list and restart the pagination flow from page 1.
     */
    fun refreshRequests() {
        // Called first, whatever the network result, with the two shimmer views found by id;
        // either may be null if the view is gone.
        showShimmerEffectAnimation(
            view?.findViewById( ViewIds.manageRequestShimmer),
            view?.findViewById<ShimmerFrameLayout>(ViewIds.sflFolderDetail)
        )
        // Paging is reset only when the check passes. currentPage goes to 1, the "page" entry in
        // hashMapManageRequest is overwritten with "1", and old rows are cleared before
        // loadManageRequests runs.
        if (checkNetworkConnection(0)){
            currentPage = 1
            hashMapManageRequest.put("page", currentPage.toString())
            manageRequests.clear()
            loadManageRequests()
        } else if (manageRequests.size > 0) {
            // Offline with rows still shown, the error's action calls this method again as a
            // retry. Offline with an empty list, only the refresh indicator is stopped.
            showNetworkError(true) { refreshRequests() }
        } else view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshLayout)?.setRefreshing(false)
    }

    // Selects all rows, or clears the selection when select-all is not active.
    fun toggleSelectAll() {
        // Pull-to-refresh is turned off while everything is selected; resetSelectionMode turns it
        // back on.
        if (isAllSelected) {
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshLayout)?.setEnabled(false)
            if (reqType == "send") {
                view?.findViewById<ImageView>(ViewIds.ivSelectAll)?.setBackgroundResource(R.drawable.ic_body_checkbox_on)
                var count = 0
                for (i in manageRequests.indices) {
                    // Only rows whose status is PROCESSING, in any letter case, are checked.
                    // Example: 5 rows with 2 processing give a count of 2. Rows that are not
                    // processing keep whatever flags they already had.
                    if ((manageRequests[i].reqStatCd).equals("PROCESSING", ignoreCase = true)) {
                        manageRequests[i].isMultiSelectEnabled = true
                        manageRequests[i].checked = true
                        count++
                    }
                }
                view?.findViewById<TextView>(ViewIds.tvSelectedItemCount)?.setText(count.toString())
                updateSelectionState(manageRequests)
                adapter?.notifyDataSetChanged()
            } else if (reqType == "received") {
                view?.findViewById<ImageView>(ViewIds.ivSelectAll)?.setBackgroundResource(R.drawable.ic_body_checkbox_on)
                for (i in manageRequests.indices) {
                    manageRequests[i].isMultiSelectEnabled = true
                    manageRequests[i].checked = true
                    // Every row is checked. Any row whose reqLstNm differs from the first row's
                    // disables and dims approve and reject and clears isFabEnabled, which stops
                    // updateSelectionState from re-enabling them. The !! throws if the first row's
                    // name is null. Grouping here uses reqLstNm, while updateSelectionState
                    // compares reqLstId.
                    if (manageRequests[0].reqLstNm!! != manageRequests[i].reqLstNm) {
                        isFirstLoad = false
                        view?.findViewById<LinearLayout>(ViewIds.linBottomBar)?.setEnabled(false)
                        view?.findViewById<LinearLayout>(ViewIds.linReject)?.setEnabled(false)
                        view?.findViewById<LinearLayout>(ViewIds.linApprove)?.setEnabled(false)
                        view?.findViewById<LinearLayout>(ViewIds.linReject)?.setAlpha(0.5f)
                        view?.findViewById<LinearLayout>(ViewIds.linApprove)?.setAlpha(0.5f)
                        isFabEnabled = false
                    }
                }
                // The count is the full list size, since every received row was checked above.
                view?.findViewById<TextView>(ViewIds.tvSelectedItemCount)?.setText(manageRequests.size.toString())
                updateSelectionState(manageRequests)
                adapter?.notifyDataSetChanged()
            }
        } else {
            // When select-all is not active, clearing goes through the clear-all view's own click
            // listener.
            view?.findViewById<ImageView>(ViewIds.ivClearAll)?.performClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
