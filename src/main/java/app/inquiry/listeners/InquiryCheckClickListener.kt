/*
 * Sends a tap on the inquiry check button to the fragment's back handling, but only when
 * fragment.checkClickState accepts the current alreadyClicked value.
 */
package app.inquiry.listeners

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.onetooneinquiry.OneToOneInquiryFragment

class InquiryCheckClickListener(
    val fragment: OneToOneInquiryFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.handleBack()
        }
    }
}
