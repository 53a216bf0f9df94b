/*
 * Holds the shared state and actions of the filter and sort screen: sort index, option selections,
 * keyword and expiry dates, plus the view model that receives the result. applyFilter packs that
 * state into an Intent and decides whether it is the default filter. After 400 ms it posts the
 * Intent to the view model and navigates up. The button and checkbox helpers restyle the view, and
 * onDestroyView cancels any pending apply.
 */
package app.sytefen.filter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveHelper
import app.download.ui.DriveItemActionsFragment
import app.drive.databinding.FilterSortBinding
import app.drive.viewmodel.DriveOperationViewModel
import app.media.files.DateUtils
import app.media.files.UiUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.MoreItem
import app.res.view.ids.ViewIds

abstract class BaseFlcmFilterFragment() : DriveItemActionsFragment() {

    /**
     * Chooses between the two filter sets. When false, applyFilter also sends the current usage
     * selections and expiry dates.
     */
    var isResourceMode: Boolean = false

    var sortIndex: Int = 0
    /**
     * Held in the same dashed text form shown in the date fields. applyFilter converts it to
     * compact form and sends null when it is null or empty.
     */
    var startDate: String? = null
    var endDate: String? = null

    var viewModel: DriveOperationViewModel? = null
    lateinit var binding: FilterSortBinding

    var isFilterDefault = false

    private val applyHandler = Handler(Looper.getMainLooper())

    /**
     * Applied selections, one flag per option: four for the first set and three for current usage.
     * applyFilter sends them as they are and counts all true as default.
     */
    var selectedRsIndexes = BooleanArray(4)
    var selectedCuIndexes = BooleanArray(3)

    var pendingRsIndexes = BooleanArray(4)
    var pendingCuIndexes = BooleanArray(3)

    /**
     * Copied when the fragment is constructed, while startDate and endDate are still null, so both
     * start as null.
     */
    var initialStartDate: String? = startDate
    var initialEndDate: String? = endDate

    var keyword: String = ""
    var lastKeyword = ""

    var rsItems = arrayListOf<MoreItem>()
    var cuItems = arrayListOf<MoreItem>()

    /**
     * Reads the keyword with requireView, so the view must exist. Without a network connection it
     * shows a dialog whose confirm action calls applyFilter again, so the check repeats on each
     * retry.
     */
    fun applyFilter() {
        if (checkNetworkConnection(0)) {
            keyword =
                requireView().findViewById<EditText>(ViewIds.etKeyword).text.toString().trim()
                    .toString()
            val intent = Intent().also {
                it.putExtra("type", "flcmFilterSort")
                it.putExtra("selectedRSIndexArr", selectedRsIndexes)
                it.putExtra("selectedSortIndex", sortIndex)
                it.putExtra("keyword", keyword)
            }

            // Current usage and expiry date filters
            if (!isResourceMode) {
                intent.putExtra("selectedCUIndexArr", selectedCuIndexes)
                // Null or empty dates are sent as null. Others go from dashed to compact form
                // through DateUtils.
                val formattedStartDate = startDate?.let {
                    if (it.isNotEmpty()) {
                        DateUtils.dashedToCompact(it)
                    } else {
                        null
                    }
                }
                intent.putExtra("expireStartDate", formattedStartDate)

                val formattedEndDate = endDate?.let {
                    if (it.isNotEmpty()) {
                        DateUtils.dashedToCompact(it)
                    } else {
                        null
                    }
                }
                intent.putExtra("expireEndDate", formattedEndDate)
            }

            // Reset first so a previous apply cannot leave it true. The current usage array is
            // checked in both modes, even though resource mode does not send it.
            isFilterDefault = false

            // The filter is default when every option is selected and no keyword or date is set
            if (selectedCuIndexes.all { it } &&
                selectedRsIndexes.all { it } &&
                view?.findViewById<EditText>(ViewIds.etKeyword)?.text?.trim().toString()
                    .isEmpty() &&
                view?.findViewById<TextView>(ViewIds.tvStartDate)?.text?.trim().toString()
                    .isEmpty() &&
                view?.findViewById<TextView>(ViewIds.tvEndDate)?.text?.trim().toString()
                    .isEmpty()
            ) {
                isFilterDefault = true
            }

            intent.putExtra("FilterStatus", isFilterDefault)

            // The result is delivered 400 ms later on the main looper. Removing callbacks in
            // onDestroyView stops it if the view is destroyed first.
            applyHandler.postDelayed({
                viewModel?.intentResult?.postValue(intent)
                (context as? DashboardActivity)?.navigateUp()
            }, 400)
        } else {
            UiUtils.showCustomDialog(
                context as BaseActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                { applyFilter() },
                null
            )
        }
    }

