package app.drive.filelist

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.fragment.home.HomeFragment

/**
 * Acts on the row at position when the host reports an action id.
 */
class DriveActionListener(
    val fragment: HomeFragment,
    val position: Int
) : ActionHandler {
    override fun performAction(actionId: Int) {
        when (actionId) {
            1001 -> {
                // Only id 1001 is handled. It deletes by objtId from favoriteItems
                // and does nothing if drive or objtId is null.
                fragment.favoriteItems[position].drive?.objtId?.let {
                    fragment.deleteDriveItem(
                        it
                    )
                }
            }
        }
    }
}
