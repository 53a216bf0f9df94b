package app.callback

import e.g.a.a.g.callback.ActionCallback

/**
 * The two answers to a failed request: try it again, or give up. The error handler speaks
 * ActionCallback: its confirm gives up and its cancel tries again.
 */
interface ApiErrorCallback : ActionCallback {
    fun retry()
    fun dismiss()

    override fun onConfirm() = dismiss()

    override fun onCancel() = retry()
}
