/*
 * For action id 1001, passes null to launchUploadCoroutine and sets the fragment's enabled flag to
 * false; other ids are ignored.
 */
package app.drive.folderdetail

import e.g.a.a.g.callback.ActionHandler

class UploadCancelAction(fragment: UploadFragment) : ActionHandler {

    private val currentFragment = fragment

    override fun performAction(actionId: Int) {
        if (actionId == 1001){
            currentFragment.launchUploadCoroutine(null)
            currentFragment.enabled = false
        }
    }
}
