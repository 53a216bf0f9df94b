/*
 * Handles a path action from the share-to-people fragment, only for action type 1001 and only when
 * checkClickState accepts the fragment's alreadyClicked flag. Each of three folder names stores
 * its title in BaseApplication.sessionKey and moves to a fixed page. Any other path is passed to
 * observePathInfo.
 */
package app.share.ui

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.privacy.ShareToPeopleFragment
import com.lansabex.brity.drive.app.BaseApplication

class PathActionListener(
    private val fragment: ShareToPeopleFragment,
    private val path: String,
    private val name: String
) : ActionHandler {

    override fun performAction(actionType: Int) {
        if (actionType == 1001) {
            if (fragment.checkClickState(fragment.alreadyClicked)) {
                // Matching uses the current locale's strings, so a path hits a branch only if it
                // equals that text exactly. For example, the Workgroups string sets sessionKey to
                // that text and calls movePage(4).
                when (path) {
                    fragment.getString(R.string.shared_files) -> {
                        val title = fragment.getString(R.string.shared_files)
                        BaseApplication.sessionKey = title
                        fragment.movePage(2)
                    }

                    fragment.getString(R.string.Workgroups) -> {
                        val title = fragment.getString(R.string.Workgroups)
                        BaseApplication.sessionKey = title
                        fragment.movePage(4)
                    }

                    fragment.getString(R.string.my_files) -> {
                        val title = fragment.getString(R.string.my_files)
                        BaseApplication.sessionKey = title
                        fragment.movePage(1)
                    }

                    else -> {
                        fragment.observePathInfo(null, name, fragment.itemViewModel, "share", true)
                    }
                }
            }
        }
    }
}
