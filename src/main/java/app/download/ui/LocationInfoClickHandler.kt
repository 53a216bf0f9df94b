package app.download.ui

import e.g.a.a.g.callback.OnClickCallback
import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.file.FileFolderInfo

/**
 * The message is folderName as it is when tapped, not when this handler is built.
 */
class LocationInfoClickHandler(val fileInfo: FileFolderInfo,
                               val parentFragment: DriveDetailBaseFragment) : OnClickCallback {
    override fun onClick() {
        val title = fileInfo.objtSectCd + " " + parentFragment.getString(R.string.location_info)
        //Show location info dialog
        parentFragment.showAlertDialog(
            title, parentFragment.folderName, "",
            callback = LocationDialogNoAction(),
        )
    }

    /**
     * Closing the location dialog triggers no further work.
     */
    class LocationDialogNoAction : ActionHandler {
        override fun performAction(resId: Int) {
            // Do nothing
        }
    }
}
