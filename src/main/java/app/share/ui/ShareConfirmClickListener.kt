/*
 * Debounced click handler for confirming a share. When more than one object is selected, any item
 * is a FILE and any selected target holds U70SHARE or U60EDIT, it shows the multi-item authority
 * guide with asterisks removed and stops. Every other case shows the shared-confirmation message.
 */
package app.share.ui

import android.view.View
import com.lansabex.brity.drive.R
import app.ui.click.DebouncedClickListener

class ShareConfirmClickListener(private val fragment: SharePeopleBaseFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.objectIds.size > 1) {
            val hasFileItem = fragment.driveItems.any { it.drive?.objtSectCd.equals("FILE") }
            if (hasFileItem) {
                val hasShareOrEditTarget = fragment.selectedTargets.any { it.authCd == "U70SHARE" || it.authCd == "U60EDIT" }
                if (hasShareOrEditTarget) {
                    val message = fragment.getString(R.string.authority_guide_multi_msg).replace("*", "")
                    fragment.showErrorDialog(message)
                    return
                }
            }
        }
        fragment.showErrorDialog(fragment.getString(R.string.shared_confirm))
    }
}
