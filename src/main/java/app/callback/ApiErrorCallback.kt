package app.callback

/** The two answers to a failed request: try it again, or give up. */
interface ApiErrorCallback {
    fun retry()
    fun dismiss()
}
