/*
 * Truncates a TextView's text to a line limit and appends a clickable label, running from the
 * global layout callback once line counts are known. Each layout pass checks the laid-out line
 * count. When it is over maxLines, the listener removes itself and replaces the text with a cut
 * head, "... ", a short fragment, ".", the lower-cased text after the first period, a space and
 * the upper-cased label. The label carries a LinkSpan that forwards taps to the OnClickCallback.
 * When the text fits, only the optional underline is applied and the listener stays attached.
 */
package app.ui.helper

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import e.g.a.a.g.callback.OnClickCallback
import java.util.Locale

class ExpandableTextListener(private val textView: TextView, private val maxLines: Int, private val label: String,
                             private val underline: Boolean, private val listener: OnClickCallback)
    : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (textView.lineCount > maxLines) {
            // Detaching first means the setText below cannot re-run this truncation on the already
            // shortened text.
            textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Character offset just past the last allowed line, which needs maxLines of at least
            // 1. Example: a line end of 120 with a 4-letter label cuts at 120 - 4 - 1 - 3 = 112,
            // leaving room for the dots, a space and the label.
            val lineEndIndex = textView.layout.getLineEnd(maxLines - 1)
            val firstPortionStr = textView.text.subSequence(0, lineEndIndex - label.length - 1 - 3).toString() // 3 = "..."
            val struct = SpannableStringBuilder()
            val originalText = label.toUpperCase(Locale.getDefault())
            val labelText = SpannableString(originalText)
            labelText.setSpan(ForegroundColorSpan(Color.BLUE), 0, label.length, 0)
            // textSize is in pixels, so the label is drawn 2 px smaller than the body text.
            labelText.setSpan(AbsoluteSizeSpan((textView.textSize - 2).toInt()), 0, label.length, 0)
            labelText.setSpan(LinkSpan(listener), 0, label.length, 0)

            // up to six characters before the first "." (or the last six characters)
            val lastPortionStr: String
            // Index of the first period, or -1. The variable is reused for the tail below.
            var lastSpaceIndex = textView.text.toString().indexOf(".")

            // Example: for "Hello world. More" the period is at 11, so the fragment is the last
            // six characters of "Hello world", which is " world". Text of six or fewer characters
            // gives "".
            lastPortionStr = if (lastSpaceIndex != -1 && textView.text.toString().length > 6) {
                val lastWord = textView.text.toString().substring(0, lastSpaceIndex)
                lastWord.takeLast(6)
            } else if (textView.text.toString().length > 6) {
                textView.text.toString().substring(textView.text.toString().length - 6)
            } else {
                ""
            }
            // text after the first "." in lower case
            struct.append(firstPortionStr + "... " + lastPortionStr + ".").append(textView.text.toString().run {
                // Example: in "Hello world. More" the period at 11 is before the last index 16, so
                // the tail is " more". A period at index 0 or at the end gives an empty tail.
                lastSpaceIndex = this.indexOf('.')
                if (lastSpaceIndex > 0 && lastSpaceIndex < this.length - 1)
                    substring(lastSpaceIndex + 1).toLowerCase(Locale.getDefault())
                else
                    ""
            }).append(" ").append(labelText)
            val spannableString = SpannableString(struct)
            if (underline)
                // The underline covers the whole built string, label included.
                spannableString.setSpan(UnderlineSpan(), 0, struct.length, 0)
            textView.setText(spannableString, TextView.BufferType.SPANNABLE)
            // ClickableSpan.onClick only fires when the TextView uses a link movement method.
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            if (underline) {
                // The text fits, so it is kept as is apart from the underline.
                val mSpannableString = SpannableString(textView.text)
                mSpannableString.setSpan(UnderlineSpan(), 0, textView.text.length, 0)

                textView.setText(mSpannableString)
            }
        }

    }

    /**
     * Click span placed on the label that calls the shared OnClickCallback.
     */
    class LinkSpan(private val listener: OnClickCallback) : ClickableSpan() {

        override fun onClick(view: View) {
            listener.onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Clears the underline that ClickableSpan's default drawing turns on for links.
            ds.isUnderlineText = false
        }
    }
}
