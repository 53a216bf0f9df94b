package e.g.a.a.g.callback

/** Result of an API call: the answer body, or the failure. */
interface ResultCallback {
    fun onResponse(data: Any?)

    fun onFailure(t: Throwable)
}
