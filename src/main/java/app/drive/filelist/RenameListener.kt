/*
 * Sends a rename for the recent item at position, with the entered name, through the hosting
 * BaseActivity when checkNetworkConnection passes, and otherwise shows the network state. A
 * RenameResponseCallback for the same position applies the result.
 */
package app.drive.filelist

import e.g.a.a.g.callback.TextListener
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.fragment.home.HomeFragment

class RenameListener(val fragment: HomeFragment, val position: Int) : TextListener {
    override fun onText(driveUpdatedName: String) {
        if (fragment.checkNetworkConnection(0)) {
            fragment.showGenericProgress(false)
            (fragment.context as BaseActivity).renameFolderRequest(
                fragment.recentItems[position].drive!!.onpstId!!,
                driveUpdatedName,
                fragment.recentItems[position].drive!!.objtId!!,
                fragment.viewModel,
                RenameResponseCallback(fragment, position)
            )
        } else {
            fragment.showNetworkState(true)
        }
    }
}
