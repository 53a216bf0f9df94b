/*
 * Detects the soft keyboard from layout passes. On each pass it measures the gap between the root
 * view's height and the visible window frame, and it calls the callback only when the shown/hidden
 * state changes.
 */
package app.drive.login.listeners

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityListener(
    private val rootView: View,
    private val listener: BooleanCallback
) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        private const val minKeyboardDp = 100
        private const val keyboardOffsetDp = 48
    }

    private var keyboardShown = false
    /**
     * 148 dp in total, converted to pixels on each pass; at density 2.0, a gap of 296 px or more
     * counts as shown.
     */
    private val keyboardThresholdDp = minKeyboardDp + keyboardOffsetDp
    private val visibleRect = Rect()

    override fun onGlobalLayout() {
        val keyboardThresholdPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            keyboardThresholdDp.toFloat(),
            rootView.resources.displayMetrics
        ).toInt()
        rootView.getWindowVisibleDisplayFrame(visibleRect)
        val screenHeight = rootView.rootView.height
        val keypadHeight = screenHeight - (visibleRect.bottom - visibleRect.top)
        val isShown = keypadHeight >= keyboardThresholdPx
        // Because keyboardShown starts as false, the first callback is sent only when the keyboard
        // first appears.
        if (isShown == keyboardShown) return
        keyboardShown = isShown
        listener.onResult(isShown)
    }
}
