package app.download.ui

import android.text.InputFilter
import android.text.Spanned
import com.lansabex.brity.drive.activity.activitybase.base.DriveItemTagsFragment

/**
 * Custom input filter for tag names.
 *
 * This class drops input that is contained in the fragment's special characters.
 *
 * @param tagsFragment The [DriveItemTagsFragment] that owns this filter.
 */
class TagLengthFilter(val tagsFragment: DriveItemTagsFragment) : InputFilter {

    /**
     * Filters the input for a tag name.
     *
     * This method checks if the special characters contain the source.
     * If they do, it returns an empty string to remove the input.
     *
     * @param source The new character(s) being added
     * @param start The start of the range being replaced
     * @param end The end of the range being replaced
     * @param dest The existing text being replaced
     * @param dstart The start of the range in the destination
     * @param dend The end of the range in the destination
     * @return An empty string if the source is a special character, null otherwise
     */
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The inserted text is tested character by character. A match drops the
        // entire insertion, and returning null keeps the input unchanged.
        return if (source != null && source.subSequence(start, end).any { tagsFragment.specialChars.contains(it.toString()) }) "" else null
    }
}
