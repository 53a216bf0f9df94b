/*
 * Singleton thread whose run body is empty, so once started it ends at once.
 */
package app.ui.helper

object IdleThread : Thread() {

    override fun run() {
    }

}
