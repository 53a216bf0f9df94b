package e.g.a.a.gesture

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import kotlin.math.abs

/**
 * Touch listener for a screen's root view: a swipe to the right goes back, from [fragment]'s
 * activity when a fragment is given, else from the activity of [context].
 */
class GestureTouchListener(context: Context, private val fragment: Fragment?) : View.OnTouchListener {

    private val activity = context as? Activity

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            val dy = e2.y - start.y
            if (abs(dx) <= abs(dy) || abs(dx) < SWIPE_DISTANCE || abs(velocityX) < SWIPE_VELOCITY) return false
            if (dx > 0) {
                (fragment?.activity ?: activity)?.onBackPressed()
            }
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)

    companion object {
        private const val SWIPE_DISTANCE = 150
        private const val SWIPE_VELOCITY = 100
    }
}
