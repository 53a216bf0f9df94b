/*
 * Mutable holder for one network call's result code and typed payload.
 */
package com.lansabex.brity.drive.network.model

class NetworkModel<T>() {

    constructor(networkResult: NetworkResult) : this() {
        this.resultCode = networkResult.codeValue
    }

    var message: String? = null

    var method = 0

    var url: String? = null

    /**
     * Starts as NETWORK_ERROR's code, so a model whose code is never set reads as a network error.
     */
    var resultCode = "00000"

    var total: Int? = null

    var data: T? = null

}
