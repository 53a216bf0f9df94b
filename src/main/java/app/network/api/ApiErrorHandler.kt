/*
 * Turns a server result code into a session action: an expired token logs out and opens the intro
 * screen, an invalid token or missing authority logs out and opens login, and any other code just
 * reaches the callback, which neither auth case calls. Screens open only when the current activity
 * is a BaseActivity.
 */
package app.network.api

import app.auth.SessionStore
import app.auth.TokenHolder
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.network.model.NetworkResult
import e.g.a.a.g.callback.ActionCallback

object ApiErrorHandler {
	val instance: ApiErrorHandler get() = this


	fun handleApiError(error: String, callback: ActionCallback?) {
		AppLogger.error("APIErrorHandler","NetworkResult Code : " + NetworkResult.fromResultCode(error))
		when (NetworkResult.fromResultCode(error)) {
			NetworkResult.AUTH_TOKEN_EXPIRED -> {
				TokenHolder.logout()
				val activity = BaseApplication.getCurrentActivity()
				if(activity is BaseActivity){
					AppPreferences.saveToken(activity, null)
					activity.goToIntroOnSessionExpired()
					}
			}

			// Here SessionStore.clearSession is called rather than AppPreferences.saveToken.
			NetworkResult.AUTH_INVALID_TOKEN,NetworkResult.AUTH_NO_AUTHORITY -> {
				TokenHolder.logout()
				SessionStore.clearSession()
				val activity = BaseApplication.getCurrentActivity()
				if(activity is BaseActivity){
					activity.navigateToLogin()
					}
				}

			else -> {
			// any other result is handed over to the callback
				callback?.onConfirm()
			}
		}



	}


}
