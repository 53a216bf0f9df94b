/*
 * Adapts ActionHandler to two optional Runnables: 1001 runs onConfirm, 1002 runs onCancel, other
 * codes do nothing.
 */
package com.lansabex.brity.drive.activity.auth.login

import e.g.a.a.g.callback.ActionHandler

class CallbackListener(
  private val onConfirm: Runnable?,
  private val onCancel: Runnable?
) : ActionHandler {
  override fun performAction(actionType: Int) {
    when (actionType) {
      1002 -> { onCancel?.run() }
      1001 -> { onConfirm?.run() }
    }
  }
}
