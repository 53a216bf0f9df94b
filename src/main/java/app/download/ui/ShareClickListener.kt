/*
 * Debounced share click handler for a detail-info fragment. Once the click-state check passes, it
 * sends the current item to openShareToPeopleActivity when the item's action policy grants
 * manageShare. Otherwise it sends the item to openShareWithActivity with the "detailInfo" source,
 * the authCode-based share flag and the fragment's expirationDate. Nothing opens when currentItem
 * is null.
 */
package app.download.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

class ShareClickListener(val fragment: DriveDetailInfoFragment) :
    DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // isShareAble is false for permissions starting with "U80OWN" or "U60EDIT" and true for
            // any other, as openShareWithActivity works it out when it is not given.
            val isShareAble: Boolean = if (fragment.authCode.orEmpty().startsWith("U80OWN")
                || fragment.authCode.orEmpty().startsWith("U60EDIT")
            )
                false
            else true

            // Stays false when currentItem or its actionPolicy is null, so those cases take the
            // openShareWithActivity path.
            var isAdmin = false
            fragment.currentItem?.let {
                it.actionPolicy?.let {
                    if (it.manageShare)
                        isAdmin = true
                }
            }
            if (isAdmin) {
                fragment.currentItem?.let {
                    fragment.openShareToPeopleActivity(
                        arrayListOf(
                            it
                        )
                    )
                }
            } else {
                fragment.currentItem?.let {
                    fragment.openShareWithActivity(
                        arrayListOf(it),
                        "detailInfo",
                        isShareAble,
                        fragment.expirationDate
                    )
                }
            }
        }
    }
}
