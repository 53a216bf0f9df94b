/*
 * Handles position 1001 from an ActionHandler dialog. It sets the profile fragment's removeMode,
 * shows the progress view and stamps statusChangeDate. It then builds a multipart form carrying
 * the photo object id, that timestamp and a PNG part named from userId, and passes the form to
 * uploadProfilePicture.
 */
package app.profile.listeners

import android.view.View
import android.widget.RelativeLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionHandler
import app.media.files.DateUtils
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.net.URLEncoder

class ProfileImageUploadListener(
    val fragment: UserProfileFragment
) : ActionHandler {

    override fun performAction(position: Int) {
        // Any other position is ignored.
        if (position == 1001) {
            fragment.removeMode = true
            fragment.requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.VISIBLE
            fragment.statusChangeDate = DateUtils.getCurrentTimestamp()
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            if (fragment.profilePhotoPath != null) {
                // The parts are added only when both the photo path and the new timestamp are set.
                if (fragment.statusChangeDate != null) {
                    // data URI prefix only, without any image data
                    val bytes = "data:image/png;base64,".toByteArray(Charsets.UTF_8)
                    builder.addFormDataPart("objtId", fragment.profilePhotoPath!!)
                    builder.addFormDataPart("objtStatChgDt", fragment.statusChangeDate!!)
                    builder.addFormDataPart(
                        "multipartFile",
                        URLEncoder.encode(fragment.userId + ".png", "utf-8"),
                        RequestBody.create(MultipartBody.FORM, bytes)
                    )
                }
            }
            // The body is stored on the fragment first, and uploadProfilePicture receives it along
            // with the same timestamp sent as objtStatChgDt.
            fragment.requestBody = builder.build()
            if (fragment.profilePhotoPath != null) {
                fragment.uploadProfilePicture(
                    fragment.requestBody!!,
                    fragment.statusChangeDate!!
                )
            }
        }
    }
}
