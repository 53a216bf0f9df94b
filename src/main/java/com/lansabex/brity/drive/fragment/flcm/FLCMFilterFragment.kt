/*
 * Drives a filter screen for file lists. It restores the incoming filter from the fragment
 * arguments and lets the user edit a keyword and a data-type checkbox list; outside resource mode
 * it also offers a current-usage checkbox list and a start/end date range. The boolean arrays
 * selectedCuIndexes and selectedRsIndexes hold the live checkbox state: the two IntValueListener
 * objects change them on each tap, rebuild the bound MoreItem lists from them, then call
 * updateFilterState. pendingCuIndexes, pendingRsIndexes, lastKeyword and the initial dates are a
 * baseline taken once in restoreArguments, which onViewCreated must call before any list is
 * populated. The apply button is enabled only when the edited values differ from that baseline,
 * and resetFilters restores defaults while the keyword watcher is detached.
 */
package com.lansabex.brity.drive.fragment.flcm

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.MoreItem
import app.res.view.ids.ViewIds
import e.g.a.a.g.manage.IntValueListener
import app.drive.databinding.FilterSortBinding
import app.drive.viewmodel.DriveOperationViewModel
import app.sytefen.filter.ApplyFilterClickListener
import app.sytefen.filter.BackClickListener
import app.sytefen.filter.BaseFlcmFilterFragment
import app.sytefen.filter.EndDateClickListener
import app.sytefen.filter.ResetFilterClickListener
import app.sytefen.filter.StartDateClickListener
import app.sytefen.filter.UsageAlertClickListener
import app.media.files.DateUtils
import app.shared.drive.core.media.files.KeywordInputFilter
import java.util.Calendar

class FLCMFilterFragment : BaseFlcmFilterFragment() {

    /**
     * Loads the filter passed in by the caller and records it as the baseline. Both boolean arrays
     * are required: a missing key makes the !! throw. They are copied, so edits here never write
     * back into the Bundle's arrays, and the pending copies made at the end are separate snapshots
     * for updateFilterState to compare against. It uses requireView, so it can run only once the
     * view exists, as it does from onViewCreated.
     */
    private fun restoreArguments() {
        val bundle = arguments
        if (bundle != null) {

            // Get the type of file modification
            val type = bundle.getString("type") ?: ""

            // Check if is resource type
            isResourceMode = type != getString(R.string.to_be_expired_files)

            keyword = bundle.getString("keyword", "")
            lastKeyword = keyword

            startDate = bundle.getString("expireStartDate", null)
            if (startDate != null && startDate!!.isNotEmpty()) {
                // The converted date becomes both the baseline and the live value, so an untouched
                // date compares equal in updateFilterState. A null or empty date skips this, and
                // initialStartDate is not assigned here.
                initialStartDate = DateUtils.compactToDashed(startDate!!)
                startDate = initialStartDate
            }

            endDate = bundle.getString("expireEndDate", null)
            if (endDate != null && endDate!!.isNotEmpty()) {
                initialEndDate = DateUtils.compactToDashed(endDate!!)
                endDate = initialEndDate
            }

            selectedCuIndexes = bundle.getBooleanArray("selectedCUIndexArr")!!.copyOf()
            // Index 0 is the all entry. When it arrives set, entries 1 and 2 are forced on as
            // well, so the array agrees with it.
            if (selectedCuIndexes[0]) {
                selectedCuIndexes[1] = true
                selectedCuIndexes[2] = true
            } else if (!isResourceMode) {   // the non-compliance mode hides the current usage list
                val rvCurrentUsage = requireView().findViewById<RecyclerView>(ViewIds.rvCurrentUsage)
                // Posted so it runs after layout; before that, position 0 has no ViewHolder and
                // the !! would throw. It gives the all checkbox the indeterminate look when only
                // some usage entries are set.
                rvCurrentUsage.post {
                    val viewHolder = binding.filterRecycler.findViewHolderForAdapterPosition(0)!!
                    val cb = viewHolder.itemView.findViewById<CheckBox>(R.id.accuracy)
                    cb.buttonDrawable = resources.getDrawable(R.drawable.ic_checkbox_indeterminate)
                }
            }

            selectedRsIndexes = bundle.getBooleanArray("selectedRSIndexArr")!!.copyOf()
            if (selectedRsIndexes[0]) {
                val rvRS = requireView().findViewById<RecyclerView>(ViewIds.rvDataType)
                // Uses the same deferred lookup as above, here giving the data-type all checkbox
                // the selected drawable.
                rvRS.post {
                    val viewHolder = binding.sortRecycler.findViewHolderForAdapterPosition(0)!!
                    val cb = viewHolder.itemView.findViewById<CheckBox>(R.id.accuracy)
                    cb.buttonDrawable = resources.getDrawable(R.drawable.round_selected)
                }
            }

            sortIndex = bundle.getInt("selectedSortIndex")
            bundle.getInt("btnType")
            // These baseline snapshots are taken after the index-0 adjustment above, so a forced
            // all state counts as the starting state rather than as a change.
            pendingCuIndexes = selectedCuIndexes.copyOf()
            pendingRsIndexes = selectedRsIndexes.copyOf()
        }
    }

