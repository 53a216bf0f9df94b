/*
 * Forwards a click to onSingleClick only if more than 800 ms of uptime passed since the previous
 * click.
 */
package app.ui.click

import android.os.SystemClock
import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {

    private var mLastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = SystemClock.uptimeMillis()
        val elapsedTime = currentTime - mLastClickTime
        // Set even when the click is dropped, so taps every 500 ms are all dropped after the
        // first.
        mLastClickTime = currentTime
        if (elapsedTime <= MIN_CLICK_INTERVAL) return

        onSingleClick(v)
    }

    abstract fun onSingleClick(v: View)


    companion object {
        private const val MIN_CLICK_INTERVAL = 800L // ms
    }

}
