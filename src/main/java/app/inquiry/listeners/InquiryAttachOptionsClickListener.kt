/*
 * Builds the inquiry attachment menu: after the fragment's click-state check passes, it refills
 * the fragment's shared moreItems list with three entries (file upload, photo or video, camera)
 * and opens the options dialog with that list, then clears alreadyClicked after 500 ms.
 */
package app.inquiry.listeners

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.fragment.onetooneinquiry.OneToOneInquiryFragment

class InquiryAttachOptionsClickListener(
    val fragment: OneToOneInquiryFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {

            // moreItems belongs to the fragment and is reused across taps, so clearing it first
            // keeps repeated taps from stacking duplicate entries.
            fragment.moreItems.clear()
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
                MoreItem(
                    1018,
                    fragment.getString(R.string.take_photo),
                    R.drawable.ic_bottom_sheet_camera,
                    -1
                )
            )
            fragment.openMoreOptionsDialog(fragment.moreItems)

            // alreadyClicked is cleared only after 500 ms on the view's handler, so taps inside
            // that window still see the earlier flag value.
            v.postDelayed({ resetClickState(fragment) }, 500L)
        }
    }

    companion object {
        fun resetClickState(fragment: OneToOneInquiryFragment) {
            fragment.alreadyClicked = false
        }
    }
}
