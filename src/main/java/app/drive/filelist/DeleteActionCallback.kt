/*
 * Deletes the given list through the fragment only for action id 1001 and only when the list is
 * non-null. Any other id is ignored.
 */
package app.drive.filelist

import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.fragment.home.GenericFragment
import e.g.a.a.g.callback.ActionHandler
import java.util.ArrayList

class DeleteActionCallback(private val fragment: GenericFragment,
                           private val deleteList: ArrayList<DeleteDrive>?) : ActionHandler {
    override fun performAction(actionId: Int) {
        if (actionId == 1001) {
            deleteList?.let { fragment.deleteItems(it) }
         }
    }
}
