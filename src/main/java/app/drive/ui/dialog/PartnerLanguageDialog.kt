/*
 * Shows a bottom sheet with three language rows and highlights the row whose index came in the
 * "itemPosition" argument. Tapping a row sends "label,code" with that row's index to an
 * ActionListener and dismisses. onAttach resolves the listener and onCreate reads the index.
 * onStart and the show listener both push the sheet to the expanded state. Every dismissal resets
 * SuperBaseActivity.isDebugMode to false.
 */
package app.drive.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.SuperBaseActivity

class PartnerLanguageDialog : BottomSheetDialogFragment() {

    /**
     * -1 matches no branch of the when in onViewCreated, so no row is highlighted when there are
     * no arguments.
     */
    private var itemPosition = -1
    private var bottomBehavior: BottomSheetBehavior<*>? = null
    var layoutView: View? = null
    /**
     * Nullable and called with ?., so a missing listener only skips the callback; the sheet still
     * closes.
     */
    private var listener: ActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the activity; whichever is used must implement
        // ActionListener or the cast throws.
        listener = if (parentFragment != null) {
            parentFragment as ActionListener
        } else {
            context as ActionListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
        arguments?.let {
            // getInt returns 0 for a missing key, so a bundle without "itemPosition" highlights
            // the first row (index 0).
            itemPosition =  requireArguments().getInt("itemPosition")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutView = inflater.inflate(R.layout.partner_lang_bottom_sheet, container, false);

        return layoutView
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, whether an outside tap, a row choice or closing the sheet,
        // so the flag is always cleared here.
        SuperBaseActivity.isDebugMode = false
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The sheet container exists only once the view is attached, which is why this lookup
        // happens in onStart.
        val bottomBehaviorView = layoutView?.parent as View
        bottomBehavior = BottomSheetBehavior.from(bottomBehaviorView)
        bottomBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is registered after the dialog exists; it raises the peek height once the
        // dialog is shown.
        dialog?.setOnShowListener { dialeInterface -> setPeekHeightOnShow(view, this, dialeInterface) }

        // The row labels are set in code, and the click handlers read this text back as the first
        // half of the action string.
        requireView().findViewById<TextView>(ViewIds.tvKo)?.text = "\ud55c\uad6d\uc5b4"
        requireView().findViewById<TextView>(ViewIds.tvEn)?.text = "English"
        requireView().findViewById<TextView>(ViewIds.tvCh)?.text = "\u4e2d\u6587"

        // Tapping the outer parent layout dismisses without sending an action.
        view.findViewById<LinearLayout>(ViewIds.llPartnerParent).setOnClickListener { dismissDialog(this, it) }
        view.findViewById<LinearLayout>(ViewIds.linKo).setOnClickListener { onKoreanClick(this, it) }
        view.findViewById<LinearLayout>(ViewIds.linEn).setOnClickListener { onEnglishClick(this, it) }
        view.findViewById<LinearLayout>(ViewIds.linCh).setOnClickListener { onChineseClick(this, it) }

        // highlight the row of the currently selected language
        when(itemPosition){
            // Indices 0, 1 and 2 match the values the click handlers assign, so reopening with a
            // reported index highlights the same row.
            0->{
                val layout = view.findViewById<LinearLayout>(ViewIds.linKo)
                highlightSelected(layout)
            }
            1-> {
                val layout = view.findViewById<LinearLayout>(ViewIds.linEn)
                highlightSelected(layout)
            }
            2-> {
                val layout = view.findViewById<LinearLayout>(ViewIds.linCh)
                highlightSelected(layout)
            }
        }
    }

    /**
     * BottomSheetBehavior.from requires llPartnerParent to carry a bottom sheet behavior in the
     * layout, otherwise it throws.
     */
    private fun setPeekHeightOnShow(view: View, dialog: PartnerLanguageDialog, dialeInterface: DialogInterface) {
        val bottomSheet= view.findViewById<LinearLayout>(R.id.llPartnerParent)
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Peek height becomes the screen height, for example 2400 px on a 2400 px display, so even
        // the collapsed state shows the whole sheet; a detached activity gives 0.
        behavior.peekHeight = dialog.activity?.resources?.displayMetrics?.heightPixels ?: 0
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
    private fun highlightSelected(layout: LinearLayout) {
        // The row background comes from a theme attribute resolved through DriveHelper.
        layout.setBackgroundColor(DriveHelper.getThemeColor(requireContext(),R.attr.bottom_sheet_background_click_color, "default"))
    }
    //--------- handle click listeners-------//
    private fun dismissDialog(dialog: PartnerLanguageDialog, view: View) {
        dialog.dismiss()
    }

    companion object

    private fun onKoreanClick(dialog: PartnerLanguageDialog, view: View) {
        // itemPosition is updated before the callback, so the listener receives the new index.
        dialog.itemPosition = 0
        val ko = requireView().findViewById<TextView>(ViewIds.tvKo).text
        // Sends the label plus a fixed suffix, so this row reports its label with ",001" and index
        // 0.
        dialog.listener?.performAction("$ko,001", dialog.itemPosition)
        dialog.dismiss()
    }
    private fun onEnglishClick(dialog: PartnerLanguageDialog, view: View) {
        dialog.itemPosition = 1
        val en = requireView().findViewById<TextView>(ViewIds.tvEn).text
        // For example, this row sends "English,002" with index 1.
        dialog.listener?.performAction("$en,002", dialog.itemPosition)
        dialog.dismiss()
    }
    private fun onChineseClick(dialog: PartnerLanguageDialog, view: View) {
        dialog.itemPosition = 2
        val ch = requireView().findViewById<TextView>(ViewIds.tvCh).text
        // Sends this row's label with ",003" and index 2, then closes the sheet.
        dialog.listener?.performAction("$ch,003", dialog.itemPosition)
        dialog.dismiss()
    }
}
