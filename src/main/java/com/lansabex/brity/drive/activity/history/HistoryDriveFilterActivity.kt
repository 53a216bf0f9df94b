/*
 * Shows a single-choice list of history actions for a file or folder and passes the chosen action
 * constant, with folder and member ids, to a FourFieldListener. onAttach reads the ids, the folder
 * flag and the current selection from the arguments. onViewCreated builds the list from a string
 * array, marks the selected entry and wires the buttons. Taps arrive through itemSelectListener,
 * which updates selectedActionId, rebuilds the list and re-evaluates Apply. The companion
 * functions reset the choice and turn a chosen label into a listener call, acting on the fragment
 * passed in.
 */
package com.lansabex.brity.drive.activity.history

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
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.DriveItemActionsFragment
import app.history.click.HistoryDriveFilterBackClickListener
import app.history.click.HistoryDriveFilterClickListener
import app.history.click.HistoryDriveFilterResetClickListener
import app.crash.Constants
import app.drive.databinding.FilterOptionsBaseBinding
import e.g.a.a.g.callback.FourFieldListener
import e.g.a.a.g.manage.IntValueListener
import app.device.identity.DriveHelper
import app.media.files.ImageTargetHolder
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.MoreItem

class HistoryDriveFilterActivity : DriveItemActionsFragment() {
    /**
     * Index of the chosen entry within the current string array; 0 is the first entry.
     */
    var selectedActionId = 0
    private var defaultActionId = 0
    lateinit var folderIdHistoryDrive: String
    lateinit var memberIdHistoryDrive: String
    lateinit var selectValueHistoryDrive: String
    lateinit var listenerHistoryDrive: FourFieldListener
    var isFolderHistoryDrive: Boolean = false
    lateinit var bindingHistoryDrive: FilterOptionsBaseBinding
    private var filterItems = ArrayList<MoreItem>()
    private var selectedValue = ""
    /**
     * Both start at 0 because they copy the fields above at construction. initialSelectedId is
     * moved to the preselected index in onViewCreated, and updateApplyButton compares these
     * starting values with the current ones.
     */
    var initialActionId = defaultActionId
    var initialSelectedId = selectedActionId