    /**
     * Makes the apply button clickable and enabled and gives it the theme's normal button text
     * colour. If the view or button is missing, nothing is changed.
     */
    fun enableApplyButton() {
        val button = view?.findViewById<Button>(ViewIds.btnApplyFLCM)
        button?.isClickable = true
        button?.isEnabled = true
        button?.setTextColor(
            DriveHelper.getThemeColor(
                requireContext(),
                R.attr.button_text_color,
                "default"
            )
        )
    }

    fun disableApplyButton() {
        val button = view?.findViewById<Button>(ViewIds.btnApplyFLCM)
        button?.isClickable = false
        button?.isEnabled = false
        button?.setTextColor(
            DriveHelper.getThemeColor(
                requireContext(),
                R.attr.button_text_color_disable,
                "default"
            )
        )
    }

    companion object {
        /**
         * Gives the first row of sortRecycler the round_selected drawable when checked, or the
         * indeterminate drawable otherwise. Position 0 must have a bound view holder when this
         * runs, or the non-null assertion throws.
         */
        private fun setDataTypeCheckboxDrawable(
            fragment: BaseFlcmFilterFragment,
            isChecked: Boolean
        ) {
            // Get the ViewHolder for the first item (adapter position 0)
            val viewHolder: RecyclerView.ViewHolder =
                fragment.binding.sortRecycler.findViewHolderForAdapterPosition(0)!!
            val itemView: View = viewHolder.itemView
            // Find the checkbox of the row
            val rowLayout: View = itemView.findViewById(R.id.accuracy)
            val checkbox = rowLayout as CheckBox
            if (isChecked) {
                checkbox.buttonDrawable =
                    fragment.resources.getDrawable(R.drawable.round_selected)
            } else {
                checkbox.buttonDrawable =
                    fragment.resources.getDrawable(R.drawable.ic_checkbox_indeterminate)
            }
        }

        /**
         * Same as setDataTypeCheckboxDrawable, but for the first row of filterRecycler.
         */
        private fun setCurrentUsageCheckboxDrawable(
            fragment: BaseFlcmFilterFragment,
            isChecked: Boolean
        ) {
            // Get the ViewHolder for the first item (adapter position 0)
            val viewHolder: RecyclerView.ViewHolder =
                fragment.binding.filterRecycler.findViewHolderForAdapterPosition(0)!!
            val itemView: View = viewHolder.itemView
            // Find the checkbox of the row
            val rowLayout: View = itemView.findViewById(R.id.accuracy)
            val checkbox = rowLayout as CheckBox
            if (isChecked) {
                checkbox.buttonDrawable =
                    fragment.resources.getDrawable(R.drawable.round_selected)
            } else {
                checkbox.buttonDrawable =
                    fragment.resources.getDrawable(R.drawable.ic_checkbox_indeterminate)
            }
        }
    }

    /**
     * Defers the drawable update with a post on the list found by rvDataType, so it runs after
     * work already queued on the main thread. Does nothing if the view or list is absent.
     */
    fun updateDataTypeCheckbox(isChecked: Boolean) {
        val fragment = this
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.rvDataType)
        if (recyclerView != null) {
            recyclerView.post(Runnable {
                setDataTypeCheckboxDrawable(
                    fragment,
                    isChecked
                )
            })
        }
    }

    /**
     * Same deferral for the list found by rvCurrentUsage, updating the first row of
     * filterRecycler.
     */
    fun updateCurrentUsageCheckbox(isChecked: Boolean) {
        val fragment = this
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.rvCurrentUsage)
        if (recyclerView != null) {
            recyclerView.post(Runnable {
                setCurrentUsageCheckboxDrawable(
                    fragment,
                    isChecked
                )
            })
        }
    }

    override fun onDestroyView() {
        applyHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
