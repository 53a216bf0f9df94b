/*
 * Single-method interface that receives one Int through onIntValue and that lambdas can implement.
 */
package e.g.a.a.g.manage

fun interface IntListener {
    fun onIntValue(value: Int)
}
