/*
 * Two no-argument callbacks, onAction and onClose, defined by the implementer.
 */
package e.g.a.a.g.callback

interface ActionCloseListener {
    fun onAction()

    fun onClose()
}
