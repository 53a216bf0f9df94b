/*
 * Debounced click handler that starts a folder upload when BaseApplication.folderUploadAllowed is
 * set. Otherwise it shows a no-permission alert with a single OK button and no title.
 */
package app.drive.filelist

import android.view.View
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import app.ui.click.DebouncedClickListener

internal class PermissionClickListener(private val fragment: BaseFileListFragment2) : DebouncedClickListener() {
    public override fun onSingleClick(v: View) {
        if (BaseApplication.folderUploadAllowed) {
            fragment.uploadToFolder()
        } else {
            fragment.showAlertDialog(
                null,
                fragment.getString(R.string.do_not_have_permission),
                fragment.getString(R.string.Ok),
                null
            )
        }
    }
}
