/*
 * Shows an editable copy of the saved drive search filter: file type, keyword, owner, editor,
 * tags, modified dates, expiration dates and location. onViewCreated loads the saved filter and
 * data type from AppPreferences and copies them into the working fields, which populateViews
 * pushes into the form. Outside click listeners and text watchers receive this fragment and edit
 * the working fields, while isUnchanged compares them with the loaded filter to set the Apply
 * button's state. applyFilter either clears everything for a reset or writes the working fields
 * back, saves them, leaves the screen and posts refresh and error flags through the
 * activity-scoped view model.
 */
package com.lansabex.brity.drive.fragment.search

import android.app.Activity
import android.content.Intent
import com.lansabex.brity.drive.activity.request.SearchLocationActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drive.list.adapter.FilterTypeAdapter
import app.drive.search.ClearKeywordClick
import app.drive.search.EditorDropDownClickListener
import app.drive.search.ExpirationDateClick
import app.drive.search.KeywordDropDownClickListener
import app.drive.search.KeywordSearchClickListener
import app.drive.search.LocationDropDownClickListener
import app.drive.search.ModifyDateDropDownClickListener
import app.drive.search.NavigateLocationClick
import app.drive.search.OwnerDropDownClickListener
import app.drive.search.ResetFilterClickListener
import app.drive.search.SearchEditorWatcher
import app.drive.search.SearchFilterEndDateClickListener
import app.drive.search.SearchFilterModifyEndDateClickListener
import app.drive.search.SearchFilterModifyStartDateClickListener
import app.drive.search.SearchFilterStartDateClickListener
import app.drive.search.SearchKeywordWatcher
import app.drive.search.SearchOwnerWatcher
import app.drive.search.SearchTagWatcher
import app.drive.search.TagsDropdownClick
import app.drive.search.TypeDropDownClickListener
import app.download.ui.DriveItemActionsFragment
import app.media.files.DateUtils
import app.security.storage.AppPreferences
import app.drive.viewmodel.DriveOperationViewModel
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.common.FilterType
import com.lansabex.brity.drive.data.common.SearchFilter
import java.util.Calendar

class SearchFilterFragment : DriveItemActionsFragment() {

    /**
     * Index into filterTypeNameListSearchFilter. 0 is "All", and isEmptyState treats 0 as no type
     * chosen.
     */
    var selectedType = 0
    var saveRequested = false
    private var sharedViewModel: DriveOperationViewModel? = null
    private lateinit var adapterSearchFilter: FilterTypeAdapter
    /**
     * The loaded filter that the working fields below are compared against. Its expiration dates
     * are in dashed form while the form is open and are converted back to compact form only when
     * the filter is applied.
     */
    var searchFilter: SearchFilter = SearchFilter()

    var expireStartDate: String? = null
    var expireEndDate: String? = null

    var modifyStartDate: String? = null
    var modifyEndDate: String? = null
    var keyword: String = ""
    var owner: String = ""
    var editor: String = ""
    var tags: String = ""
    var locationId: String = ""

    /**
     * Set to true only by isEmptyState and set back to false only by selectType, so once set it
     * stays true through later text edits until a type is picked.
     */
    var emptyFilter = false

    /**
     * Rebuilt by refreshFilterTypes, which only appends, so every caller clears this list first.
     */
    private val filterTypes: ArrayList<FilterType> = arrayListOf()
    private val filterTypeNameListSearchFilter: ArrayList<String> = arrayListOf()

    /**
     * Returns true only if every working field equals its counterpart in searchFilter and
     * selectedType equals the stored data type. Any single difference, such as a changed tag,
     * gives false.
     */
    fun isUnchanged(): Boolean {
        val dataType = AppPreferences.getDataType(requireContext())


        // String and nullable date fields use Kotlin ==, so a null date in both sides counts as
        // equal, but null and "" do not.
        return searchFilter.keywordToSearch == keyword && dataType == selectedType && searchFilter.owner == owner && searchFilter.editor == editor
                && searchFilter.modifyStartDate == modifyStartDate
                && searchFilter.modifyEndDate == modifyEndDate
                && searchFilter.expireStartDate == expireStartDate
                && searchFilter.expireEndDate == expireEndDate
                && searchFilter.tagToSearch == tags
                && searchFilter.selectedLocationID == locationId
    }

