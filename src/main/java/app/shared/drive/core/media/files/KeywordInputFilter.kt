package app.shared.drive.core.media.files

import android.text.InputFilter
import android.text.Spanned
import app.device.identity.DriveHelper

/** A search keyword takes no character that the drive's names may not hold. */
class KeywordInputFilter : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? =
        DriveHelper.SPECIAL_CHAR_FILTER.filter(source, start, end, dest, dstart, dend)
}
