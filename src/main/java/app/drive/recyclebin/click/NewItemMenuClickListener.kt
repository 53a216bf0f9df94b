/*
 * Opens the new-item menu. It records a target folder path, replaces moreItems with four entries
 * with ids 1015 to 1018, each given a title string, an icon and -1, and passes the list to
 * openMoreOptionsDialog.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.base.MoreItem

internal class NewItemMenuClickListener(
    private val fragment: RecycleBinDetailBase
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        // An empty fileList gives a fixed default path; otherwise the first file's onpstFolderId
        // is used, and both !! throw if its drive or folder id is null.
        fragment.selectedFolderPath = if (fragment.fileList.size <= 0) {
            "111100000000000000"
        } else {
            fragment.fileList[0].drive!!.onpstFolderId!!
        }
        // Clearing first keeps repeated clicks from stacking duplicate entries.
        fragment.moreItems.clear()
        fragment.moreItems.add(
            MoreItem(
                1015,
                fragment.getString(R.string.new_folder),
                R.drawable.ic_bottom_sheet_create_folder,
                -1
            )
        )
        fragment.moreItems.add(
            MoreItem(
                1016,
                fragment.getString(R.string.file_upload),
                R.drawable.ic_bottom_sheet_upload_files,
                -1
            )
        )
        fragment.moreItems.add(
            MoreItem(
                1017,
                fragment.getString(R.string.upload_photo_video),
                R.drawable.ic_bottom_sheet_jpg_videos,
                -1
            )
        )
        fragment.moreItems.add(
            MoreItem(1018, fragment.getString(R.string.take_photo), R.drawable.ic_bottom_sheet_camera, -1)
        )
        fragment.openMoreOptionsDialog(fragment.moreItems)
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
