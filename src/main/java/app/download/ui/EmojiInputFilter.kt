/*
 * Blocks any text insertion that contains a surrogate or other-symbol character, the categories
 * most emoji fall into.
 */
package app.download.ui

import android.text.InputFilter
import android.text.Spanned

class EmojiInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?, start: Int, end: Int,
        dest: Spanned?, dstart: Int, dend: Int
    ): CharSequence? {
        for (i in start until end) {
            val type = Character.getType(source!![i])
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                // An empty result drops the whole inserted chunk, not only the offending
                // character.
                return ""
            }
        }
        return null
    }
}
