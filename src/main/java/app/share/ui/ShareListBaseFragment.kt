/*
 * Shared list behaviour for share screens hosted in DashboardActivity: it records a chosen
 * authority on a share target, bolds the count in the selected-items label, re-enables the send
 * button and shows or hides the already-shared list.
 */
package app.share.ui

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.util.CustomEllipsizedTextView
import app.drive.viewmodel.DriveApiViewModel
import app.share.adapter.SharedWithAdapter
import app.res.view.ids.ViewIds
import app.upload.progress.AppLogger

abstract class ShareListBaseFragment : ShareWithFragment2() {
    lateinit var sharedWithUserAdapter: SharedWithAdapter
    lateinit var itemViewModel: DriveApiViewModel
    var ownerMissing = false
    /**
     * Casts the host to DashboardActivity and hides its bottom view; any other host throws
     * ClassCastException.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    /**
     * With one object, shareTargets[position] gets authCd and isNewlyAdded, and shareLayout is
     * tinted. With several, only selectedTargets[position].authCd changes and isNewlyAdded is
     * ignored. Both paths set orgImage to hintRes and enable the send button.
     */
    fun updateAuthority(position: Int, authCd: String, isNewlyAdded: Boolean, hintRes: Int) {
        if (objectIds.size == 1) {
            shareTargets[position].authCd = authCd
            shareTargets[position].isNewlyAdded = isNewlyAdded
            orgImage?.setImageResource(hintRes)
            shareLayout?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_fdf8d3))
        } else {
            selectedTargets[position].authCd = authCd
            orgImage?.setImageResource(hintRes)
        }
        refreshShareButton()
    }

    fun setSelectedItemText(text: String) {
        val spannable = SpannableString(text)
        // Bold the part after "and " up to the last "others"
        val boldStart = text.indexOf("and") + 4
        val boldEnd = text.lastIndexOf("others")
        spannable.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.findViewById<CustomEllipsizedTextView>(ViewIds.selected_item)?.text = spannable
    }

    fun refreshShareButton() {
        view?.findViewById<ImageView>(ViewIds.ivsend)?.apply {
            setImageResource(R.drawable.ic_btn_share_enable)
            isEnabled = true
        }
    }

    /**
     * Logs at error level in both branches.
     */
    fun updateSharedListVisibility() {
        if (shareTargets.size > 0) {
            view?.findViewById<RecyclerView>(ViewIds.rvShareWithUser)?.visibility = View.VISIBLE
            AppLogger.error("ShareWithFragment", "already shared recyclerview is VISIBLE")
        } else {
            AppLogger.error("ShareWithFragment", "already shared recyclerview is GONE")
            view?.findViewById<RecyclerView>(ViewIds.rvShareWithUser)?.visibility = View.GONE
        }
    }
}
