package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment

class FolderDetailAccessClick(fragment: FolderDetailFragment) : DebouncedClickListener() {

    private val currentFragment = fragment

    override fun onSingleClick(v: View) {
        // When folderCreateAllowed is false, folder creation is refused and a restriction message is
        // shown with no title.
        if (BaseApplication.folderCreateAllowed) {
            currentFragment.createFolder()
        } else {
            currentFragment.showAlertDialog(
                title = null,
                message = currentFragment.getString(R.string.menu_restriction_msg)
            )
        }
    }
}
