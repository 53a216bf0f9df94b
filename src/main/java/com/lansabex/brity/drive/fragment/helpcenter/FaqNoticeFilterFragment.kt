/*
 * Runs a filter screen for FAQ or notice search, reusing a shared filter layout with everything
 * but the keyword field hidden. Arguments read on attach give the starting search key and the page
 * type, and the key pre-fills the field. A text watcher keeps selectedFaqKeySearchVal in step with
 * the field and enables Apply only when the text differs from the starting key. Reset, once its
 * dialog is confirmed, empties the field and marks the next apply as a reset. Apply stores an
 * Intent with the key on the activity-scoped DriveOperationViewModel and navigates up; Back
 * navigates up after setting BaseApplication.restoreFilterSelection.
 */
package com.lansabex.brity.drive.fragment.helpcenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.download.ui.DriveItemActionsFragment
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.click.DebouncedClickListener
import e.g.a.a.g.callback.ActionHandler

/**
 * Needs a DashboardActivity host, since attach, apply and back all cast the context to it.
 */
class FaqNoticeFilterFragment : DriveItemActionsFragment() {

    /**
     * Current field text, with blank or whitespace-only text stored as null; this is the key Apply
     * sends.
     */
    private var selectedFaqKeySearchVal: String? = null
    /**
     * Key the screen opened with, against which every edit is compared; only actualApplyReset
     * clears it.
     */
    private var preSelectSearchFaq: String? = null
    /**
     * Built in getArgsFaqFilter: an "All" entry with a null first field at index 0, then the list
     * passed in the arguments.
     */
    private var faqFilterNameList: ArrayList<FaqFilterName> = ArrayList()
    /**
     * Set by a confirmed reset and cleared by a 1002 dialog result; it lets applyFaqFilter drop
     * both keys when the field is still blank.
     */
    private var isResetApply: Boolean = false
    /**
     * Stays null if the fragment has no activity when the view is created, and then apply
     * navigates up without storing a result.
     */
    private var driveSharedViewModelFaqFilter: DriveOperationViewModel? = null
    private var pageType: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Arguments are read here, before the view exists, so setupUI and
        // preCheckedSetupRecycleViewFilter already see pageType and the starting key.
        getArgsFaqFilter()
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.recycle_filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the watcher is registered before the field is filled, so that setText
        // runs it and sets selectedFaqKeySearchVal. The final disableApply then turns Apply off
        // regardless of what the watcher chose, so an unchanged screen starts disabled.
        registerFaqViewModel()
        setupUI()
        preCheckedSetupRecycleViewFilter()
        setListenerFaqFilter()
        disableApply(true, requireView().findViewById<Button>(R.id.btnApply))
    }

    private fun setupUI() {
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.filter)
        requireView().findViewById<LinearLayout>(R.id.llDate)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvDataTypeFileFolder)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearRoot)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llDataFileFolderFilter)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvFilterTitle)?.text = getString(R.string.search)
        requireView().findViewById<ImageView>(R.id.ivKeyword)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSubtitleFilter)?.text = getString(R.string.Type)

        // The comparison ignores case; a null or any other page type gets the notice hint.
        if ((pageType ?: "").equals("faqIntent", true)) {
            requireView().findViewById<EditText>(R.id.etFileFolder)?.hint = getString(R.string.search_faq)
        } else {
            requireView().findViewById<EditText>(R.id.etFileFolder)?.hint =
                    getString(R.string.search) + " " + getString(R.string.notice)
        }

    }

    private fun registerFaqViewModel() {
        requireView().findViewById<EditText>(R.id.etFileFolder)?.addTextChangedListener(etFileFolderWatcher)
        // Scoped to the activity, so other fragments of the same activity get this instance, which
        // is how the result leaves this screen.
        driveSharedViewModelFaqFilter = this.activity?.let {
            ViewModelProvider(it)[DriveOperationViewModel::class.java]
        }
    }

    private fun preCheckedSetupRecycleViewFilter() {
        // The text watcher runs during this call, and a null key empties the field.
        requireView().findViewById<EditText>(R.id.etFileFolder)?.setText(selectedFaqKeySearchVal ?: "")
        requireView().findViewById<LinearLayout>(R.id.llDataReason)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvDataTypeReason)?.visibility = View.GONE
    }

    private fun setListenerFaqFilter() {
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                onBackRecycleFilter(v)
            }
        })
        requireView().findViewById<TextView>(R.id.toolbar_title)?.setOnClickListener {
            hideKeyboardRecycleFilter()
        }

        requireView().findViewById<Button>(R.id.btnReset)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    hideKeyboardRecycleFilter()
                    // alreadyClicked is cleared 500 ms later on the view's handler, so taps within
                    // that window do not open a second dialog.
                    if (checkClickState(alreadyClicked)) {
                        showAlertDialog(null, getString(R.string.reset_filter_changes),
                            negativeText = getString(R.string.cancel),
                            actionHandler = object : ActionHandler {
                                override fun performAction(actionFlag: Int) {
                                    when (actionFlag) {
                                        // reset confirmed: clear the search and allow applying it
                                        1001 -> {
                                            isResetApply = true
                                            // The watcher runs during this setText, sets
                                            // selectedFaqKeySearchVal to null and disables Apply.
                                            // With that value now null, the check below rests on
                                            // preSelectSearchFaq: a screen opened with "wifi" gets
                                            // Apply back on, while one opened empty keeps it off.
                                            view?.findViewById<EditText>(R.id.etFileFolder)
                                                ?.setText("")
                                            if (selectedFaqKeySearchVal != null || preSelectSearchFaq != null) {
                                                disableApply(false, requireView().findViewById<Button>(R.id.btnApply))
                                            }
                                        }
                                        // A flag other than 1001 or 1002 leaves isResetApply as it
                                        // was.
                                        1002 -> {
                                            isResetApply = false
                                        }
                                    }

                                }
                            })
                        v.postDelayed(
                            { alreadyClicked = false }, 500
                        )
                    }
                }
            })
        requireView().findViewById<Button>(R.id.btnApply)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    hideKeyboardRecycleFilter()
                    if (checkClickState(alreadyClicked)) {
                        applyFaqFilter()
                        v.postDelayed(
                            { alreadyClicked = false }, 500
                        )
                    }
                }
            })


    }

    /**
     * After a confirmed reset with the field left blank, the key sent is null; if the user typed
     * after resetting, the typed key is sent instead.
     */
    private fun applyFaqFilter() {

        // A confirmed reset with no newer search text clears both values first, so the result
        // carries a null search key.
        if (isResetApply && selectedFaqKeySearchVal == null) {
            actualApplyReset()
        }

        val intent = Intent()
        intent.putExtra("type", "faqIntent")
        // A null key here means no search.
        intent.putExtra("faqSearchKey", selectedFaqKeySearchVal)
        driveSharedViewModelFaqFilter?.intent = intent

        (context as DashboardActivity).navigateUp()
    }

    private fun onBackRecycleFilter(v: View?) {
        if (checkClickState(alreadyClicked)) {
            backPage()
            v?.postDelayed({ alreadyClicked = false }, 500L)
        }
    }

    /**
     * Public; it leaves without storing an Intent and sets restoreFilterSelection instead.
     */
    fun backPage() {
        hideKeyboardRecycleFilter()
        BaseApplication.restoreFilterSelection = true
        (context as DashboardActivity).navigateUp()
    }

    private fun hideKeyboardRecycleFilter() {
        view?.findViewById<EditText>(R.id.etFileFolder)?.let {
            // The field's context must be a BaseActivity.
            val activity: Activity = it.context as BaseActivity
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun getArgsFaqFilter() {

        if (arguments != null) {
            // faq
            if (requireArguments().getString(
                    "faqSearchKey",
                    null
                ) != null
            ) {
                // Both values start equal, so the screen opens in its default, unchanged state.
                preSelectSearchFaq = requireArguments().getString("faqSearchKey", null)
                selectedFaqKeySearchVal = preSelectSearchFaq
            }

            if (requireArguments().getString(
                    "page",
                    null
                ) != null
            ) {
                pageType = requireArguments().getString("page", null)
            }

            faqFilterNameList.add(FaqFilterName(null, getString(R.string.All), false))
            val faqFilterList: java.util.ArrayList<FaqFilterName>? =
                requireArguments().getParcelableArrayList("filterListFaq")
            // The list is non-null asserted, so the arguments must hold filterListFaq whenever
            // they exist.
            faqFilterNameList.addAll(faqFilterList!!)
        }

    }

    /**
     * Returns true when the field is blank or matches the starting key exactly, with case
     * counting. With a starting key of "wifi": a field of "wifi" gives true, "Wifi" gives false
     * and an empty field gives true. The null-and-null test is already covered by the last clause.
     */
    private fun checkFaqDefaultState(): Boolean {
        var stateDefault = false

        if (selectedFaqKeySearchVal != null && preSelectSearchFaq != null && (selectedFaqKeySearchVal?.equals(
                preSelectSearchFaq, false
            ) == true)
        ) {
            stateDefault = true
        } else if (selectedFaqKeySearchVal == null && preSelectSearchFaq == null || (selectedFaqKeySearchVal == null)) {
            stateDefault = true
        }
        return stateDefault
    }

    /**
     * Apply is off in the default state and on otherwise, and this runs after every edit.
     */
    private fun isCheckFaqChangedFilter() {

        if (checkFaqDefaultState()) {
            disableApply(true, requireView().findViewById<Button>(R.id.btnApply))
        } else {
            disableApply(false, requireView().findViewById<Button>(R.id.btnApply))
        }

    }

    /**
     * Clearing preSelectSearchFaq as well means later comparisons treat any nonblank text as a
     * change.
     */
    private fun actualApplyReset() {
        preSelectSearchFaq = null
        selectedFaqKeySearchVal = null
    }

    private val etFileFolderWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            selectedFaqKeySearchVal =
                if (s.trim().isNotEmpty()) s.toString() else null
            isCheckFaqChangedFilter()
        }
    }
}
