/*
 * Runs the recycle bin filter screen: a deletion-reason list, a file/folder type list, a search
 * field and a start/end date range. onViewCreated loads the current filter from the arguments,
 * converting the compact dates to dashed form, and keeps a copy as the initial baseline. The
 * adapters and the search watcher report changes back, and updateApplyState compares the current
 * values with that baseline to enable or disable Apply. applyFilter packs the result into an
 * Intent and stores it on the activity-scoped DriveOperationViewModel, then navigates up.
 * Selections are shared with later openings through BaseApplication: back sets
 * restoreFilterSelection and apply clears it.
 */
package com.lansabex.brity.drive.fragment.recyclebin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.FilterModel
import com.lansabex.brity.drive.data.policy.SysConfigData
import com.lansabex.brity.drive.network.model.NetworkResult

import app.drive.list.ReasonFilterAdapter
import app.drive.list.RecycleFilterAdapter
import app.crash.Constants
import app.data.repository.SysConfigRepository
import app.drive.viewmodel.DriveOperationViewModel
import app.download.ui.DriveItemActionsFragment
import app.drive.recyclebin.click.RecycleFilterBackClickListener
import app.drive.recyclebin.click.RecycleFilterClearClickListener
import app.drive.recyclebin.click.RecycleFilterEndDateClickListener
import app.drive.recyclebin.click.RecycleFilterResetClickListener
import app.drive.recyclebin.click.RecycleFilterStartDateClickListener
import app.ui.toast.ToastHelper
import app.media.files.DateUtils as DateFormatUtils
import app.security.storage.AppPreferences

import java.util.ArrayList
import java.util.HashMap

/**
 * Implements both adapter listener interfaces, so each list reports a tapped item straight back to
 * this fragment.
 */
