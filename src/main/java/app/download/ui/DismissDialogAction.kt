/*
 * Implements ActionHandler with an empty performAction, so any resource id is ignored.
 */
package app.download.ui

import e.g.a.a.g.callback.ActionHandler

class DismissDialogAction : ActionHandler {
    override fun performAction(resId: Int) {}
}
