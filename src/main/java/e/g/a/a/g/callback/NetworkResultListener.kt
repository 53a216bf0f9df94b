/*
 * Single-method interface that receives a NetworkModel wrapping a result of type T.
 */
package e.g.a.a.g.callback

import com.lansabex.brity.drive.network.model.NetworkModel

fun interface NetworkResultListener<T> {
    fun onNetworkResult(response: NetworkModel<T>)
}
