/*
 * On click, starts UploadActivity when checkClickState allows it, then clears alreadyClicked 500
 * ms later on the clicked view's queue.
 */
package app.drive.recyclebin.click

import android.content.Intent
import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.request.UploadActivity

class UploadClickListener(private val target: RecycleBinFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (target.checkClickState(target.alreadyClicked)) {
            target.startActivity(Intent(target.context, UploadActivity::class.java))
            v.postDelayed({ target.alreadyClicked = false }, 500)
        }
    }
}
