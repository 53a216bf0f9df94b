/*
 * Hosts a dialog inside a fragment and picks its kind from the "style" argument: 20 builds a
 * custom layout with two bound buttons, 22 builds a ThemedDialog with no dim behind it, and any
 * other value builds a plain Dialog. show replaces any fragment already under the same tag before
 * adding this one. dismiss and onCancel act only while a fragment manager is attached. Callers set
 * cancelListener, cancelable and canceledOnTouchOutside before show, because onCreateDialog reads
 * them when it builds the dialog.
 */
package app.drive.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lansabex.brity.drive.R

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.sheet.ThemedDialog
import app.upload.progress.AppLogger

class CommonDialogFragment : DialogFragment() {
    private var style = 0
    var cancelListener: DialogInterface.OnCancelListener? = null
    var canceledOnTouchOutside = false

    @JvmField
    var cancelable = true

    /**
     * The null check skips a fragment that is not attached to a manager. dismissAllowingStateLoss
     * still works after the host has saved its state, and any other exception is printed and
     * swallowed.
     */
    override fun dismiss() {
        try {
            if (fragmentManager != null) {
                super.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        if (fragmentManager == null) return
        if (cancelListener != null) {
            cancelListener!!.onCancel(dialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when no arguments bundle was set, while a missing "style" key
        // reads as 0 and falls to the plain Dialog branch.
        val style = requireArguments().getInt("style")
        this.style = style
        val dialog: Dialog = when (style) {
            20 -> {
                val builder = CustomDialog.Builder(requireActivity())
                // With an empty message and a null title, both text views below end up hidden in
                // this branch.
                builder.message = ""
                builder.title = null as String?
                builder.cancelable = cancelable
                val dialog: CustomDialog =
                    CustomDialog(builder.context, R.style.DialogTheme)

                val layout: View =
                    View.inflate(builder.context, R.layout.view_custom_dialog, null)
                dialog.addContentView(layout, ViewGroup.LayoutParams(-1, -2))
                dialog.window!!.setLayout(-1, -1)
                val dialogTitle: TextView = layout.findViewById(R.id.dialogTitle)
                val dialogTextview: TextView = layout.findViewById(R.id.dialogTextview)
                if (TextUtils.isEmpty(builder.title)) {
                    dialogTitle.visibility = View.GONE
                } else {
                    dialogTitle.visibility = View.VISIBLE
                    dialogTitle.text = builder.title
                }
                if (TextUtils.isEmpty(builder.message)) {
                    dialogTextview.visibility = View.GONE
                } else {
                    dialogTextview.visibility = View.VISIBLE
                    dialogTextview.text = builder.message
                }
                // bindButton receives -1 and -2, the values of DialogInterface.BUTTON_POSITIVE and
                // BUTTON_NEGATIVE. When neither call returns true, the whole button row is hidden.
                val res: Boolean = builder.bindButton(
                    dialog,
                    layout.findViewById(R.id.dialogPositiveButton),
                    builder.positiveText,
                    builder.positiveListener,
                    -1
                )
                val res2: Boolean = builder.bindButton(
                    dialog, layout.findViewById(R.id.dialogNegativeButton),
                    builder.negativeText, builder.negativeListener, -2
                )
                if (!res && !res2) {
                    layout.findViewById<View>(R.id.dialogButtonLayout).visibility = View.GONE
                }
                dialog.setContentView(layout)
                dialog.setCancelable(builder.cancelable)
                dialog.setCanceledOnTouchOutside(false)
                dialog
            }
            22 -> {
                val dialog: Dialog = ThemedDialog(requireActivity(), R.style.DialogTheme)
                if (dialog.window != null) {
                    dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
                dialog
            }
            else -> {
                val dialog = Dialog(requireActivity())
                dialog
            }
        }
        // This runs after every branch, so for style 20 the field overrides the false set above;
        // for example, canceledOnTouchOutside = true lets a tap outside cancel the custom dialog.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The superclass saves its state while showsDialog is false, and showsDialog is set back
        // to true afterward so the live instance keeps showing its dialog.
        super.setShowsDialog(false)
        if (outState.isEmpty) {
            outState.putBoolean("KEY", true)
        }
        super.onSaveInstanceState(outState)
        super.setShowsDialog(true)
    }

    override fun show(manager: FragmentManager, name: String?) {
        if (name != null && manager.findFragmentByTag(name) != null) {
            val fragmentByTag: Fragment? = manager.findFragmentByTag(name)
            val removeTransaction: FragmentTransaction =
                manager.beginTransaction()
            removeTransaction.remove(fragmentByTag!!)
            removeTransaction.commit()
        }
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            // Removing this fragment in the same transaction before adding it re-adds an instance
            // that is already attached. commitAllowingStateLoss permits a show after state is
            // saved, and failures are logged, not rethrown.
            ft.remove(this)
            ft.add(this, name)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            AppLogger.error(Companion.TAG, "show error. message = " + e.message)
        }
    }

    companion object {
        private const val TAG = "CommonDialog"

    }
}