    /**
     * Hides the action row, calls finish, then hides the soft keyboard using the keyword field's
     * window token. The keyboard step uses requireView, so it must run while the view still
     * exists.
     */
    fun onBackPress() {
        val llActions = view?.findViewById<LinearLayout>(ViewIds.llActions)
        if (llActions != null) {
            llActions.visibility = View.GONE
        }
        finish()
        val activity = context as BaseActivity
        val etKeyword =  requireView().findViewById<EditText>(ViewIds.etKeyword)
        val inputMethodManager = activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etKeyword.windowToken, 0)

    }

    /**
     * Trims the text on every change, so "  abc " becomes "abc", and reruns updateFilterState. The
     * watcher is attached only after the field's initial text is set, and it is detached during
     * resetFilters.
     */
    private val keywordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            keyword = s.toString().trim()
            refreshFilterState(this@FLCMFilterFragment)
        }
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Handles a tap on current-usage row i. The toggled state is read from cuItems, not from the
     * array, so the two must agree; rebuilding cuItems at the end keeps them in sync. The count
     * thresholds of 2 and 3 fit a list of three entries: the all entry at 0 plus entries 1 and 2.
     */
    private val currentUsageListener = object : IntValueListener {
        override fun onIntSelected(i: Int) {
            val currentState = cuItems[i].selected
            val state = !currentState
            var selectedCount = 0
            when {
                i == 0 -> { // all current usage checkbox is changed
                    // A tap cannot clear the all entry: it stays set, and clearing it only redraws
                    // its checkbox as checked.
                    selectedCuIndexes[0] = true
                    if (state) {
                        for (index in 0 until selectedCuIndexes.size) {
                            selectedCuIndexes[index] = true
                        }
                    } else {
                        updateCurrentUsageCheckbox(true)
                    }
                }
                else -> {
                    selectedCuIndexes[i] = state
                    if(state){
                        // Counts every set entry, including index 0, which is false here. Two set
                        // entries means 1 and 2 are both on, so all is turned on too.
                        selectedCountState@ for (index in selectedCuIndexes.indices) {
                            if(selectedCuIndexes[index]){
                                selectedCount++
                            }
                        }
                        if(selectedCount == 2){
                            selectedCuIndexes[0] = true
                            updateCurrentUsageCheckbox(true)
                        }else{
                            selectedCuIndexes[0] = false
                            updateCurrentUsageCheckbox(false)
                        }
                    }else{
                        var unSelectedCount = 0
                        // Index 0 always lands in unSelectedCount, so a count of 3 means both
                        // options are now off. Example: [true,true,true], tap 1 gives
                        // [true,false,true] and index 0 is cleared. Tapping 2 then turns
                        // everything off, which is turned back into all on, so the list never ends
                        // with nothing selected.
                        unSelectedCountState@ for (index in selectedCuIndexes.indices) {
                            if(index > 0 && selectedCuIndexes[index]){
                                selectedCount++
                            } else {
                                unSelectedCount++
                            }
                        }
                        if(unSelectedCount == 3){
                            selectedCuIndexes[0] = true
                            selectedCuIndexes[1] = true
                            selectedCuIndexes[2] = true
                            updateCurrentUsageCheckbox(true)
                        }else if (selectedCount == 2) {
                            selectedCuIndexes[0] = true
                            updateCurrentUsageCheckbox(true)
                        } else {
                            selectedCuIndexes[0] = false
                            updateCurrentUsageCheckbox(false)
                        }
                    }
                }
            }

            // Rebuilds the bound rows from the array so the next tap reads the new selection, then
            // re-evaluates the apply button.
            refreshCurrentUsage(this@FLCMFilterFragment)
            this@FLCMFilterFragment.updateFilterState()
        }

    }

    /**
     * Uses the same tap logic as the current-usage listener, here for the data-type list. Its
     * thresholds of 3 and 4 fit four entries: all at 0 plus entries 1 to 3.
     */
    private val myFileFilterListener = object : IntValueListener {
        override fun onIntSelected(i: Int) {
            val state = !rsItems[i].selected
            when {
                i == 0 -> { // all data type checkbox is changed
                    selectedRsIndexes[0] = true
                    if (state) {
                        // Starts at 1 because index 0 was set just above.
                        for (index in 1 until selectedRsIndexes.size) {
                            selectedRsIndexes[index] = true
                        }
                    } else {
                        updateDataTypeCheckbox(true)
                    }
                }
                else -> {
                    selectedRsIndexes[i] = state
                    if (state) {
                        var selectedCount = 0
                        // With index 0 false, three set entries means 1, 2 and 3 are all on, so
                        // all is turned on as well.
                        selectedCountState@ for (index in selectedRsIndexes.indices) {
                            if(selectedRsIndexes[index]){
                                selectedCount++
                            }
                        }
                        if (selectedCount == 3) {
                            selectedRsIndexes[0] = true
                            updateDataTypeCheckbox(true)
                        } else {
                            selectedRsIndexes[0] = false
                            updateDataTypeCheckbox(false)
                        }
                    } else {
                        var unSelectedCount = 0
                        var selectedCount = 0
                        // Index 0 is counted as unselected, so a count of 4 means every option is
                        // now off and the list falls back to all on. Example:
                        // [false,true,false,false] with 1 unchecked gives four unselected, so
                        // every entry becomes true.
                        unSelectedCountState@ for (index in selectedRsIndexes.indices) {
                            if(index > 0 && selectedRsIndexes[index]){
                                selectedCount++
                            } else {
                                unSelectedCount++
                            }
                        }
                        if(unSelectedCount == 4){
                            selectedRsIndexes[0] = true
                            selectedRsIndexes[1] = true
                            selectedRsIndexes[2] = true
                            selectedRsIndexes[3] = true
                            updateDataTypeCheckbox(true)
                        } else if (selectedCount == 3) {
                            selectedRsIndexes[0] = true
                            updateDataTypeCheckbox(true)
                        } else {
                            selectedRsIndexes[0] = false
                            updateDataTypeCheckbox(false)
                        }
                    }
                }
            }

            refreshMyFileFilter(this@FLCMFilterFragment)
            updateFilterState()

        }
    }

    /**
     * Enables apply when anything differs from the baseline taken in restoreArguments, and a
     * changed keyword decides at once. Otherwise the data-type array, the end date and the
     * current-usage array must all match it; the start date is compared only outside resource
     * mode. Arrays are compared by content, so checking and then unchecking the same option can
     * disable the button again.
     */
    fun updateFilterState() {
        if (lastKeyword != keyword){
            enableApplyButton()
            return
        }

        if (pendingRsIndexes.contentEquals(selectedRsIndexes)) {
            // Decider for resource filter selection & select filter selection & End date & Start date change
            if ((isResourceMode || initialStartDate == startDate)
                    && initialEndDate == endDate
                    && pendingCuIndexes.contentEquals(selectedCuIndexes)) {
                disableApplyButton()

            } else {
                enableApplyButton()
            }
        } else {
            enableApplyButton()
        }
    }

    /**
     * Rebuilds cuItems from the string resource, one MoreItem per label carrying its index and the
     * matching selectedCuIndexes flag. The array must be at least as long as the resource list, or
     * indexing throws. Assigning filterItems hands the new list to the layout binding.
     */
    private fun populateCurrentUsageItems() {
        cuItems.clear()

        val currentUsageItems = resources.getStringArray(R.array.flcm_current_usage_filter)

        for (i in currentUsageItems.indices) {
            cuItems.add(
                MoreItem(
                    i,
                    currentUsageItems[i],
                    -1,
                    -1,
                    selectedCuIndexes[i]
                )
            )
        }
        binding.filterItems = cuItems
    }

    /**
     * Does the same rebuild for the data-type list, reading selectedRsIndexes and binding the
     * result as sortItems.
     */
    private fun populateMyFileFilterItems() {
        rsItems.clear()
        val items = resources.getStringArray(R.array.my_file_filter)
        for (i in items.indices) {
            rsItems.add(MoreItem(i, items[i], -1, -1, selectedRsIndexes[i]))
        }
        binding.sortItems = rsItems
    }

    /** LifeCycle methods */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hides the dashboard's bottom view while this screen is attached; any other host activity
        // is left alone.
        if (context is DashboardActivity){
            context.setBottomViewVisible(false)
        }
    }

    /**
     * Inflates through data binding without attaching to a parent. The binding is stored before
     * its root is returned, because every later method reads binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            DataBindingUtil.inflate<FilterSortBinding>(
                    inflater, R.layout.fragment_flcm_filter, null, false
            ).apply {
                binding = this
            }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, because the populate calls, listeners and visibility choices below all
        // read the arrays, dates and mode it sets.
        restoreArguments()

        // Scoped to the host activity, so this fragment shares the activity's
        // DriveOperationViewModel instance. The value stays null if there is no activity.
        viewModel = activity?.let { ViewModelProvider(it).get(DriveOperationViewModel::class.java) }

        /**Bind data source and UI toolbar */
        requireView().findViewById<ImageView>(ViewIds.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.toolbar_title).text = getString(R.string.filter)

        // When BaseApplication.flcmFilterApplied is set, the field shows keyword.
        // Otherwise it shows lastKeyword. resetFilters clears this flag.
        if(BaseApplication.flcmFilterApplied){
            // The text is set before keywordWatcher is attached below, so filling the field here
            // does not run updateFilterState.
            requireView().findViewById<EditText>(ViewIds.etKeyword).setText(keyword)
        }else{
            if (lastKeyword.isNotEmpty()) {
                requireView().findViewById<EditText>(ViewIds.etKeyword).setText(lastKeyword)
            }else{
                requireView().findViewById<EditText>(ViewIds.etKeyword).setText("")
            }
        }

        /** populate data for recycler view */
        populateMyFileFilterItems()
        populateCurrentUsageItems()
        binding.sortSelection = myFileFilterListener
        binding.filterSelection = currentUsageListener
        // This runs before the click listeners are wired. The disableApplyButton call at the end
        // of this method still decides the state on open.
        updateFilterState()

        // Color the indeterminate checkbox in data type drop down
        if (!selectedRsIndexes[0]) {
            // When the data-type all entry is off, the same posted lookup used in restoreArguments
            // gives its checkbox the indeterminate look.
            val rvRS = requireView().findViewById<RecyclerView>(ViewIds.rvDataType)
            rvRS.post {
                val viewHolder = binding.sortRecycler.findViewHolderForAdapterPosition(0)!!
                val cb = viewHolder.itemView.findViewById<CheckBox>(R.id.accuracy)
                cb.buttonDrawable = resources.getDrawable(R.drawable.ic_checkbox_indeterminate)
            }
        }

        binding.infoButton.setOnClickListener(UsageAlertClickListener(this))

        /** Back click */
        val backIcon = requireView().findViewById<ImageView>(ViewIds.ivBack)
        backIcon?.setOnClickListener(BackClickListener(this))

        // Data type drop down and keyword drop down
        val llDataType = requireView().findViewById<LinearLayout>(ViewIds.llDataType)
        llDataType?.setOnClickListener {
            val rvDataType = requireView().findViewById<RecyclerView>(ViewIds.rvDataType)
            val ivDataType = requireView().findViewById<ImageView>(ViewIds.ivDataType)
            changeDropDownRotation(rvDataType, ivDataType)
        }

        val llKeyword = requireView().findViewById<LinearLayout>(ViewIds.llKeyword)
        llKeyword?.setOnClickListener {
            val etKeyword = requireView().findViewById<EditText>(ViewIds.etKeyword)
            val ivKeyword = requireView().findViewById<ImageView>(ViewIds.ivKeyword)
            changeDropDownRotation(etKeyword, ivKeyword)
        }

        /** Keyword filter handling */
        binding.keywordEdit.filters = arrayOf<InputFilter>(KeywordInputFilter())
        // Attached after the initial text and KeywordInputFilter are in place, so only later edits
        // reach the watcher.
        binding.keywordEdit.addTextChangedListener(keywordWatcher)

        // Resource mode hides the date container and the current-usage header and list. The other
        // mode shows them and wires their drop-downs and date pickers.
        if (isResourceMode) {
            /** Request Status */
            requireView().findViewById<TextView>(ViewIds.tvRequestStatus).setText(
                            R.string.exception_request_status
                    )

            /** Hide calender layout */
            val llDateContainer =  requireView().findViewById<LinearLayout>(ViewIds.llDateContainer)
            if (llDateContainer != null) {
                llDateContainer.visibility = View.GONE
            }

            /** Hide current usage period layout */
            val llCurrentUsagePeriod =  requireView().findViewById<RelativeLayout>(ViewIds.llCurrentUsage)
            if (llCurrentUsagePeriod != null) {
                llCurrentUsagePeriod.visibility = View.GONE
            }

            val rvCurrentUsage =  requireView().findViewById<RecyclerView>(ViewIds.rvCurrentUsage)
            if (rvCurrentUsage != null) {
                rvCurrentUsage.visibility = View.GONE
            }

        } else {
            /** Request Status */
            requireView().findViewById<TextView>(ViewIds.tvRequestStatus).setText(
                            R.string.change_request_status
                    )

            /** Show calender layout */
            var llDateContainer = requireView().findViewById<LinearLayout>(ViewIds.llDateContainer)
            if (llDateContainer != null) {
                llDateContainer.visibility = View.VISIBLE
            }

            /** Date drop down */
            val llDate = requireView().findViewById<LinearLayout>(ViewIds.llDate)
            if (llDate != null){
                llDate.setOnClickListener {
                    val dateContainer = requireView().findViewById<LinearLayout>(ViewIds.dateContainer)
                    val ivDate = requireView().findViewById<ImageView>(ViewIds.ivDate)
                    changeDropDownRotation(dateContainer, ivDate)
                }
            }

            /** Show current usage period layout */
            val llCurrentUsagePeriod =  requireView().findViewById<RelativeLayout>(ViewIds.llCurrentUsage)
            if (llCurrentUsagePeriod != null) {
                llCurrentUsagePeriod.visibility = View.VISIBLE
            }

            val rvCurrentUsage =  requireView().findViewById<RecyclerView>(ViewIds.rvCurrentUsage)
            if (rvCurrentUsage != null) {
                rvCurrentUsage.visibility = View.VISIBLE
            }

            val llCurrentUsage = requireView().findViewById<RelativeLayout>(ViewIds.llCurrentUsage)
            // This is the same view as llCurrentUsagePeriod above; a click opens or closes the
            // current-usage list through changeDropDownRotation.
            llCurrentUsage.setOnClickListener {
                val rvCurrentUsage = requireView().findViewById<RecyclerView>(ViewIds.rvCurrentUsage)
                val ivCurrentUsage = requireView().findViewById<ImageView>(ViewIds.ivCurrentUsage)
                changeDropDownRotation(rvCurrentUsage, ivCurrentUsage)
            }

            /** UI Bind Event Start date */
            requireView().findViewById<TextView>(ViewIds.tvStartDate).text = startDate
            requireView().findViewById<TextView>(ViewIds.tvEndDate).text = endDate

            /** Event Handling For 10 years*/
            val minCalendar = Calendar.getInstance()
            // Rolling YEAR moves only the year field, giving bounds from ten years back to ten
            // years ahead of today for both date pickers.
            minCalendar.roll(Calendar.YEAR, -10)
            val minDate = minCalendar.timeInMillis

            val maxCalendar = Calendar.getInstance()
            maxCalendar.roll(Calendar.YEAR, 10)
            val maxDate = maxCalendar.timeInMillis

            val relCalender = requireView().findViewById<RelativeLayout>(ViewIds.rel_calender)

            relCalender?.setOnClickListener(StartDateClickListener(this, minDate, maxDate))
            // Unlike rel_calender, this lookup has no null check, so the layout must contain
            // rel_calender_2 in this mode.
            requireView().findViewById<RelativeLayout>(ViewIds.rel_calender_2).setOnClickListener(EndDateClickListener(this, minDate, maxDate))

        }
        /** FLCM filter buttons */
        val btnReset = requireView().findViewById<Button>(ViewIds.btnReset)
        if (btnReset != null) {
            btnReset.setOnClickListener(ResetFilterClickListener(this))
        }

        val btnApply = requireView().findViewById<Button>(ViewIds.btnApplyFLCM)
        if (btnApply != null) {
            btnApply.setOnClickListener(ApplyFilterClickListener(this))
        }

        // Whatever updateFilterState decided above, the screen starts with apply disabled.
        disableApplyButton()

    }

    /**
     * The three refresh helpers run the named method on the fragment passed in. The listeners pass
     * this fragment, while resetFilters passes its own argument.
     */
    private fun refreshCurrentUsage(filterFragment: FLCMFilterFragment) {
        filterFragment.populateCurrentUsageItems()
    }

    private fun refreshMyFileFilter(filterFragment: FLCMFilterFragment) {
        filterFragment.populateMyFileFilterItems()
    }

    private fun refreshFilterState(filterFragment: FLCMFilterFragment) {
        filterFragment.updateFilterState()
    }

    /**
     * Restores every filter to its default. The watcher is removed first, so clearing the field
     * does not run updateFilterState on half-reset state, and it is added back only after all
     * values and lists are rebuilt. Apply is then recomputed against the baseline: after opening
     * with keyword "abc", a reset enables apply because "" differs from lastKeyword.
     */
    fun resetFilters(filterFragment: FLCMFilterFragment) {
        // Clearing this flag makes a later onViewCreated fill the keyword field from lastKeyword
        // instead of keyword.
        BaseApplication.flcmFilterApplied = false
        binding.keywordEdit.removeTextChangedListener(keywordWatcher)
        requireView().findViewById<EditText>(ViewIds.etKeyword).setText("")
        keyword = ""

        // Entries 0 and 1 become false and the rest true, e.g. [false,false,true,true] for four
        // entries, so the all entry shows as partly selected.
        for (index in 0 until selectedRsIndexes.size) {
            if (index == 0 || index == 1) {
                selectedRsIndexes[index] = false
            } else {
                selectedRsIndexes[index] = true
            }
        }

        sortIndex = 0

        if (!isResourceMode) {
            requireView().findViewById<TextView>(ViewIds.tvStartDate).text = ""
            requireView().findViewById<TextView>(ViewIds.tvEndDate).text = ""
            // Null dates register as a change in updateFilterState whenever the baseline date is
            // not null.
            startDate = null
            endDate = null
            for (index in 0 until selectedCuIndexes.size) {
                selectedCuIndexes[index] = true
            }
            /** Refresh current usage period data. */
            refreshCurrentUsage(filterFragment)
        }

        // Refresh data type data
        refreshMyFileFilter(filterFragment)
        refreshFilterState(filterFragment)

        binding.keywordEdit.addTextChangedListener(keywordWatcher)

        // Color the indeterminate checkbox in data type drop down
        val rvRS = requireView().findViewById<RecyclerView>(ViewIds.rvDataType)
        // Posted so it runs after the rebuilt list is laid out. The all checkbox is unchecked and
        // given the indeterminate drawable to match the partial data-type selection.
        rvRS.post {
            val viewHolder = binding.sortRecycler.findViewHolderForAdapterPosition(0)!!
            val cb = viewHolder.itemView.findViewById<CheckBox>(R.id.accuracy)
            cb.isChecked = false
            cb.buttonDrawable = resources.getDrawable(R.drawable.ic_checkbox_indeterminate)
        }
        selectedRsIndexes[0] = false
    }
}
