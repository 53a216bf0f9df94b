/*
 * A bottom sheet for choosing a permission among viewer, duplicator, editor and share rows.
 * onAttach takes the listener from the parent fragment, or else from the host context. onCreate
 * reads selected_type and is_file from arguments. onViewCreated hides editor and share for files,
 * highlights the current type and routes every tappable view to onClick. That click forwards the
 * tapped view with the starting type and dismisses.
 */
package app.sheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.device.identity.DriveHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.listener.path.PathClickListener as PermissionDialogListener

class PermissionDialog : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Index of the highlighted row: 0 viewer, 1 duplicator, 2 editor, 3 share. Any other value
     * highlights none.
     */
    private var selectedType: Int = 0
    /**
     * When true, the editor and share rows are hidden.
     */
    private var isFile: Boolean = false
    private lateinit var viewerSelected: ImageView
    private lateinit var duplicatorSelected: ImageView
    private lateinit var editorSelected: ImageView
    private lateinit var shareSelected: ImageView
    private lateinit var bottomBehavior: BottomSheetBehavior<View>
    private var layoutView: View? = null

    fun highlightSelected(llPermission: LinearLayout, ivSelected: ImageView) {
        llPermission.setBackgroundColor(DriveHelper.getThemeColor(requireContext(), R.attr.bottom_sheet_background_click_color, "default"))
        ivSelected.visibility = View.VISIBLE
    }

    private var listener: PermissionDialogListener? = null

    companion object {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the activity. The unchecked cast throws
        // ClassCastException if the chosen host does not implement the listener.
        listener = if (parentFragment != null) {
            parentFragment as PermissionDialogListener
        } else {
            context as PermissionDialogListener
        }
    }
    override fun onClick(v: View) {
        // The int sent is always the type read from arguments, not the tapped row. The receiver
        // must tell choices apart by v's id. For example, tapping Editor while selectedType is 0
        // sends (llEditor view, 0).
        listener?.onItemClick(v, selectedType)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the type stays 0 and isFile stays false, so the viewer row is
        // highlighted and all four rows show.
        arguments?.let {
            selectedType = requireArguments().getInt("selected_type")
            isFile = requireArguments().getBoolean("is_file")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layoutView = inflater.inflate(R.layout.fragment_permission_dialog_item, container, false)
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
        // Expands the sheet fully once the layout sits inside its container. Doing this in onStart
        // ensures the parent view exists.
        bottomBehavior = BottomSheetBehavior.from(layoutView?.parent as View)
        bottomBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val llViewer = view.findViewById<LinearLayout>(R.id.llViewer)
        val llDuplicator = view.findViewById<LinearLayout>(R.id.llDuplicator)
        val llEditor = view.findViewById<LinearLayout>(R.id.llEditor)
        val llShare = view.findViewById<LinearLayout>(R.id.llShare)

        val imageView = view.findViewById<ImageView>(R.id.imageView8)
        val ivArrow = view.findViewById<ImageView>(R.id.ivArrow)

        viewerSelected = view.findViewById<ImageView>(R.id.ivViewerSelected)
        duplicatorSelected = view.findViewById<ImageView>(R.id.ivDuplicatorSelected)
        editorSelected = view.findViewById<ImageView>(R.id.ivEditorSelected)
        shareSelected = view.findViewById<ImageView>(R.id.ivShareSelected)

        //Viewer
        llViewer.setOnClickListener(this)

        //Duplicator
        llDuplicator.setOnClickListener(this)

        //Editor
        llEditor.setOnClickListener(this)

        //Share
        llShare.setOnClickListener(this)

        // The info text, image and arrow also go to onClick, so tapping them reports to the
        // listener and closes the sheet like a row does.
        view.findViewById<View>(R.id.tvPermissionInfo).setOnClickListener(this)

        imageView.setOnClickListener(this)

        ivArrow.setOnClickListener(this)

        if (isFile) {
            llEditor.visibility = View.GONE
            llShare.visibility = View.GONE
        } else {
            llEditor.visibility = View.VISIBLE
            llShare.visibility = View.VISIBLE
        }

        // For a file with selectedType 2 or 3, the highlighted row is one already set to GONE, so
        // no visible row appears selected.
        when (selectedType) {
            0 -> highlightSelected(llViewer, viewerSelected)
            1 -> highlightSelected(llDuplicator, duplicatorSelected)
            2 -> highlightSelected(llEditor, editorSelected)
            3-> highlightSelected(llShare, shareSelected)
        }
    }
}
