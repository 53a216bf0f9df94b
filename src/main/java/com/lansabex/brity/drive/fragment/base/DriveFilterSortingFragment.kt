/*
 * Lets the user pick one data-type option on a filter screen and hands the choice back through a
 * shared view model. Arguments supply the starting indices, which are also kept as a baseline.
 * loadFilterItems rebuilds the option list from a string array and marks the selected row, and
 * updateApplyButton enables Apply only when the current indices differ from that baseline. Tapping
 * a row or Reset changes selectedDataTypeIndex and reruns both. Apply checks the network, then
 * after a short delay navigates up and posts an intent and a loading flag; without a connection it
 * shows a dialog whose retry runs the same apply path.
 */
package com.lansabex.brity.drive.fragment.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.drive.databinding.SortOptionsBaseBinding
import e.g.a.a.g.manage.IntValueListener
import app.download.ui.DriveItemActionsFragment
import app.media.files.UiUtils
import app.device.identity.DriveHelper
import app.drive.viewmodel.DriveOperationViewModel
import app.common.util.helper.ViewModelUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.MoreItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.lansabex.brity.drive.activity.common.CommonBaseActivity.Companion.NetworkErrorActionListener

/**
 * The host must be a DashboardActivity, because onAttach and onBackPress cast the context to it;
 * any other host throws ClassCastException.
 */
class DriveFilterSortingFragment : DriveItemActionsFragment() {

    lateinit var viewBinding: SortOptionsBaseBinding
    var selectedDataTypeIndex = 0
    var selectedSortIndex = 0
    var filterButtonType = 0
    var isDefaultDataType = false
    var sharedViewModel: DriveOperationViewModel? = null

    var type = ""
    /**
     * These capture 0 at construction and are overwritten in onViewCreated; without an arguments
     * bundle the baseline stays 0 for both indices.
     */
    var initialDataTypeIndex: Int = selectedDataTypeIndex
    var initialSortIndex: Int = selectedSortIndex

    var items: ArrayList<MoreItem> = arrayListOf()

