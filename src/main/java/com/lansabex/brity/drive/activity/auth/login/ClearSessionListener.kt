/*
 * On action 1001 only, it logs out TokenHolder and clears SessionStore; every other action code is
 * ignored.
 */
package com.lansabex.brity.drive.activity.auth.login

import app.auth.SessionStore
import app.auth.TokenHolder
import e.g.a.a.g.callback.ActionHandler

class ClearSessionListener : ActionHandler {
  override fun performAction(actionType: Int) {
    when (actionType) {
      1001 -> {
        // Token 삭제
          TokenHolder.logout()
          SessionStore.clearSession()
      }
    }
  }
}
