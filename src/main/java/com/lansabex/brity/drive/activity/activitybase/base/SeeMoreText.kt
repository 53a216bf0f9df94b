package com.lansabex.brity.drive.activity.activitybase.base

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import e.g.a.a.g.callback.OnClickCallback

/**
 * A text longer than maxLines lines is cut to them and ends with the "see more" word, which the
 * user taps to read it all through the callback. A text that fits is left as it is.
 */
fun TextView.addSeeMore(maxLines: Int, seeMoreText: String, callback: OnClickCallback) {
    post {
        val layout = layout ?: return@post
        if (layout.lineCount <= maxLines) return@post
        val end = layout.getLineEnd(maxLines - 1)
        val keep = (end - seeMoreText.length - 4).coerceAtLeast(0)
        val shown = SpannableStringBuilder(text.subSequence(0, keep)).append("... ")
        val start = shown.length
        shown.append(seeMoreText)
        shown.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = callback.onClick()
        }, start, shown.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = shown
        movementMethod = LinkMovementMethod.getInstance()
    }
}
