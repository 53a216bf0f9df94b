package app.ui

import android.os.Handler
import android.os.Looper
import app.upload.progress.AppLogger
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

/**
 * custom handler
 */
class AdvancedHandler : Handler(Looper.getMainLooper()) {

    /**
     * A Vector, so adds from several threads are synchronized.
     */
    val pendingRunnables: Vector<Runnable>

    /**
     * while true, posted runnables are queued in [pendingRunnables] instead of being run.
     */
    val paused: AtomicBoolean
    init {
        pendingRunnables = Vector()
        // Starts paused, so every runnable posted before unpausing is queued rather than run.
        paused = AtomicBoolean(true)
    }

    /**
     * posting runnable. if this handler is pause status, this runnable will be
     * saved in pendingRunnable container. otherwise this runnable will be
     * executed.
     *
     * @param runnable Runnable
     */
    fun postAdvanced(runnable: Runnable): Boolean {
        // Returns false when queued and true when handed to the main looper.
        if (synchronized(pendingRunnables) { paused.get() && pendingRunnables.add(runnable) }) {
            AppLogger.info(TAG, "::AdvancedHandler::postAdvanceDelayed: added : $runnable")
            return false
        } else {
            post(runnable)
            AppLogger.info(TAG, "::AdvancedHandler::postAdvanceDelayed: executed with no delay : $runnable")
            return true
        }
    }

    /** Queues the runnables posted from now on. */
    fun pause() {
        paused.set(true)
    }

    /** Runs the queued runnables in order and posts later ones directly. */
    fun resume() {
        synchronized(pendingRunnables) { paused.set(false) }
        while (pendingRunnables.isNotEmpty()) {
            post(pendingRunnables.removeAt(0))
        }
    }

    companion object {
        val TAG = AdvancedHandler::class.java.simpleName
    }

}
