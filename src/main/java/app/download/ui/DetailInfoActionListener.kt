/*
 * Action callback that reacts only to code 1001, and calls the fragment's moveToLocation once its
 * click-state check passes.
 */
package app.download.ui

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

class DetailInfoActionListener(val fragment: DriveDetailInfoFragment) :
    ActionHandler {
    override fun performAction(action: Int) {
        if (action == 1001) {
            if (fragment.checkClickState(fragment.alreadyClicked)) {
                fragment.moveToLocation()
            }
        }
    }
}
