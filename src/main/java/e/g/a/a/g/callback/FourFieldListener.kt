/*
 * Callback that receives four strings in one onFieldsEntered call.
 */
package e.g.a.a.g.callback

interface FourFieldListener {
    fun onFieldsEntered(first: String, second: String, third: String, fourth: String)
}
