/*
 * Single-method interface with a no-argument onPlay that a lambda can implement.
 */
package e.g.a.a.g.player

fun interface PlayerControlListener {
    fun onPlay()
}
