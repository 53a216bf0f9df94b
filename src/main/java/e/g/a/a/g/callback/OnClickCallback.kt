/*
 * Single-method interface with a no-argument onClick that a Kotlin lambda can implement.
 */
package e.g.a.a.g.callback

fun interface OnClickCallback {
    fun onClick()
}
