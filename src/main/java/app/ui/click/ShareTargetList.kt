/*
 * Copies share targets passed as varargs into an ArrayList whose reference only this class can
 * reassign.
 */
package app.ui.click

import com.lansabex.brity.drive.data.common.ShareTarget
import java.util.ArrayList

class ShareTargetList(vararg targets: ShareTarget) {
    var targets: ArrayList<ShareTarget> = ArrayList<ShareTarget>()
        private set

    init {
        this.targets = arrayOf(*targets).toCollection(ArrayList())
    }
}
