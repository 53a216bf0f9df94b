/*
 * Declares a callback that reports when a registration step completes.
 */
package app.push.callback

interface RegistrationCallback {
    fun onComplete()
}
