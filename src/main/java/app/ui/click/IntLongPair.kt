/*
 * Holds an index and a timestamp, printed as "index,timestamp" in the default locale.
 */
package app.ui.click

import java.util.Locale

class IntLongPair(val index: Int, val timestamp: Long) {
    override fun toString(): String {
        return String.format(
            Locale.getDefault(), "%d,%d",
            index, timestamp
        )
    }
}
