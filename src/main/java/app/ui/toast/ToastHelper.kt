/*
 * Shows one custom-styled toast at a time, from either a string resource or text. The resource
 * overload looks up the string and passes it to the text overload. That overload inflates the
 * toast layout, sets background and text colors from theme attributes through DriveHelper, and
 * sizes the text. It then cancels any toast held in currentToast before it builds and shows a new
 * one. Because currentToast is kept across calls, a new message replaces one that is still on
 * screen.
 */
package app.ui.toast

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.device.identity.DriveHelper
import com.lansabex.brity.drive.R

object ToastHelper {
    var currentToast: Toast? = null

    fun showToast(context: Context?, stringId: Int) {
        if (context != null && context.resources != null) {
            val message = context.resources.getString(stringId)
            showToast(context, message)
        }
    }

    fun showToast(context: Context?, message: String) {
        // Returns early when the context has no resources or is a finishing Activity, so a closing
        // screen gets no toast.
        if (context == null || context.resources == null || context is Activity && context.isFinishing) {
            return
        }
        val view: View = LayoutInflater.from(context.applicationContext).inflate(R.layout.view_custom_toast, null)
        //Background
        val linToastBackground =
            view.findViewById<LinearLayout>(R.id.linToastBackground)
        val background_color =
            DriveHelper.getThemeColor(context, R.attr.toast_background_color, "default")
        linToastBackground.setBackgroundColor(background_color)

        //Text
        val toastTextView =
            view.findViewById<TextView>(R.id.toastTextView)
        val text_color =
            DriveHelper.getThemeColor(context, R.attr.toast_text_color, "toast")
        toastTextView.setTextColor(text_color)
        toastTextView.text = message
        toastTextView.minimumHeight = context.resources
            .getDimensionPixelSize(R.dimen.snackbar_height)
        // The minimum and maximum width use the same dimension, which fixes the width, and long
        // messages wrap to at most five lines.
        toastTextView.minimumWidth = context.resources
            .getDimensionPixelSize(R.dimen.snackbar_width)
        toastTextView.maxWidth = context.resources
            .getDimensionPixelSize(R.dimen.snackbar_width)
        toastTextView.maxLines = 5
        if (currentToast != null) currentToast!!.cancel()
        currentToast = Toast(context.applicationContext)
        currentToast!!.setGravity(
                Gravity.BOTTOM,
                0,
                context.resources.getDimensionPixelSize(R.dimen.snackbar_margin)
        )
        currentToast!!.duration = Toast.LENGTH_SHORT
        currentToast!!.view = view
        currentToast!!.show()
    }
}
