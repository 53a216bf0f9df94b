package e.g.a.a.g.progress

/** Receives progress in percent. */
fun interface ProgressListener {
    fun onProgress(percent: Int)
}