    override fun onAttach(context: Context) {
        // The host must be a DashboardActivity, since the cast after this call throws otherwise;
        // its bottom bar is hidden while this screen is attached.
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
        // A missing key yields an empty string or false. Without an arguments bundle, though, the
        // lateinit strings stay unset and onViewCreated fails on its first read of them.
        arguments?.let { arg ->
            folderIdHistoryDrive = if (arg.containsKey(Intent.EXTRA_TEXT)) arg.getString(Intent.EXTRA_TEXT)!! else ""
            memberIdHistoryDrive = if (arg.containsKey("{id}")) arg.getString("{id}")!! else ""
            isFolderHistoryDrive = if (arg.containsKey("folder")) arg.getBoolean("folder", false) else false
            selectValueHistoryDrive = if (arg.containsKey("data")) arg.getString("data")!! else ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this@HistoryDriveFilterActivity
        // The binding outlives view destruction, so a recreated view reuses the first inflated
        // layout and its state instead of inflating again; it is inflated without a parent.
        if (!::bindingHistoryDrive.isInitialized) {
            bindingHistoryDrive = DataBindingUtil.inflate(inflater, R.layout.history_drive_filter_sorting_fragment, null, false)
        }
        return bindingHistoryDrive.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.view_all_activity_title)
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        // Takes the listener from a static holder; it must be set before this view is created, or
        // the !! throws.
        listenerHistoryDrive = ImageTargetHolder.target!!
        requireView().findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(HistoryDriveFilterBackClickListener(this))
        requireView().findViewById<LinearLayout?>(R.id.llDataType)?.setOnClickListener {
            // Toggles the data type list; the arrow sits at 180 degrees while the list is hidden
            // and at 0 while it is shown.
            if (requireView().findViewById<RecyclerView>(R.id.rvDataType).visibility == View.VISIBLE) {
                requireView().findViewById<RecyclerView>(R.id.rvDataType).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivDataType).rotation = 180F
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvDataType).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivDataType).rotation = 0F
            }
        }
        requireView().findViewById<Button?>(R.id.btnReset)?.setOnClickListener(HistoryDriveFilterResetClickListener(this))
        requireView().findViewById<Button?>(R.id.btnApply)?.setOnClickListener(HistoryDriveFilterClickListener(this))
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.filter)
        // Show current filter value if set
        if (selectValueHistoryDrive.isNotEmpty()) {
            // An entry whose text equals the passed value is selected, and its index becomes both
            // the initial and the current choice. For example, if the value matches the third
            // entry, both ids become 2 and Apply stays disabled. With no match, both keep their
            // earlier values.
            filterItems.clear()
            val resId = if (isFolderHistoryDrive) R.array.folder_history_item else R.array.file_history_item
            val arr = resources.getStringArray(resId)
            for (i in arr.indices) {
                val isSelected = selectValueHistoryDrive == arr[i]
                if (isSelected) {
                    initialSelectedId = i
                    selectedActionId = i
                }
                filterItems.add(
                    MoreItem(i, arr[i], -1, -1, isSelected)
                )
            }
            bindingHistoryDrive.moreItems = filterItems
            updateApplyButton()
        } else {
            loadFilterItems()
        }
        bindingHistoryDrive.selectedOption = itemSelectListener
        updateApplyButton()

    }
    /**
     * Listen to selector events from binding.selectedOption
     */
    private val itemSelectListener = object : IntValueListener {
        override fun onIntSelected(value: Int) {
            // value is a position in filterItems. That item's actionId becomes the choice, and the
            // whole list is rebuilt so only that entry is marked.
            selectedActionId = filterItems[value].actionId
            loadFilterItems()
            updateApplyButton()
        }
    }

    private fun updateApplyButton() {
        // Does nothing when detached. Apply is disabled only while the choice equals its starting
        // index and defaultActionId still equals its starting value. After resetFilterState sets
        // defaultActionId to 1 or 2, the second test fails and Apply is enabled.
        context?.let { ctx ->
            if (initialSelectedId == selectedActionId && initialActionId == defaultActionId) {
                requireView().findViewById<Button>(R.id.btnApply).isClickable = false
                requireView().findViewById<Button>(R.id.btnApply).isEnabled = false
                requireView().findViewById<Button>(R.id.btnApply).setTextColor(
                    DriveHelper.getThemeColor(
                        ctx,
                        R.attr.button_text_color_disable,
                        "default"
                    )
                )
            } else {
                requireView().findViewById<Button>(R.id.btnApply).isClickable = true
                requireView().findViewById<Button>(R.id.btnApply).isEnabled = true
                requireView().findViewById<Button>(R.id.btnApply).setTextColor(
                    DriveHelper.getThemeColor(
                        ctx,
                        R.attr.button_text_color,
                        "default"
                    ))
            }
        }
    }
    /**
     * Rebuilds every entry from the folder or file array, marks only the index equal to
     * selectedActionId, and rebinds the list.
     */
    private fun loadFilterItems() {
        filterItems.clear()
        val resId = if (isFolderHistoryDrive) R.array.folder_history_item else R.array.file_history_item
        val arr = resources.getStringArray(resId)
        for (i in arr.indices) {
            val isSelected = selectedActionId == i
            filterItems.add(
                MoreItem(i, arr[i], -1, -1, isSelected)
            )
        }
        bindingHistoryDrive.moreItems = filterItems
    }

    companion object {
        fun resetFilterState(fragment: HistoryDriveFilterActivity) {
            // Sets a static date-filter flag on RecentActivity and returns the choice to the first
            // entry.
            RecentActivity.isDateFilterSet = true
            fragment.selectedActionId = 0
            // selectedValue is compared with two localized labels: manage_request gives 1, and
            // to_be_expired_files or anything else gives 2.
            fragment.defaultActionId = when (fragment.selectedValue) {
                fragment.getString(R.string.manage_request) -> 1
                fragment.getString(R.string.to_be_expired_files) -> 2
                else -> 2
            }
            fragment.loadFilterItems()
            fragment.updateApplyButton()
        }

        fun dispatchFilterAction(fragment: HistoryDriveFilterActivity, action: String) {
            // action is compared with localized labels, so matching depends on the current
            // locale's strings, and a label that matches none of the six cases sends nothing. Each
            // call passes the action constant, folder id, member id and the label itself.
            when (action) {
                fragment.getString(R.string.All)->{
                    fragment.listenerHistoryDrive.onFieldsEntered(Constants.actionAll,fragment.folderIdHistoryDrive,fragment.memberIdHistoryDrive,fragment.getString(R.string.All))
                }
                fragment.getString(R.string.move) -> {
                    fragment.listenerHistoryDrive.onFieldsEntered(Constants.actionMove,fragment.folderIdHistoryDrive,fragment.memberIdHistoryDrive,fragment.getString(R.string.move))
                }
                fragment.getString(R.string.add_sahre_recipient) -> {
                    fragment.listenerHistoryDrive.onFieldsEntered(Constants.actionShareAdd,fragment.folderIdHistoryDrive,fragment.memberIdHistoryDrive,fragment.getString(R.string.add_sahre_recipient))
                }
                fragment.getString(R.string.delete_share_recipient) -> {
                    fragment.listenerHistoryDrive.onFieldsEntered(Constants.actionShareDel,fragment.folderIdHistoryDrive,fragment.memberIdHistoryDrive,fragment.getString(R.string.delete_share_recipient))
                }
                fragment.getString(R.string.change_share_recepient_access) -> {
                    fragment.listenerHistoryDrive.onFieldsEntered(Constants.actionShareMod,fragment.folderIdHistoryDrive,fragment.memberIdHistoryDrive,fragment.getString(R.string.change_share_recepient_access))
                }
                fragment.getString(R.string.view_web_viewer) -> {
                    fragment.listenerHistoryDrive.onFieldsEntered(Constants.actionOpenViewer,fragment.folderIdHistoryDrive,fragment.memberIdHistoryDrive,fragment.getString(R.string.view_web_viewer))
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
