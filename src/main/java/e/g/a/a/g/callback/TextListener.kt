/*
 * Single-method interface that receives one string and that a Kotlin lambda can implement.
 */
package e.g.a.a.g.callback

fun interface TextListener {
    fun onText(text: String)
}