class RecycleFilterFragment : DriveItemActionsFragment(),
    ReasonFilterAdapter.ReasonChangeListener,
    RecycleFilterAdapter.FilterChangeListener {
    /**
     * Both adapters are assigned only in onViewCreated; filterReset and applyFilter read them and
     * need the view to have been set up first.
     */
    lateinit var recycleFolderFileFilterAdapter: RecycleFilterAdapter
    lateinit var recycleReasonFilterAdapter: ReasonFilterAdapter

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance any other holder
     * of that activity sees; it stays null when there is no activity.
     */
    var filterViewModel: DriveOperationViewModel? = null
    var sortIndex = 0
    /**
     * Request codes produced by each adapter's buildRequestCode; Constants.actionAll stands for no
     * restriction.
     */
    var selectedReasonFilter: String = Constants.actionAll
    var selectedFileFolderFilter: String = Constants.actionAll

    /**
     * Keys are positions in the matching items list; the selection loops below use only the keys,
     * never the Boolean values.
     */
    var selectedReasonMap: HashMap<Int, Boolean> = HashMap()
    var selectedFileFolderMap: HashMap<Int, Boolean> = HashMap()

    var searchKey: String = ""
    /**
     * Held in dashed form while on screen and converted back to compact form in applyFilter.
     */
    var startDate: String = ""
    var endDate: String = ""
    var reasonFilterItems: ArrayList<FilterModel> = ArrayList()
    var fileFolderFilterItems: ArrayList<FilterModel> = ArrayList()

    /**
     * True when any current value differs, ignoring case, from its initial counterpart; it is also
     * sent as isFilterApplied.
     */
    var filterChanged = false
    /**
     * Baseline from the arguments, or from the last apply; updateApplyState compares against
     * these.
     */
    var initialStartDate = ""
    var initialEndDate = ""
    var initialSearchKey = ""
    var initialFileFolderFilter = Constants.actionAll
    var initialReasonFilter = Constants.actionAll

    /**
     * Attached only while the search field has focus, so text set in code while unfocused does not
     * update searchKey.
     */
    val searchTextWatcher = RecycleFilterTextWatcher(this)
    /**
     * Guards against running the setup twice on the same view.
     */
    var initialized = false

    class RecycleFilterTextWatcher(private val fragment: RecycleFilterFragment) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Whitespace-only input counts as empty, but other input is kept untrimmed: "  " gives "",
         * while " a " gives " a ".
         */
        override fun afterTextChanged(s: Editable) {
            val currentText = s.trim()
            fragment.searchKey = if (currentText.isNotEmpty()) s.toString() else ""
            fragment.updateApplyState()
        }
    }

    override fun onAttach(context: Context) {
        // Needs a DashboardActivity host; any other host fails the cast.
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recycle_filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // This setup runs once per view; onDestroyView clears the flag so a recreated view gets
        // its listeners and adapters again.
        if (initialized) {
            return
        }
        initialized = true

        // ViewModel lookup is skipped when the fragment has no activity.
        filterViewModel = activity?.let {
            ViewModelProvider(it).get(DriveOperationViewModel::class.java)
        }

        requireView().findViewById<EditText>(R.id.etFileFolder)!!
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Done or Enter only hides the keyboard and consumes the event; any other action
                // returns false so default handling runs.
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                        KeyEvent.KEYCODE_ENTER == event?.keyCode
                    ) {
                        hideKeyboardRecycleFilter()
                        return true
                    }
                    return false
                }
            })

        // Without a connection the config is not fetched, and the reason filter's visibility comes
        // only from the stored preference below.
        if (checkNetworkConnection(0)) {
            // the shared view model has to be present before the config is observed
            filterViewModel!!
            SysConfigRepository.getSystemConfig().observe(this) { response ->
                when (NetworkResult.fromResultCode(response.resultCode.toString())) {
                    NetworkResult.SUCCESS -> {
                        response.data?.let {
                            val configs = ArrayList<SysConfigData>()
                            // Only entries with this exact cfgId are kept; if several match, the
                            // first one decides.
                            for (conf in response.data!!) {
                                if (conf.cfgId == "EFL_COM_USE_FLCM_YN") {
                                    configs.add(conf)
                                }
                            }
                            if (configs.isNotEmpty()) {
                                val cfgVal = configs[0].cfgVal
                                // Stored so that a later opening can choose the reason filter's
                                // visibility before this request returns.
                                AppPreferences.setFlcmAvailable(cfgVal)

                                // Only the exact value "N" hides the reason filter; any other
                                // value shows it.
                                if (configs[0].cfgVal == "N") {
                                    hideReasonFilter()
                                } else {
                                    showReasonFilter()
                                }
                            }
                        }
                    }

                    else -> {
                        // Any result other than SUCCESS shows a toast; SUCCESS with null data
                        // changes nothing.
                        ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                    }
                }
            }
        }

        arguments?.let {
            // A date's baseline is set only when the argument is non-empty, so a missing date
            // keeps the "" baseline.
            startDate = it.getString("expireStartDate", "")
            if (startDate.isNotEmpty()) {
                startDate =
                    DateFormatUtils.compactToDashed(startDate)
                initialStartDate = startDate
            }
            endDate = it.getString("expireEndDate", "")
            if (endDate.isNotEmpty()) {
                endDate =
                    DateFormatUtils.compactToDashed(endDate)
                initialEndDate = endDate
            }
            selectedReasonFilter = it.getString("selectedReasonDeletedFilter", Constants.actionAll)
            initialReasonFilter = selectedReasonFilter
            // The caller must pass this map; a missing key yields null and the cast to a non-null
            // map fails.
            selectedReasonMap =
                it.getSerializable("selectedReasonDeletedFilterMap") as HashMap<Int, Boolean>

            searchKey = it.getString("etSearchKey", "")
            initialSearchKey = searchKey
            selectedFileFolderFilter = it.getString("selectedFileFolderFilter", Constants.actionAll)
            initialFileFolderFilter = selectedFileFolderFilter
            selectedFileFolderMap =
                it.getSerializable("selectedFileFolderFilterMap") as HashMap<Int, Boolean>
            // selections kept in the application replace the ones passed in
            if (BaseApplication.restoreFilterSelection) {
                // Maps are cleared and refilled in place, so the map instances passed in the
                // arguments are the ones changed.
                selectedFileFolderMap.clear()
                selectedFileFolderMap.putAll(BaseApplication.SEL_MAP)
                selectedReasonMap.clear()
                selectedReasonMap.putAll(BaseApplication.VIS_MAP)
            }
            sortIndex = it.getInt("selectedSortIndex")
            it.getInt("btnType")
        }
        // setText runs before the search watcher is attached, so filling the field does not fire
        // updateApplyState.
        requireView().findViewById<TextView>(R.id.tvStartDate).text = startDate
        requireView().findViewById<TextView>(R.id.tvEndDate).text = endDate
        requireView().findViewById<EditText>(R.id.etFileFolder)?.setText(searchKey)

        requireView().findViewById<ImageView>(R.id.ivBack)
            ?.setOnClickListener(RecycleFilterBackClickListener(this))
        requireView().findViewById<TextView>(R.id.toolbar_title)?.setOnClickListener { v ->
            hideKeyboardRecycleFilter()
        }

        // Each header hides the keyboard first and then hands its own list and arrow icon to
        // changeDropDownRotation.
        requireView().findViewById<LinearLayout>(R.id.llDataReason)?.setOnClickListener { view ->
            hideKeyboardRecycleFilter()
            val rvDataTypeReason = requireView().findViewById<RecyclerView>(R.id.rvDataTypeReason)
            val ivDataType = requireView().findViewById<ImageView>(R.id.ivDataType)
            changeDropDownRotation(rvDataTypeReason, ivDataType)
        }

        requireView().findViewById<LinearLayout>(R.id.llDataFileFolderFilter)?.setOnClickListener { view ->
            hideKeyboardRecycleFilter()
            val rvDataTypeFileFolder = requireView().findViewById<RecyclerView>(R.id.rvDataTypeFileFolder)
            val ivDataFileFolder = requireView().findViewById<ImageView>(R.id.ivDataFileFolder)
            changeDropDownRotation(rvDataTypeFileFolder, ivDataFileFolder)
        }

        requireView().findViewById<LinearLayout>(R.id.llDate)?.setOnClickListener { view ->
            hideKeyboardRecycleFilter()
            val linearRoot = requireView().findViewById<LinearLayout>(R.id.linearRoot)
            val ivDate = requireView().findViewById<ImageView>(R.id.ivDate)
            changeDropDownRotation(linearRoot, ivDate)
        }

        requireView().findViewById<Button>(R.id.btnReset)?.setOnClickListener(RecycleFilterResetClickListener(this))
        requireView().findViewById<Button>(R.id.btnApply)?.setOnClickListener(RecycleFilterClearClickListener(this))
        
        requireView().findViewById<RelativeLayout>(R.id.relEndDate)?.setOnClickListener(RecycleFilterEndDateClickListener(this))
        requireView().findViewById<RelativeLayout>(R.id.relStartDate).setOnClickListener(RecycleFilterStartDateClickListener(this))

        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.filter)

        // Lists are cleared first because setup runs again for every new view, and the items would
        // otherwise be added twice.
        reasonFilterItems.clear()
        for (value in resources.getStringArray(R.array.recyclebin_delete)) {
            val filterModel = FilterModel(value, true, 2)
            reasonFilterItems.add(filterModel)
        }
        // With an empty map the items keep their constructor values; otherwise each item is first
        // deselected and then reselected if its position is a key. Keys beyond the list size match
        // nothing.
        if (selectedReasonMap.isNotEmpty()) {
            var count = 0
            for (i in reasonFilterItems.indices) {
                reasonFilterItems[i].selected = false
                for ((key, value) in selectedReasonMap) {
                    if (key == i) {
                        reasonFilterItems[key].selected = true
                        count++
                    }
                }
            }
            // Three or more matching keys also select item 0. For example, keys {1,2,3} give count
            // 3, so items 0 to 3 are all marked. A key of 0 also adds to the count.
            if (count >= 3) {
                reasonFilterItems[0].selected = true
            }
        }
        recycleReasonFilterAdapter = ReasonFilterAdapter(this, reasonFilterItems, selectedReasonMap)
        var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,  false)
        requireView().findViewById<RecyclerView>(R.id.rvDataTypeReason).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvDataTypeReason).adapter = recycleReasonFilterAdapter

        fileFolderFilterItems.clear()
        for (value in resources.getStringArray(R.array.recyclebin_type)) {
            val filterModel = FilterModel(value, true, 3)
            fileFolderFilterItems.add(filterModel)
        }
        if (selectedFileFolderMap.isNotEmpty()) {
            var count: Int
            count = 0
            for (i in fileFolderFilterItems.indices) {
                fileFolderFilterItems[i].selected = false
                for ((key, value) in selectedFileFolderMap) {
                    if (key == i) {
                        fileFolderFilterItems[key].selected = true
                        count++
                    }
                }
            }
            // Same rule with a threshold of two: keys {1,2} also select item 0.
            if (count >= 2) {
                fileFolderFilterItems[0].selected = true
            }
        }
        recycleFolderFileFilterAdapter = RecycleFilterAdapter(this, fileFolderFilterItems, selectedFileFolderMap)
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,  false)
        requireView().findViewById<RecyclerView>(R.id.rvDataTypeFileFolder).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvDataTypeFileFolder).adapter = recycleFolderFileFilterAdapter
        // Sets the starting visibility from the stored preference; the config observer above may
        // change it again when its result arrives.
        if (AppPreferences.getFlcmAvailable().equals("N")) {
            hideReasonFilter()
        } else {
            showReasonFilter()
        }

        val apply = requireView().findViewById<Button>(R.id.btnApply)
        // Apply starts disabled; only updateApplyState enables it.
        disableApply(true, apply)

        val etFileFolder = requireView().findViewById<EditText>(R.id.etFileFolder)
        // Adding the watcher on focus gain and removing it on focus loss keeps exactly one
        // registration at a time.
        etFileFolder?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                this.view?.findViewById<EditText>(R.id.etFileFolder)
                    ?.addTextChangedListener(searchTextWatcher)
            } else {
                this.view?.findViewById<EditText>(R.id.etFileFolder)
                    ?.removeTextChangedListener(searchTextWatcher)
            }
        }
    }

    /**
     * Requires a live view: with no view, the null text reaches !! and throws. Both searchKey and
     * the field's own text must be empty.
     */
    fun isDefaultFilter() = selectedReasonFilter == Constants.actionAll &&
            searchKey.isEmpty() && selectedFileFolderFilter == Constants.actionAll &&
            startDate.isEmpty() && endDate.isEmpty() && view?.findViewById<EditText>(R.id.etFileFolder)?.text?.toString()!!.isEmpty()

    /**
     * Every branch comes down to one rule: Apply is enabled exactly when forceEnable or
     * filterChanged is true. For example, opening with search "abc" and clearing it makes
     * filterChanged true, so Apply is enabled even though the filter is now default. Changing
     * "abc" to "ABC" counts as no change.
     */
    fun updateApplyState(forceEnable: Boolean = false) {
        filterChanged = forceEnable || !initialStartDate.equals(startDate, ignoreCase = true) ||
                !initialEndDate.equals(endDate, ignoreCase = true) ||
                !initialSearchKey.equals(searchKey, ignoreCase = true) ||
                !initialFileFolderFilter.equals(selectedFileFolderFilter, ignoreCase = true) ||
                !initialReasonFilter.equals(selectedReasonFilter, ignoreCase = true)
        if (isDefaultFilter() && filterChanged || forceEnable) {
            disableApply(false, requireView().findViewById<Button>(R.id.btnApply))
        } else if (isDefaultFilter()) {
            disableApply(true, requireView().findViewById<Button>(R.id.btnApply))
        } else if (filterChanged) {
            disableApply(false, requireView().findViewById<Button>(R.id.btnApply))
        } else {
            disableApply(true, requireView().findViewById<Button>(R.id.btnApply))
        }
    }

    /**
     * The item and map arguments are not used; the new code is read back from the adapter.
     */
    override fun onReasonChanged(item: Int, selectedMap: HashMap<Int, Boolean>) {
        hideKeyboardRecycleFilter()
        selectedReasonFilter = recycleReasonFilterAdapter.buildRequestCode()
        updateApplyState()
    }

    override fun onFilterChanged(item: Int, selectedMap: HashMap<Int, Boolean>) {
        hideKeyboardRecycleFilter()
        selectedFileFolderFilter = recycleFolderFileFilterAdapter.buildRequestCode()
        updateApplyState()
    }

    fun showReasonFilter() {
        view?.findViewById<LinearLayout>(R.id.llDataReason)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.rvDataTypeReason)?.visibility = View.VISIBLE
    }

    fun hideReasonFilter() {
        view?.findViewById<LinearLayout>(R.id.llDataReason)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rvDataTypeReason)?.visibility = View.GONE
    }

    /**
     * Acts only when every filter is already at its default. It clears both selection maps and the
     * adapters' selections, and resets the baseline, so the next comparison starts from an empty
     * filter.
     */
    private fun filterReset() {
        if (isDefaultFilter()) {
            selectedFileFolderMap.clear()
            selectedReasonMap.clear()
            filterChanged = false
            recycleReasonFilterAdapter.updateSelection(false)
            recycleReasonFilterAdapter.notifyDataSetChanged()
            recycleFolderFileFilterAdapter.updateSelection(false)
            recycleFolderFileFilterAdapter.notifyDataSetChanged()
            searchKey = ""
            selectedFileFolderFilter = Constants.actionAll
            selectedReasonFilter = Constants.actionAll
            initialStartDate = ""
            initialEndDate = ""
            initialSearchKey = ""
            initialFileFolderFilter = Constants.actionAll
            initialReasonFilter = Constants.actionAll
        }
    }

    fun applyFilter() {
        // Guards against running after detachment, for example when the network-error retry fires
        // late.
        if (!isAdded || context == null) {
            return
        }
        hideKeyboardRecycleFilter()
        if (checkNetworkConnection(0)) {
            if (isAdded) {
                // App-level maps are cleared on every apply and refilled only for a non-default
                // filter, so a default apply leaves nothing to restore.
                BaseApplication.VIS_MAP.clear()
                BaseApplication.SEL_MAP.clear()
                BaseApplication.restoreFilterSelection = false

                if (isDefaultFilter()) {
                    filterReset()
                } else {
                    selectedReasonFilter = recycleReasonFilterAdapter.buildRequestCode()
                    selectedFileFolderFilter = recycleFolderFileFilterAdapter.buildRequestCode()
                    // The adapters' own map instances are taken, and these are what get sent in
                    // the Intent below.
                    selectedReasonMap = recycleReasonFilterAdapter.selectedMap
                    selectedFileFolderMap = recycleFolderFileFilterAdapter.selectedMap
                    // Once applied, the current values become the new baseline.
                    initialReasonFilter = selectedReasonFilter
                    initialFileFolderFilter = selectedFileFolderFilter
                    initialSearchKey = searchKey

                    BaseApplication.VIS_MAP.putAll(selectedReasonMap)
                    BaseApplication.SEL_MAP.putAll(selectedFileFolderMap)
                }

                // The extra keys match the argument keys read in onViewCreated, so these values
                // can be passed back in when the screen is reopened.
                val intent = Intent()
                intent.putExtra("type", "recycleFilterSort")
                // Sends initialSearchKey, which equals searchKey after a non-default apply and is
                // "" after a reset.
                intent.putExtra("etSearchKey", initialSearchKey)
                intent.putExtra("selectedReasonDeletedFilter", initialReasonFilter)
                intent.putExtra("selectedReasonDeletedFilterMap", selectedReasonMap)
                intent.putExtra("isFilterApplied", filterChanged)
                intent.putExtra("selectedFileFolderFilter", initialFileFolderFilter)
                intent.putExtra("selectedFileFolderFilterMap", selectedFileFolderMap)

                if (startDate.isNotEmpty()) {
                    val startDateCompact = DateFormatUtils.dashedToCompact(startDate)
                    intent.putExtra("expireStartDate", startDateCompact)
                } else {
                    intent.putExtra("expireStartDate", "")
                }
                val endDateCompact = if (endDate.isNotEmpty()) {
                    DateFormatUtils.dashedToCompact(endDate)
                } else {
                    ""
                }
                // Whether the end date is sent depends on the text shown in tvEndDate, not on
                // endDate itself.
                val tvEndDate = requireView().findViewById<TextView>(R.id.tvEndDate)
                if (tvEndDate.text.isNotEmpty()) {
                    intent.putExtra("expireEndDate", endDateCompact)
                } else {
                    intent.putExtra("expireEndDate", "")
                }

                // The result is handed over through the shared ViewModel, not as an activity
                // result.
                filterViewModel?.intent = intent
            }

            (context as DashboardActivity).navigateUp()

            // Posted after navigating up, and tells observers whether the applied filter was the
            // default one.
            filterViewModel?.loadingFlag?.postValue(isDefaultFilter())
        } else {
            // The alert is given applyFilter itself as its retry action, so the whole apply runs
            // again, guards included.
            showNetworkErrorAlert({ applyFilter() })
        }
    }

    fun hideKeyboardRecycleFilter() {
        val etFileFolder = view?.findViewById<EditText>(R.id.etFileFolder)
        if (etFileFolder != null) {
            // Requires the field's context to be a BaseActivity.
            val activity: Activity = etFileFolder.context as BaseActivity
            val imm = activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etFileFolder.windowToken, 0)
        }
    }

    fun onBackRecycleFilter(view: View?) {
        // checkClickState and alreadyClicked debounce repeated taps; the flag is cleared 500 ms
        // later through the passed view's handler.
        if(checkClickState(alreadyClicked)) {
            this.view?.findViewById<LinearLayout>(R.id.llActions)?.visibility = View.GONE
            finish()
            hideKeyboardRecycleFilter()
            // Setting this makes the next onViewCreated replace the argument maps with the ones
            // stored at the last apply.
            BaseApplication.restoreFilterSelection = true
            view?.postDelayed({
                alreadyClicked = false
            }, 500)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag lets the next view created for this fragment run the full setup again.
        initialized = false
    }
}
