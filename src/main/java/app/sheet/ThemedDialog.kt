/*
 * An AlertDialog that picks its progress layout on creation. It uses the bottom layout when the
 * wrapped base context is a LoginActivity, and the dialog layout otherwise. The cast throws if the
 * context is not a ContextThemeWrapper.
 */
package app.sheet

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity

class ThemedDialog(context: Context, theme: Int) : AlertDialog(context, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ((context as ContextThemeWrapper).baseContext is LoginActivity)
            setContentView(R.layout.view_custom_progress_bottom)
        else
            setContentView(R.layout.view_custom_progress_dialog)
    }
}
