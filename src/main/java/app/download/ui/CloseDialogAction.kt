/*
 * An ActionHandler whose performAction ignores the resource id and does nothing.
 */
package app.download.ui

import e.g.a.a.g.callback.ActionHandler

class CloseDialogAction : ActionHandler {
    override fun performAction(resId: Int) {
    }
}
