/*
 * Fills in the version area of the service info fragment from an update-check result. A 200
 * response whose UpdateDataModel needs an update shows verInfoTextView1, hides verInfoTextView and
 * saves a non-empty download URL on the fragment. Any other response, and any failure, shows
 * verInfoTextView with the fragment's versionName instead. Both outcomes hide the circular
 * progress bar, and a fragment without a view only skips these view changes.
 */
package app.share.ui

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ResultCallback
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.auth.privacy.ServiceInfoFragment
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.upload.UpdateDataModel

class UpdateCheckCallback(private val fragment: ServiceInfoFragment) : ResultCallback {

    override fun onResponse(result: Any?) {
        val callingView = fragment.view
        // The cast is non-null, so a null result throws here instead of reaching the fallback
        // display.
        val resultData = result as ApiResponse<*>
        // Because && short-circuits, data is cast to UpdateDataModel only for a 200 result.
        if (resultData.resultCode == 200 && (resultData.data as UpdateDataModel).isNeedUpdate) {
                callingView?.findViewById<TextView>(ViewIds.verInfoTextView1)?.visibility =
                View.VISIBLE
                callingView?.findViewById<TextView>(ViewIds.verInfoTextView)?.visibility =
                View.GONE
                // isEmpty is true for both null and "", and in either case fragment.url is left as
                // it was.
                if (!TextUtils.isEmpty((resultData.data as UpdateDataModel).appDownloadUrl)) {
                    fragment.url = ((resultData.data as UpdateDataModel).appDownloadUrl ?: "")
                }
        } else {
            callingView?.findViewById<TextView>(ViewIds.verInfoTextView1)?.visibility = View.GONE
            callingView?.findViewById<TextView>(ViewIds.verInfoTextView)?.visibility = View.VISIBLE
            callingView?.findViewById<TextView>(ViewIds.currentVersionTextView)?.text = fragment.versionName
        }
        callingView?.findViewById<RelativeLayout>(ViewIds.circularProgressBar)?.visibility = View.GONE
    }

    override fun onFailure(t: Throwable) {
        // A throwable without a localized message is not logged, but the version views are still
        // reset.
        t.localizedMessage?.let {
            AppLogger.error(
                "AboutAppActivity",
                it
            )
        }
        val callingView = fragment.view
        callingView?.findViewById<TextView>(ViewIds.verInfoTextView1)?.visibility = View.GONE
        callingView?.findViewById<TextView>(ViewIds.verInfoTextView)?.visibility = View.VISIBLE
        callingView?.findViewById<TextView>(ViewIds.currentVersionTextView)?.text = fragment.versionName
        callingView?.findViewById<RelativeLayout>(ViewIds.circularProgressBar)?.visibility = View.GONE
    }
}
