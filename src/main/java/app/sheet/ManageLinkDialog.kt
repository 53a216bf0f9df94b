/*
 * A bottom sheet that offers three link-access rows: user access, everyone, and everyone with
 * download, mapped to positions 0, 1 and 2. newInstance stores the callback in a shared companion
 * field and puts the starting position and userDataPosition into arguments. onCreate reads the
 * arguments back, onViewCreated wires the rows and highlights the starting one, and onStart
 * expands the sheet. A tap reports the chosen position with userDataPosition, then dismisses.
 */
package app.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.device.identity.DriveHelper
import app.res.view.ids.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansabex.brity.drive.R

class ManageLinkDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private var selectedPosition: Int = 0
    private var initialPosition: Int = 0
    private var userDataPosition: Int = 0
    private lateinit var bottomBehavior: BottomSheetBehavior<View>
    private var layoutView: View? = null

    companion object {
        /**
         * This sits in the companion rather than in the arguments, so every instance shares it.
         * Each newInstance call overwrites it, and onDetach of any instance sets it back to null.
         */
        @JvmField
        var listener: ManageLinkCallback? = null

        fun newInstance(selectedPosition: Int, userDataPosition: Int, mListener: ManageLinkCallback): ManageLinkDialog {
            listener = mListener
            return ManageLinkDialog().apply {
                val bundle = Bundle()
                bundle.putInt("selected_permission_position", selectedPosition)
                bundle.putInt("user_data_position", userDataPosition)
                arguments = bundle
            }
        }
    }

    interface ManageLinkCallback{
        fun onSelected(view: View?, selectedPosition: Int, userDataPosition: Int)
    }
    /**
     * Sets the row background from the theme attribute and shows its check icon. Nothing clears an
     * earlier highlight, so it is only meant for the single starting row.
     */
    fun highlightSelected(llPermission: LinearLayout, ivSelected: ImageView) {
        llPermission.setBackgroundColor(DriveHelper.getThemeColor(requireContext(), R.attr.bottom_sheet_background_click_color, "default"))
        ivSelected.visibility = View.VISIBLE
    }
    override fun onClick(selectedView: View) {
        if (listener != null){
            // Each branch compares the tapped view's id against an id looked up from the inflated
            // layout. A view matching none of them keeps position 0. For example, tapping the
            // everyone-download row gives 2.
            var position = 0
            when(selectedView.id){
                requireView().findViewById<LinearLayout>(ViewIds.llUserAccess).id -> position = 0
                requireView().findViewById<LinearLayout>(ViewIds.llEveryone).id -> position = 1
                requireView().findViewById<LinearLayout>(ViewIds.llEveryoneDownload).id -> position = 2
            }
            selectedPosition = position
            // userDataPosition comes back unchanged from the arguments so the caller can tell
            // which item the choice applies to.
            listener!!.onSelected(selectedView, selectedPosition, userDataPosition)
        }
        // The sheet dismisses even when no callback is set, for example after an earlier
        // instance's onDetach cleared it.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both positions stay 0, so the user-access row is highlighted.
        arguments?.let {
            initialPosition = requireArguments().getInt("selected_permission_position")
            userDataPosition = requireArguments().getInt("user_data_position")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layoutView = inflater.inflate(R.layout.fragment_managelink_item_dialog, container, false)
        return layoutView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // The inflated layout's parent is the sheet container that carries the behavior. By
        // onStart the view has been added to the dialog, so that parent exists.
        bottomBehavior = BottomSheetBehavior.from(layoutView?.parent as View)
        bottomBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(ViewIds.llUserAccess).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llEveryone).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llEveryoneDownload).setOnClickListener(this)

        // A starting position outside 0..2 highlights no row.
        when(initialPosition)
        {
            0-> highlightSelected(requireView().findViewById(ViewIds.llUserAccess), requireView().findViewById(ViewIds.ivUserAccessSelected))
            1-> highlightSelected(requireView().findViewById(ViewIds.llEveryone), requireView().findViewById(ViewIds.ivEveryoneSelected))
            2-> highlightSelected(requireView().findViewById(ViewIds.llEveryoneDownload), requireView().findViewById(ViewIds.ivEveryoneDownloadSelected))
        }
    }
}
