/*
 * A themed Dialog whose nested Builder holds the title, message, button texts, click listeners and
 * the cancelable and dismiss-on-click flags. Its bindButton wires a single button: a button with
 * text shows it and forwards clicks as onClick(dialog, which), while a button with null text is
 * hidden.
 */
package app.drive.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button

class CustomDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {
    class Builder(val context: Context) {

        var title: CharSequence? = null
        var message: CharSequence? = null
        var positiveText: String? = null
        var negativeText: String? = null

        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeListener: DialogInterface.OnClickListener? = null

        var cancelable = true
        var dismissOnClick = true

        /**
         * Returns true only when both the button and its text are non-null. A null button returns
         * false and changes nothing. Dismissing after the listener runs depends on dismissOnClick
         * at click time, not at bind time.
         */
        fun bindButton(
            dialog: Dialog,
            button: Button?,
            text: String?,
            listener: DialogInterface.OnClickListener?,
            which: Int,
        ): Boolean {
            if (button != null)
                if (text != null) {
                    button.text = text
                    if (listener != null)
                        button.setOnClickListener {
                            listener.onClick(dialog, which)
                            if (dismissOnClick) dialog.dismiss()
                        }
                    return true
                } else button.visibility = View.GONE

            return false
        }
    }
}
