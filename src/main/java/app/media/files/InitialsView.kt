package app.media.files

import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import java.util.Locale

/**
 * Shows the initial of the name held in the view's tag on a round background, in place of a
 * profile photo. A team (department) gets a rounded square instead of a circle. The background
 * colour follows the name, so one person keeps one colour across the lists.
 */
fun TextView.setInitial(isTeam: Boolean = false) {
    val name = tag?.toString()?.trim().orEmpty()
    text = if (name.isEmpty()) "" else name.substring(0, 1).uppercase(Locale.getDefault())
    val shape = GradientDrawable()
    if (isTeam) {
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = 8 * resources.displayMetrics.density
    } else {
        shape.shape = GradientDrawable.OVAL
    }
    shape.setColor(INITIAL_COLORS[Math.floorMod(name.hashCode(), INITIAL_COLORS.size)])
    background = shape
    setTextColor(0xFFFFFFFF.toInt())
    visibility = View.VISIBLE
}

/** Clips the view to a circle, for initials drawn without a shaped background. */
fun setRoundedOutline(view: View) {
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            outline.setOval(0, 0, v.width, v.height)
        }
    }
    view.clipToOutline = true
}

private val INITIAL_COLORS = intArrayOf(
    0xFF1E6FD9.toInt(), 0xFF2E7D32.toInt(), 0xFFC62828.toInt(),
    0xFF6A1B9A.toInt(), 0xFFEF6C00.toInt(), 0xFF00838F.toInt()
)
