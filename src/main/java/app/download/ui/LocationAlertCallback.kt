/*
 * Alert-dialog action handler that opens the fragment's move-location dialog on code 1001 and
 * ignores every other code.
 */
package app.download.ui

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

class LocationAlertCallback(private val fragment: DriveDetailInfoFragment) :
    ActionHandler {
    override fun performAction(action: Int) {
        if (action == 1001) {
            fragment.showMoveLocationDialog()
        }
    }

}
