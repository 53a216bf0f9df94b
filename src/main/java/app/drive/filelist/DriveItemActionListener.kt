/*
 * Turns row and toolbar events from the drive list into operations on a GenericFragment.
 * "item_click" toggles a row in multi-select mode, or else opens a folder or document. "more"
 * fills an expiration/compliance bottom sheet or shows the generic sheet. "long_press" puts the
 * whole list into multi-select with a placeholder selected item. Favorites, filter, sort and reset
 * delegate almost directly to the fragment. All state lives on the fragment, namely driveItems,
 * selectedIndex, selectedItem, selectedItemsMap and viewState; viewState picks the branch, and the
 * static BaseFileListFragment.filterType further picks the sheet rows and the sort type.
 */
package app.drive.filelist

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.policy.ActionPolicy
import com.lansabex.brity.drive.fragment.home.GenericFragment
import app.device.identity.DriveListHelper
import app.upload.progress.AppLogger
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import java.util.Locale

/**
 * Dispatches list actions by string key. itemIndex indexes fragment.driveItems and must be in
 * range wherever it is used. Unknown keys do nothing.
 */
class DriveItemActionListener(private val fragment: GenericFragment) : ActionListener {

    override fun performAction(action: String, itemIndex: Int) {
        when (action) {
            "item_click" -> {
                // When rows are already in multi-select mode, a tap only toggles that row. A
                // folder or document is opened only outside that mode.
                if (fragment.driveItems[itemIndex].isMultiSelectEnabled) {
                    fragment.toggleItemSelection(itemIndex) // Single toggle
                } else {
                    // viewState picks the list type passed when opening a folder: 1 and 5 both
                    // give "own", 2 gives "shared" and 4 gives "workgroup". Any other state passes
                    // null.
                    val listType: String? = when (fragment.viewState) {
                        1 -> "own"
                        2 -> "shared"
                        4 -> "workgroup"
                        5 -> "own"
                        else -> null
                    }
                    val type = fragment.driveItems.get(itemIndex).drive?.objtSectCd
                    // Kotlin's nullable equals returns false for a null objtSectCd, so an item
                    // with no drive or no section code takes the document path.
                    if (type.equals("FOLDER")) {
                        fragment.openFolderDetail(
                            false,
                            "folder",
                            fragment.driveItems[itemIndex],
                            listType
                        )
                    } else {
                        AppLogger.error("AbstractGenericFragment", "changing file to pdf started")
                        // Every non-folder item is opened as a document. objtId, objtNm and
                        // onpstId are force-unwrapped, so each of them must be present on the
                        // item.
                        fragment.openDoc(
                            fragment.driveItems.get(itemIndex).drive?.objtId!!,
                            fragment.driveItems.get(itemIndex).drive?.objtNm!!,
                            fragment.driveItems.get(itemIndex).drive?.onpstId!!, fragment)
                    }
                }
            }

            "more" -> {
                // Own lists under the expiring / non-compliant filter show the expiration / compliance bottom sheet
                if (!fragment.isOwnFilter() && fragment.viewState != 2 && fragment.viewState != 4) {
                    // Every lookup below, and later sheet actions, read the item through
                    // selectedIndex.
                    fragment.selectedIndex = itemIndex
                    // The sheet starts with the compliance-words row hidden and the returned-file
                    // block visible. The filterType branch below then switches individual rows on
                    // or off.
                    fragment.requireView().findViewById<LinearLayout>(ViewIds.toBeExpiredBottomSheetLl).visibility =
                        View.VISIBLE
                    fragment.requireView().findViewById<View>(ViewIds.nonComplianceWordsIL).visibility = View.GONE
                    fragment.requireView().findViewById<ConstraintLayout>(ViewIds.clFileReturned).visibility =
                        View.VISIBLE
                    // The selected item must have a drive and an objtNm, because both are
                    // force-unwrapped for the title and the icon.
                    val drive = fragment.driveItems.get(fragment.selectedIndex).drive!!
                    fragment.requireView().findViewById<TextView>(ViewIds.tvFileName).text =
                        fragment.getDriveName(drive)
                    val fileName = fragment.driveItems.get(fragment.selectedIndex).drive!!.objtNm!!
                    // Extension after the last dot, lower-cased; empty when there is none
                    val dotIndex = fileName.lastIndexOf('.')
                    // The dot must be neither first nor last. "Report.PDF" has its dot at 6, so
                    // the extension is "pdf". ".env" has its dot at 0 and "file." has its dot at
                    // the last index, so both give an empty extension. A name without a dot gives
                    // -1, which also yields an empty extension.
                    val extension = if (dotIndex > 0 && dotIndex < fileName.length - 1)
                        fileName.substring(dotIndex + 1).lowercase(Locale.ROOT) else ""
                    val iconResource = DriveListHelper.getFileIconRes(extension)
                    fragment.requireView().findViewById<ImageView>(ViewIds.ivFile).setImageResource(iconResource)
                    // filterType 3 selects the compliance layout: the change and cancel rows are
                    // hidden, and the exception row and the compliance-words row are shown. The
                    // sort branch below also maps 3 to "compliance".
                    if (BaseFileListFragment.filterType == 3) {
                        fragment.requireView().findViewById<View>(ViewIds.requestChangeIL).visibility = View.GONE
                        fragment.requireView().findViewById<View>(ViewIds.requestCancelIL).visibility = View.GONE
                        fragment.requireView().findViewById<View>(ViewIds.requestExceptionLl).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<View>(ViewIds.nonComplianceWordsIL).visibility =
                            View.VISIBLE
                        val complianceState = fragment.driveItems.get(fragment.selectedIndex)
                            .config?.drive?.complianceRequestStateCode
                        // Only a compliance request in "PROCESSING" swaps the exception row for
                        // the cancel row. Any other or missing state leaves exception shown and
                        // cancel hidden.
                        if (complianceState != null && complianceState == "PROCESSING") {
                            fragment.requireView().findViewById<View>(ViewIds.requestExceptionLl).visibility =
                                View.GONE
                            fragment.requireView().findViewById<View>(ViewIds.requestCancelIL).visibility =
                                View.VISIBLE
                        }
                    } else {
                        // Every other filterType uses the expiration layout, where the exception
                        // row is hidden and only the change and cancel rows vary.
                        fragment.requireView().findViewById<View>(ViewIds.requestExceptionLl).visibility = View.GONE
                        val expirationState = fragment.driveItems.get(fragment.selectedIndex)
                            .config?.drive?.expirationRequestStateCode
                        // With no expiration request (null, empty or blank), only the change row
                        // is offered.
                        if (expirationState.isNullOrBlank()) {
                            fragment.requireView().findViewById<View>(ViewIds.requestChangeIL).visibility =
                                View.VISIBLE
                            fragment.requireView().findViewById<View>(ViewIds.requestCancelIL).visibility =
                                View.GONE
                        } else {
                            val currentState = fragment.driveItems.get(fragment.selectedIndex)
                                .config?.drive?.expirationRequestStateCode
                            if (currentState != null) {
                                // A "PROCESSING" request offers cancel instead of change. Any
                                // other non-blank state offers change again.
                                if (currentState == "PROCESSING") {
                                    fragment.requireView().findViewById<View>(ViewIds.requestChangeIL).visibility =
                                        View.GONE
                                    fragment.requireView().findViewById<View>(ViewIds.requestCancelIL).visibility =
                                        View.VISIBLE
                                } else {
                                    fragment.requireView().findViewById<View>(ViewIds.requestChangeIL).visibility =
                                        View.VISIBLE
                                    fragment.requireView().findViewById<View>(ViewIds.requestCancelIL).visibility =
                                        View.GONE
                                }
                            }
                        }
                    }
                    (fragment.context as DashboardActivity).setBottomViewVisible(false)
                } else {
                    // Lists of type 2 and 4, and lists under the own filter, use the generic sheet,
                    // shown only when viewList allows it. actionPolicy must be non-null.
                    val actionPolicy = fragment.driveItems.get(itemIndex).actionPolicy!!
                    // When viewList is false, "more" does nothing for this item.
                    if (actionPolicy.viewList) {
                        fragment.showBottomSheet(itemIndex, fragment.driveItems.get(itemIndex))
                    }
                }
            }

            "select" -> {
                // Unlike "item_click", this toggles the row without checking isMultiSelectEnabled.
                fragment.toggleItemSelection(itemIndex)
            }

            "long_press" -> {
                // Every long press shows the multi-select toolbar, lets the fragment check the
                // multi-select state against it, and pads the list bottom by 170 pixels before the
                // viewState branch runs.
                val toolbar = fragment.requireView().findViewById<LinearLayout>(ViewIds.toolbar_fragmnet)
                toolbar?.visibility = View.VISIBLE
                fragment.checkMultiSelect(fragment.requireView().findViewById<LinearLayout>(ViewIds.toolbar_fragmnet))
                fragment.requireView().findViewById<RecyclerView>(ViewIds.recentFilesRV).setPadding(0, 0, 0, 170)

                // Only branches 2 and 4 assign policy. For viewState values other than 1, 2, 4 and
                // 5, only the common steps above take effect.
                val policy: ActionPolicy?
                when (fragment.viewState) {
                    2 -> {
                        fragment.requireView().findViewById<RecyclerView>(ViewIds.recentFilesRV)?.visibility = View.VISIBLE
                        fragment.requireView().findViewById<LinearLayout>(ViewIds.lLDriveOptions)?.visibility =
                            View.VISIBLE
                        fragment.swipeRefresh?.isEnabled = false
                        // Every row gets multi-select enabled, and then only the pressed row is
                        // marked selected. The whole list is handed back to the adapter so each
                        // row redraws in selection mode, and the counter is set to "1" to match.
                        for (i in 0..<fragment.driveItems.size) {
                            fragment.driveItems.get(i).isMultiSelectEnabled = true
                        }
                        fragment.driveItems.get(itemIndex).isSelected = true
                        fragment.adapter?.replaceItems(fragment.driveItems)
                        fragment.requireView().findViewById<TextView>(ViewIds.selectedItemCount)?.text =
                            "1"

                        // The selected item is a placeholder with an empty Drive that carries this
                        // fixed policy; branch 4 builds the same flags. The multi-select options
                        // are then built from sortOptions and the selection state is refreshed.
                        policy = ActionPolicy(
                            true,
                            true,
                            false,
                            false,
                            true,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            true,
                            true,
                            true,
                            true,
                            false,
                            true,
                            false,
                            false,
                            false,
                            false,
                            true
                        )
                        fragment.selectedItem = DriveItem(drive = Drive(), actionPolicy = policy)
                        fragment.createMultipleOptionsForDriveLongPress(fragment.sortOptions)
                        fragment.refreshSelectionState()
                        (fragment.activity as DashboardActivity).setBottomViewVisible(false)

                        // Compares the counter text, just set to "1", with
                        // countSelectedItems(driveItems, false, null). When the helper also counts
                        // 1, toggleSelectAll runs. Otherwise isLoading is cleared and the
                        // select-all icon shows as unselected.
                        if (fragment.requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString()
                                .toInt() == DriveListHelper.countSelectedItems(
                                fragment.driveItems, false, null
                            )
                        ) {
                            fragment.toggleSelectAll()
                        } else {
                            fragment.isLoading = false
                            fragment.requireView().findViewById<ImageView>(ViewIds.selectAll)
                                .setBackgroundResource(R.drawable.round_unslected)
                        }
                    }

                    4 -> {
                        // Branch 4 repeats branch 2, but also records lastPosition, sets
                        // isSelectMode and adds the pressed item to selectedItemsMap keyed by its
                        // index. Its select-all lookup here is null-safe.
                        fragment.lastPosition = itemIndex //Save the position
                        fragment.isSelectMode = true

                        fragment.requireView().findViewById<RecyclerView>(ViewIds.recentFilesRV)?.visibility = View.VISIBLE
                        fragment.requireView().findViewById<LinearLayout>(ViewIds.lLDriveOptions)?.visibility =
                            View.VISIBLE
                        fragment.swipeRefresh?.isEnabled = false
                        for (i in 0..<fragment.driveItems.size) {
                            fragment.driveItems.get(i).isMultiSelectEnabled = true
                        }
                        fragment.driveItems.get(itemIndex).isSelected = true
                        fragment.adapter?.replaceItems(fragment.driveItems)
                        fragment.requireView().findViewById<TextView>(ViewIds.selectedItemCount)?.text =
                            "1"

                        // Add selected item to the map
                        fragment.selectedItemsMap.put(
                            itemIndex,
                            fragment.driveItems.get(itemIndex)
                        ) //Add the DriveItem to the map using the position as the key.

                        policy = ActionPolicy(
                            true,
                            true,
                            false,
                            false,
                            true,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            true,
                            true,
                            true,
                            true,
                            false,
                            true,
                            false,
                            false,
                            false,
                            false,
                            true
                        )
                        fragment.selectedItem = DriveItem(drive = Drive(), actionPolicy = policy)
                        fragment.createMultipleOptionsForDriveLongPress(fragment.sortOptions)
                        fragment.refreshSelectionState()
                        (fragment.activity as DashboardActivity).setBottomViewVisible(false)

                        if (fragment.requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString()
                                .toInt() == DriveListHelper.countSelectedItems(
                                fragment.driveItems, false, null
                            )
                        ) {
                            fragment.toggleSelectAll()
                        } else {
                            fragment.isLoading = false
                            fragment.requireView().findViewById<View>(ViewIds.selectAll)
                                ?.setBackgroundResource(R.drawable.round_unslected)
                        }
                    }

                    1, 5 -> {
                        // For 1 and 5 the main toolbar is hidden, and the adapter also receives
                        // the non-compliance and to-be-expired flags, so rows render for the
                        // active filter.
                        fragment.requireView().findViewById<ConstraintLayout>(ViewIds.toolbar)?.visibility = View.GONE
                        (fragment.activity as DashboardActivity).setBottomViewVisible(false)
                        fragment.swipeRefresh?.isEnabled = false
                        for (i in 0..<fragment.driveItems.size) {
                            fragment.driveItems.get(i).isMultiSelectEnabled = true
                        }
                        fragment.driveItems.get(itemIndex).isSelected = true
                        fragment.adapter?.replaceItems(
                            fragment.driveItems,
                            fragment.isNonComplianceFiles(),
                            fragment.isToBeExpiredFiles()
                        )
                        fragment.requireView().findViewById<TextView>(ViewIds.selectedItemCount)?.text =
                            "1"
                        fragment.requireView().findViewById<LinearLayout>(ViewIds.lLDriveOptions)?.visibility =
                            View.VISIBLE

                        // Under the own filter the placeholder item carries no policy. Otherwise the
                        // normal options are shown.
                        if (fragment.isOwnFilter()) {
                            fragment.selectedItem = DriveItem(drive = Drive())
                            fragment.createMultipleOptionsForDriveLongPress(fragment.sortOptions)
                            fragment.refreshSelectionState()
                        } else {
                            // Outside the own filter the usual option set is shown, and no
                            // placeholder selectedItem is assigned here.
                            fragment.showNormalOptions()
                        }

                        // Here toggleSelectAll runs only when the helper counts exactly one
                        // selected item. Unlike branches 2 and 4, there is no else branch to reset
                        // isLoading or the select-all icon.
                        val isSingleItemSelected =
                            1 == DriveListHelper.countSelectedItems(fragment.driveItems, false, null)
                        if (isSingleItemSelected) {
                            fragment.toggleSelectAll()
                        }
                    }
                }
            }

            "favorites" -> {
                // Toggles favorite state for the row at itemIndex.
                fragment.toggleFavorite(itemIndex)
            }

            "filter" -> fragment.openFilterSorting()

            "sort" -> {
                val sortType: String?
                // Determine sort type based on list type and filter
                sortType = when (fragment.viewState) {
                    1, 5 -> {
                        when (BaseFileListFragment.filterType) {
                            1 -> "expiration"

                            2 -> "sharing"

                            3 -> "compliance"

                            else -> "own"
                        }
                    }

                    2 -> "shared"
                    4 -> "workgroup"
                    else -> null
                }

                // A null sort type is passed as an empty string, along with the fragment's current
                // sortIndex.
                fragment.openSortingDialog(
                    fragment.sortIndex,
                    if (sortType != null) sortType else ""
                )
            }

            "reset" -> {
                // Reset does not clear the filter directly; it asks the fragment to confirm first.
                fragment.confirmResetFilter()
            }
        }
    }
}