    /**
     * Reads the form widgets rather than the working fields. Keyword and dates must be literally
     * empty, tags, editor and owner are trimmed first, and the location label must read exactly
     * the all-locations text.
     */
    fun isEmptyState(): Boolean {
        if (requireView().findViewById<EditText>(R.id.etKeyword).text.isEmpty() && selectedType == 0
            && requireView().findViewById<TextView>(R.id.tvMEndDate).text.isEmpty()
            && requireView().findViewById<TextView>(R.id.tvMStartDate).text.isEmpty()
            && requireView().findViewById<TextView>(R.id.tvEndDate).text.isEmpty()
            && requireView().findViewById<TextView>(R.id.tvStartDate).text.isEmpty()
            && requireView().findViewById<EditText>(R.id.etTags).text.trim().isEmpty()
            && requireView().findViewById<EditText>(R.id.etEditor).text.trim().isEmpty()
            && requireView().findViewById<EditText>(R.id.etOwner).text.trim().isEmpty()
            && requireView().findViewById<TextView>(R.id.tvAllLocation).text.trim().toString() == getString(
                R.string.all_locations
            )
        ) {
            // Nothing here sets the flag back to false, so a false return always means it was
            // never set since the last type selection.
            emptyFilter = true
        }
        return emptyFilter
    }

    /**
     * Inside DashboardActivity it posts a false error flag and pops the navigation stack. Any
     * other host is cast to BaseActivity and finished, and no filter data is saved on this path.
     */
    fun goBack() {
        if (activity is DashboardActivity) {
            sharedViewModel?.postErrorFlag(false)
            (context as DashboardActivity).navigateUp()
        } else {
            (context as BaseActivity).finish()
        }
    }

    /** Opens the location picker; its choice comes back as request 101 (onActivityResult). */
    fun navigateToSearchLocation() {
        val intent = Intent(activity, SearchLocationActivity::class.java)
        intent.putExtra("FromCommonSearch", true)
        startActivityForResult(intent, 101)
    }

    /**
     * Copies the working fields into the form. A null date sets null text, which shows as an empty
     * field. When this runs from a reset, the text watchers attached in onViewCreated are already
     * registered and receive these setText calls.
     */
    fun populateViews() {
        view?.findViewById<EditText>(R.id.etKeyword)?.setText(keyword)
        view?.findViewById<EditText>(R.id.etOwner)?.setText(owner)
        view?.findViewById<EditText>(R.id.etEditor)?.setText(editor)
        view?.findViewById<EditText>(R.id.etTags)?.setText(tags)
        view?.findViewById<TextView>(R.id.tvMStartDate)?.text = modifyStartDate
        view?.findViewById<TextView>(R.id.tvMEndDate)?.text = modifyEndDate
        view?.findViewById<TextView>(R.id.tvStartDate)?.text = expireStartDate
        view?.findViewById<TextView>(R.id.tvEndDate)?.text = expireEndDate
        // An empty saved location name falls back to the all-locations label, so the label is
        // never blank.
        view?.findViewById<TextView>(R.id.tvAllLocation)?.text =
            if (searchFilter.selectedLocationName.isNotEmpty()) searchFilter.selectedLocationName else getString(
                R.string.all_locations
            )
        // Passes false, the same value disableApply gets whenever the form differs from the saved
        // filter.
        disableApply(false, requireView().findViewById(R.id.apply))
    }

