/*
 * Opens UploadActivity from the recycle bin screen when checkClickState accepts the fragment's
 * alreadyClicked flag.
 */
package app.drive.recyclebin.click

import android.content.Intent
import android.view.View

import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.fragment.recyclebin.MyRecycleBinFragment

import app.ui.click.DebouncedClickListener

class RecycleBinUploadClickListener(val fragment: MyRecycleBinFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val intent = Intent(fragment.activity, UploadActivity::class.java)
            fragment.startActivity(intent)
            // Posted to the clicked view, so alreadyClicked resets on the main thread 500 ms
            // later.
            v.postDelayed({ fragment.alreadyClicked = false }, 500)
        }
    }
}
