/*
 * Shows a bottom sheet of sort options for one listing type and reports the chosen index. onCreate
 * reads the current index and the listing type from the arguments. onViewCreated asks
 * DriveListHelper for that type's items and hands them to a SortAdapter that calls back into this
 * fragment. onSortSelected passes the index to the host ActionListener as "itemsSorting", stores
 * it under the listing type's preference key, and closes the sheet.
 */
package app.ui.sort

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansabex.brity.drive.R
import app.drive.list.SortAdapter
import e.g.a.a.g.callback.ActionListener
import com.lansabex.brity.drive.data.common.DriveSortItem
import app.device.identity.DriveListHelper
import app.security.storage.AppPreferences

class SortDialogFragment : BottomSheetDialogFragment(), SortAdapter.SortListener {
    private lateinit var sortAdapter: SortAdapter
    private var listener: ActionListener? = null
    private var layoutView: View? = null
    private var behavior: BottomSheetBehavior<*>? = null
    private var sortItems: MutableList<DriveSortItem> = arrayListOf()
    private lateinit var recyclerView: RecyclerView

    /**
     * Passed to the adapter as the current choice. It stays -1 only when there are no arguments; a
     * missing key in a present Bundle reads as 0.
     */
    var selectedIndex = -1
    /**
     * Chooses both the sort items and the preference key. Only "shared", "own" and "workgroup" get
     * persisted.
     */
    var listingType = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ActionListener. A parent fragment takes precedence over the
        // activity, and the cast throws ClassCastException if the chosen host does not implement
        // it.
        listener = if (parentFragment != null) {
            parentFragment as ActionListener
        } else {
            context as ActionListener
        }
    }

    /**
     * The host is notified before the index is saved. For any other listing type it is still
     * notified, but nothing is saved.
     */
    override fun onSortSelected(index: Int) {
        listener?.performAction("itemsSorting", index)
        when (listingType) {
            "shared" -> AppPreferences.saveInt(requireContext(), "shared", index)

            "own" -> AppPreferences.saveInt(requireContext(), "own", index)

            "workgroup" -> AppPreferences.saveInt(requireContext(), "workgroup", index)

            else -> {}
        }

        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, to take effect.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
        arguments?.let {
            selectedIndex = it.getInt("selected_sorting_index")
            // Needs a listing_type argument whenever arguments are present; the !! throws without
            // it.
            listingType = it.getString("listing_type")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        layoutView = inflater.inflate(R.layout.dialog_sorting_recycle, container, false)
        return layoutView
    }

    override fun onStart() {
        super.onStart()
        // Expands the sheet's parent container so the whole list shows at once.
        behavior = BottomSheetBehavior.from(layoutView?.parent as View)
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rvSortList)

        // Depends on listingType, which onCreate has already set because it runs before
        // onViewCreated.
        sortItems = DriveListHelper.getSortItems(requireContext(), listingType).toMutableList()
        sortAdapter = SortAdapter(
            this,
            sortItems,
            selectedIndex
        )
        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.adapter = sortAdapter
    }

    companion object
}