    val itemClickListener = object : IntValueListener {
        override fun onIntSelected(position: Int) {
            // Stores the tapped row's actionId rather than the raw position, then rebuilds the
            // list so the selection mark moves and re-evaluates Apply.
            selectedDataTypeIndex = items[position].actionId
            loadFilterItems()
            updateApplyButton()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    fun onBackPress() {
        (context as DashboardActivity).navigateUp()
    }

    companion object {

        /**
         * Looks up the data-type list and its arrow icon in the fragment's current view, so it
         * must only run while that view exists.
         */
        fun rotateDataTypeDropDown(fragment: DriveFilterSortingFragment, view: View) {
            val recyclerView =
                    fragment.requireView().findViewById<RecyclerView>(ViewIds.rvDataType)
            val arrowIcon = fragment.requireView().findViewById<ImageView>(ViewIds.ivDataType)
            fragment.changeDropDownRotation(recyclerView, arrowIcon)
        }

        fun applyFilterAction(fragment: DriveFilterSortingFragment) {
            fragment.applyFilter()
        }

        /**
         * Same body as applyFilterAction; it is the retry target of the network dialog, so a retry
         * checks connectivity again before posting anything.
         */
        fun applyFilterRetry(fragment: DriveFilterSortingFragment) {
            fragment.applyFilter()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The binding lives in a lateinit field, so loadFilterItems and anything touching
        // viewBinding must not run before this inflation.
        viewBinding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_drive_filter_sorting, container, false
        )
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Retrieve arguments
        arguments?.let {
            // getInt returns 0 for a missing key, so absent indices fall back to the first option;
            // btnType 1 selects the sent-request array in loadFilterItems.
            type = it.getString("type").orEmpty()
            selectedDataTypeIndex = it.getInt("selectedDataTypeIndex")
            selectedSortIndex = it.getInt("selectedSortIndex")
            filterButtonType = it.getInt("btnType")

            // Initialize indices after arguments are retrieved
            initialDataTypeIndex = selectedDataTypeIndex
            // Recording the baseline after reading the arguments makes Apply start disabled until
            // the user changes something.
            initialSortIndex = selectedSortIndex
        }

        // Initialize the shared ViewModel
        sharedViewModel = activity?.let {
            // Stays null when the fragment has no activity; applyFilter then still navigates up
            // but posts no result.
            ViewModelUtils.getViewModel(
                    it, DriveOperationViewModel::class.java
            )
        }

        // Set up the UI components
        requireView().findViewById<ImageView>(ViewIds.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.toolbar_title).text = getString(
                R.string.filter
        )

        // Load filter data and update UI
        loadFilterItems()
        // Set after loadFilterItems has filled moreItems, so the listener is bound to an already
        // populated list.
        viewBinding.selectedOption = itemClickListener
        updateApplyButton()

        // Set up listeners for UI elements
        requireView().findViewById<ImageView>(ViewIds.ivBack)?.setOnClickListener {
            onBackPress()
        }
        requireView().findViewById<LinearLayout>(ViewIds.llDataType)?.setOnClickListener {
            rotateDataTypeDropDown(this, it)
        }
        requireView().findViewById<Button>(ViewIds.btnReset)?.setOnClickListener {
            // Back to the default data type
            selectedDataTypeIndex = 0
            loadFilterItems()
            updateApplyButton()
        }
        requireView().findViewById<Button>(ViewIds.btnApply)?.setOnClickListener {
            applyFilterAction(this)
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun updateApplyButton() {
        val button = requireView().findViewById<Button>(ViewIds.btnApply)
        // Example: opened with data type 2 and sort 1, tapping row 0 gives 0 != 2, which enables
        // Apply; tapping row 2 again restores equality and disables it.
        if (initialDataTypeIndex == selectedDataTypeIndex && initialSortIndex == selectedSortIndex) {
            button.isClickable = false
            button.isEnabled = false
            button.setTextColor(
                    DriveHelper.getThemeColor(
                            requireContext(), R.attr.button_text_color_disable,
                            "default"
                    )
            )
        } else {
            button.isClickable = true
            button.isEnabled = true
            button.setTextColor(
                    DriveHelper.getThemeColor(
                            requireContext(), R.attr.button_text_color,
                            "default"
                    )
            )
        }
    }

    fun loadFilterItems() {
        items.clear()
        val arraysResources: Array<String>
        // Compares against a localized string resource, so the caller must pass the same resource
        // text in the "type" argument.
        if (type == getString(R.string.manage_request)) {
            arraysResources = if (filterButtonType == 1) {
                resources.getStringArray(R.array.manageRequestFilter_sent)
            } else {
                resources.getStringArray(R.array.manageRequestFilter_receive)
            }
        } else {
            arraysResources = resources.getStringArray(R.array.my_file_filter)
        }
        for (i in arraysResources.indices) {
            val item = MoreItem(
                    i, arraysResources[i], -1, -1, selectedDataTypeIndex == i
            )
            items.add(item)
        }
        viewBinding.moreItems = items
    }

    fun applyFilter() {
        // Computed before the network check; index 0 counts as the default data type and is later
        // posted as loadingFlag.
        isDefaultDataType = selectedDataTypeIndex == 0
        if (checkNetworkConnection(0)) {
            // Prepare the intent and update the shared ViewModel
            val intent = Intent().apply {
                putExtra("type", "filterSort")
                putExtra("selectedDataTypeIndex", selectedDataTypeIndex)
                putExtra("selectedSortIndex", selectedSortIndex)
            }

            // Disabling Apply blocks repeated taps during the 600 ms wait before the result is
            // sent.
            view?.findViewById<Button>(ViewIds.btnApply)?.isEnabled = false
            lifecycleScope.launch {
                delay(600L)
                // Navigation happens first; postValue then queues both values for delivery on the
                // main thread after this coroutine continues.
                onBackPress()

                // Notify the shared ViewModel about the result
                sharedViewModel?.let {
                    sharedViewModel?.intentResult?.postValue(intent)
                    sharedViewModel?.loadingFlag?.postValue(isDefaultDataType)
                }
            }
        } else {
            // The context is cast to BaseActivity here, so the dialog needs a host of that type.
            UiUtils.showConfirmDialog(
                    context as BaseActivity,
                    getString(R.string.notice),
                    getString(R.string.network_connect_error),
                    getString(R.string.Ok),
                    getString(R.string.cancel),
                    NetworkErrorActionListener(Runnable { applyFilterRetry(this) }, null)
            )
        }
    }

}
