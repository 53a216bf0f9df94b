/*
 * Two no-argument callbacks, onConfirm and onCancel, defined by the implementer.
 */
package e.g.a.a.g.callback

interface ActionCallback {
    fun onConfirm()

    fun onCancel()
}
