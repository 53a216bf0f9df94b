package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment

class FolderDetailPermissionClick(fragment: FolderDetailFragment) : DebouncedClickListener() {

    private val currentFragment = fragment

    override fun onSingleClick(v: View) {
        // Upload starts only while folderUploadAllowed is true; otherwise a permission alert with an OK
        // button and no title is shown.
        if (BaseApplication.folderUploadAllowed) {
            currentFragment.uploadToFolder()
        } else {
            currentFragment.showAlertDialog(
                null,
                currentFragment.getString(R.string.do_not_have_permission),
                currentFragment.getString(R.string.Ok),
                null
            )
        }
    }
}
