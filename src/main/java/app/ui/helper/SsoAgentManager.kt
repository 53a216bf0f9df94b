/*
 * Holds the binder interface of a remote SSO service and routes its events to a single
 * PasscodeListener. The connection object fills agent on connect, marks it connected, registers
 * the callback and reports the result. On disconnect it unregisters the callback and clears the
 * state. The token and serial lookups return an empty string when no agent is bound or the remote
 * call fails. Set listener before binding, or the registration result is missed.
 */
package app.ui.helper

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import e.g.a.a.g.passcode.PasscodeListener
import app.upload.progress.AppLogger
import sso.agent.LockCipher
import sso.agent.LockCipherCallback

/**
 *  Gets the access to SSO service and manages the SSO service functionality.
 *
 */
object SsoAgentManager {

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    var agent: LockCipher? = null
    var connected: Boolean = false
    var registered: Boolean = false
    var listener : PasscodeListener? = null

    /**
     * Does nothing while unbound. Any exception from the remote call is only printed.
     */
    fun requestToken() {
        if (agent != null) {
            try {
                AppLogger.debug("SSOAgentManager", "requestToken() " + null)

                agent!!.requestToken(null, "YOUR_APP_ID", "YOUR_APP_SECRET")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns null only if the service itself returns null.
     */
    fun getToken(): String? {
        agent?.let {
            try {
                return it.getToken()
            } catch (e: RemoteException) {
                e.printStackTrace()
                return ""
            }
        }
        return ""
    }

    fun getSerialId(): String {
        agent?.let {
            try {
                return it.requestSerialID()
            } catch (e: RemoteException) {
                e.printStackTrace()
                return ""
            }
        }
        return ""
    }

    /**
     * Set true on connect and false on disconnect.
     */
    fun isAgentConnected() : Boolean {
        AppLogger.debug("SSOAgentManager", "isAgentConnected - $connected")
        return connected
    }

    /** Service callback. */
    val callback = SsoCallback()
    /**
     * Binder stub that the service calls back into. Incoming calls run on a binder thread, not the
     * main thread.
     */
    class SsoCallback : LockCipherCallback.Stub() {

        // Notifications without data are ignored.
        override fun onNotify() {

        }

        override fun onPasscodeVisibilityChanged(appPackage: String, id: Boolean) {
            listener?.onPasscodeVisible(id)
        }

        override fun onCredentialsReceived(appPackage: String, id: String, pw: String) {
            listener?.onPasscodeChange(id, pw)
        }

        override fun onAppTokenReceived(appPackage: String, appToken: String) {
            listener?.onPasscodeInput(appToken)
        }

    }

    /** Service connection (callback) for loading SSO service */
    val connection = SsoServiceConnection()

    class SsoServiceConnection : ServiceConnection {
        // ServiceConnection callbacks arrive on the main thread.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            AppLogger.debug("SSOAgentManager", "onServiceConnected");
            agent = LockCipher.Stub.asInterface(service)
            connected = true

            // register the service callback
            try {
                // registered holds the service's answer. If registration throws, the listener is
                // not told, and registered keeps its earlier value.
                registered = agent!!.registerServiceCallback(callback, null);
                listener?.onPasscodeRequired(registered)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // If unregisterServiceCallback throws, agent and registered are still cleared and listener
        // is notified with false.
        override fun onServiceDisconnected(name: ComponentName) {
            AppLogger.debug("SSOAgentManager", "onServiceDisconnected");
            connected = false

            // Stays false when unregistering throws, so the listener then gets false.
            var success = false
            try {
                // unregister the service callback
                success = agent!!.unregisterServiceCallback(callback)
                AppLogger.debug("SSOAgentManager", "unregisterServiceCallback " + success);
            } catch (e: Exception) {
                e.printStackTrace()
            }
            agent = null
            registered = false

            listener?.onPasscodeEnabled(success)
        }

    }
}
