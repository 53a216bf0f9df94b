/*
 * Handles the inquiry screen's action button: once the fragment's click-state check accepts
 * alreadyClicked, it asks the fragment to go back, then clears alreadyClicked 500 ms later.
 */
package app.inquiry.listeners

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.onetooneinquiry.OneToOneInquiryFragment

class InquiryActionClickListener(
    val fragment: OneToOneInquiryFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.handleBack()
            v.postDelayed({ resetClickState(fragment) }, 500L)
        }
    }

    companion object {
        fun resetClickState(fragment: OneToOneInquiryFragment) {
            fragment.alreadyClicked = false
        }
    }
}