    fun refreshFilterTypes() {
        // Marks exactly one entry as selected. For example, with selectedType 3, only the fourth
        // name (Word) gets true and the other 13 get false.
        for (i in filterTypeNameListSearchFilter.indices) {
            filterTypes.add(
                if (i == selectedType)
                    FilterType(true, filterTypeNameListSearchFilter[i])
                else
                    FilterType(false, filterTypeNameListSearchFilter[i])
            )
        }
        adapterSearchFilter.replace(filterTypes)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, or with a request code other than 101, are ignored and
        // leave the location unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                // result of the location picker
                101 -> if (data != null) {
                    // Both extras are force-unwrapped, so a picker result without them throws
                    // here.
                    locationId = data.getStringExtra("selectedLocationID")!!
                    data.getStringExtra("selectedLocationName")!!.let {
                        // An empty name leaves the previous label in place, although locationId
                        // has already been replaced.
                        if (it.isNotEmpty()) {
                            requireView().findViewById<TextView>(R.id.tvAllLocation).text = it
                        }
                    }
                    // A location that differs from the saved one is enough to count as a change.
                    // When the user picks the same location again, the full comparison decides
                    // instead.
                    if (locationId != searchFilter.selectedLocationID) {
                        disableApply(false, requireView().findViewById(R.id.apply))
                    } else {
                        disableApply(isUnchanged(), requireView().findViewById(R.id.apply))
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.filter)
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE

        // Both lists are cleared because onViewCreated runs again each time the view is recreated,
        // and refreshFilterTypes only appends.
        filterTypeNameListSearchFilter.clear()
        filterTypes.clear()
        // The order of these 14 names defines the integer type codes used by selectedType and
        // AppPreferences' data type, so reordering them changes which type a stored code means.
        filterTypeNameListSearchFilter.addAll(
            listOf(
                getString(R.string.All),
                getString(R.string.Powerpoint_name),
                getString(R.string.excel),
                getString(R.string.Word),
                getString(R.string.PDF),
                getString(R.string.image),
                getString(R.string.Graphic),
                getString(R.string.Video),
                getString(R.string.Zip_name),
                getString(R.string.note_name),
                getString(R.string.Hwp_name),
                getString(R.string.Web),
                getString(R.string.etc_upper),
                getString(R.string.folder)
            )
        )

        selectedType = AppPreferences.getDataType(requireContext())
        // Force-unwrapped, so a missing saved filter throws here.
        searchFilter = AppPreferences.getSearchFilter(requireContext())!!

        // Converts stored compact expiration dates to the dashed form used on screen, so that the
        // working copies and isUnchanged compare values in the same format.
        searchFilter.expireStartDate?.let { it ->
            if (it.isNotEmpty()) {
                searchFilter.expireStartDate = DateUtils.compactToDashed(it)
            }
        }

        searchFilter.expireEndDate?.let { it ->
            if (it.isNotEmpty()) {
                searchFilter.expireEndDate = DateUtils.compactToDashed(it)
            }
        }

        expireStartDate = searchFilter.expireStartDate
        expireEndDate = searchFilter.expireEndDate

        modifyStartDate = searchFilter.modifyStartDate
        modifyEndDate = searchFilter.modifyEndDate

        keyword = searchFilter.keywordToSearch
        tags = searchFilter.tagToSearch
        editor = searchFilter.editor
        owner = searchFilter.owner
        locationId = searchFilter.selectedLocationID

        // Taps in the grid go to selectType with the tapped index.
        adapterSearchFilter = FilterTypeAdapter(requireContext()) { selectType(it) }
        requireView().findViewById<RecyclerView>(R.id.selecttype).also {
            // Five columns, so the 14 types fill rows of 5, 5 and 4.
            it.layoutManager = GridLayoutManager(requireContext(), 5)
            it.adapter = adapterSearchFilter
        }.also { refreshFilterTypes() }

        requireView().findViewById<RecyclerView>(R.id.selecttype).isNestedScrollingEnabled = false

        // Scoped to the activity, so other fragments in the same activity share this instance and
        // see the refresh and error flags posted here.
        sharedViewModel =
            activity?.let { act -> ViewModelProvider(act).get(DriveOperationViewModel::class.java) }

        requireView().findViewById<RecyclerView>(R.id.selecttype)
            .setHasFixedSize(true)

        // Runs before the text watchers below are attached, so filling the fields from saved
        // values does not trigger them.
        populateViews()

        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(ClearKeywordClick(this@SearchFilterFragment))
        requireView().findViewById<Button>(R.id.apply)
            .setOnClickListener(KeywordSearchClickListener(this@SearchFilterFragment))
        requireView().findViewById<Button>(R.id.reset)
            .setOnClickListener(ResetFilterClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llType)
            .setOnClickListener(TypeDropDownClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llKeyword)
            .setOnClickListener(KeywordDropDownClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llLocation)
            .setOnClickListener(LocationDropDownClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llOwner)
            .setOnClickListener(OwnerDropDownClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llEditor)
            .setOnClickListener(EditorDropDownClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llModifyDate)
            .setOnClickListener(ModifyDateDropDownClickListener(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llExpirationDate)
            .setOnClickListener(ExpirationDateClick(this@SearchFilterFragment))

        requireView().findViewById<LinearLayout>(R.id.llTags)
            .setOnClickListener(TagsDropdownClick(this@SearchFilterFragment))

        requireView().findViewById<TextView>(R.id.tvAllLocation)
            .setOnClickListener(NavigateLocationClick(this@SearchFilterFragment))

        requireView().findViewById<EditText>(R.id.etKeyword)
            .addTextChangedListener(SearchKeywordWatcher(this@SearchFilterFragment))

        requireView().findViewById<EditText>(R.id.etOwner)
            .addTextChangedListener(SearchOwnerWatcher(this@SearchFilterFragment))

        requireView().findViewById<EditText>(R.id.etEditor)
            .addTextChangedListener(SearchEditorWatcher(this@SearchFilterFragment))

        requireView().findViewById<EditText>(R.id.etTags)
            .addTextChangedListener(SearchTagWatcher(this@SearchFilterFragment))


        //Calender Date
        val calendarFrom = Calendar.getInstance()
        // Builds the date picker range from 10 years before now to 10 years after now. The two
        // modified-date pickers receive only the lower bound.
        calendarFrom.roll(Calendar.YEAR, -10)
        val minDate = calendarFrom.timeInMillis

        val calendarTo = Calendar.getInstance()
        calendarTo.roll(Calendar.YEAR, 10)
        val maxDate = calendarTo.timeInMillis


        requireView().findViewById<RelativeLayout>(R.id.rel_calender)
            .setOnClickListener(
                SearchFilterStartDateClickListener(
                    this@SearchFilterFragment, minDate, maxDate
                )
            )

        requireView().findViewById<RelativeLayout>(R.id.rel_calender_2)
            .setOnClickListener(
                SearchFilterEndDateClickListener(
                    this@SearchFilterFragment, minDate, maxDate
                )
            )

        requireView().findViewById<RelativeLayout>(R.id.rel_calender_md)
            .setOnClickListener(SearchFilterModifyStartDateClickListener(this@SearchFilterFragment, minDate))

        requireView().findViewById<RelativeLayout>(R.id.rel_calender_md_2)
            .setOnClickListener(SearchFilterModifyEndDateClickListener(this@SearchFilterFragment, minDate))

        // Evaluated after every field is loaded, so a freshly opened filter with no edits starts
        // with the unchanged state.
        disableApply(isUnchanged(), requireView().findViewById(R.id.apply))

        // The expiration date row and its container are shown only when the stored flag contains
        // "Y". The value is force-unwrapped, so a null flag throws.
        if (AppPreferences.getFlcmAvailable()!!.contains("Y")) {

            requireView().findViewById<LinearLayout>(R.id.llExpirationDate).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.expirationDateContainer).visibility = View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.llExpirationDate).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.expirationDateContainer).visibility = View.GONE
        }
    }


    /**
     * Any code other than "reset" means apply. A reset clears the working fields and searchFilter
     * in memory only, keeps selectedType and saves nothing to preferences.
     */
    fun applyFilter(code: String) {
        if (code == "reset") {
            expireStartDate = ""
            searchFilter.expireStartDate = ""
            expireEndDate = ""
            searchFilter.expireEndDate = ""

            modifyStartDate = ""
            searchFilter.modifyStartDate = ""
            modifyEndDate = ""
            searchFilter.modifyEndDate = ""

            keyword = ""
            searchFilter.keywordToSearch = ""
            tags = ""
            searchFilter.tagToSearch = ""
            editor = ""
            searchFilter.editor = ""
            owner = ""
            searchFilter.owner = ""
            locationId = ""
            searchFilter.selectedLocationID = ""
            // The label is set here even though populateViews below would also fall back to the
            // same text, since selectedLocationName is cleared right after.
            requireView().findViewById<TextView>(R.id.tvAllLocation)
                .text = getString(R.string.all_locations)
            searchFilter.selectedLocationName = ""
            populateViews()
        } else {
            // On a failed network check, nothing is saved and a network error alert is shown whose
            // retry action calls applyFilter again with the same code.
            if (checkNetworkConnection(0)) {

                // Both the previous-filter flag and saveRequested are set before anything else, so
                // the saveRequested check further down always takes its first branch on this path.
                saveRequested = true
                //to set shared pref.
                AppPreferences.setPreviousFilterApplied(requireContext(), saveRequested)

                // A non-zero type is stored here. The later save stores selectedType again without
                // this condition, so "All" (0) is stored too.
                if (selectedType != 0) {
                    AppPreferences.setDataType(requireContext(), selectedType)
                }
                context?.let {
                    // Expiration dates go back from dashed to compact form before saving. An empty
                    // or null working start date leaves the filter's own value unchanged, while an
                    // empty end date is copied over as it is.
                    if (expireStartDate.isNullOrEmpty()) {
                        searchFilter.expireStartDate = searchFilter.expireStartDate
                    } else {
                        searchFilter.expireStartDate =
                            DateUtils.dashedToCompact(expireStartDate!!)
                    }
                    if (expireEndDate.isNullOrEmpty()) {
                        searchFilter.expireEndDate = expireEndDate
                    } else {
                        searchFilter.expireEndDate = DateUtils.dashedToCompact(expireEndDate!!)
                    }
                    searchFilter.modifyStartDate = modifyStartDate
                    searchFilter.modifyEndDate = modifyEndDate
                    searchFilter.keywordToSearch = keyword
                    searchFilter.tagToSearch = tags
                    searchFilter.editor = editor
                    searchFilter.owner = owner
                    searchFilter.selectedLocationID = locationId
                    // The location name is taken from the label text, so with no location chosen
                    // the all-locations text itself is saved as the name and is shown again from
                    // there next time.
                    searchFilter.selectedLocationName =
                        "${view?.findViewById<TextView>(R.id.tvAllLocation)?.text}"

                    // Navigation happens before the preferences are written and the flags are
                    // posted below.
                    if (activity is DashboardActivity) {
                        (context as DashboardActivity).navigateUp()
                    } else {
                        (context as BaseActivity).finish()
                    }


                    if (saveRequested) {
                        AppPreferences.setDataType(requireContext(), selectedType)
                        AppPreferences.saveSearchFilter(requireContext(), searchFilter)
                        // Posting true lets observers of the shared view model react to the newly
                        // saved filter.
                        sharedViewModel?.postRefreshFlag(true)
                    } else {
                        sharedViewModel?.postRefreshFlag(false)
                    }

                    sharedViewModel?.postErrorFlag(true)
                }
            } else {
                (activity as BaseActivity).showNetworkErrorAlertDefaults{
                    applyFilter(code)
                }
            }
        }
    }

    /**
     * Rebuilds the grid with the new selection and passes false to disableApply, because a type
     * tap always counts as a change even when the same type is tapped again. It also clears
     * emptyFilter.
     */
    fun selectType(type: Int) {
        filterTypes.clear()
        selectedType = type
        refreshFilterTypes()
        disableApply(false, requireView().findViewById(R.id.apply))
        emptyFilter = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
