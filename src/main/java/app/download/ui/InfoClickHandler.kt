/*
 * On click, shows an info alert titled with the item's section code and the info title string. The
 * object name is the message, with an OK button whose action does nothing.
 */
package app.download.ui

import e.g.a.a.g.callback.OnClickCallback
import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.file.FileFolderInfo

class InfoClickHandler(val fileInfo: FileFolderInfo, val parentFragment: DriveDetailBaseFragment) : OnClickCallback {
    override fun onClick() {
        val title = fileInfo.objtSectCd + " " + parentFragment.getString(R.string.info_title)
        //Show info dialog with file or folder name
        parentFragment.showAlertDialog(
            title, fileInfo.objtNm, "", parentFragment.getString(R.string.Ok),
            InfoDialogNoAction(),
        )
    }

    /**
     * Passed as the dialog action; its performAction ignores the resource id.
     */
    class InfoDialogNoAction : ActionHandler {
        override fun performAction(resId: Int) {
            // Do nothing
        }
    }
}
