/*
 * Single-method interface that receives one Int through onIntSelected and that lambdas can
 * implement.
 */
package e.g.a.a.g.manage

fun interface IntValueListener {
    fun onIntSelected(value: Int)
}
