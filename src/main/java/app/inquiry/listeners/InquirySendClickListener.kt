/*
 * Sends a one-to-one inquiry mail from the inquiry fragment. On a tap that passes the click-state
 * check, it checks the network, requires non-empty body text, disables the back button, shows
 * progress, and builds a multipart form from the fragment's text fields and any attached files
 * still on disk. The body is posted through the view-model extension at the bottom, and the
 * fragment observes the returned LiveData to handle the reply. Offline taps get the activity's
 * network error alert with the fragment's retry action. Every accepted tap clears alreadyClicked
 * after 500 ms.
 */
package app.inquiry.listeners

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.repository.SharedApiCaller
import app.network.api.ApiClientFactory
import app.res.view.ids.ViewIds
import app.ui.viewmodel.ResetViewModel
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.onetooneinquiry.OneToOneInquiryFragment
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLEncoder

class InquirySendClickListener(
    val fragment: OneToOneInquiryFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val context = fragment.context!!

            if (fragment.checkNetworkConnection(0)) {
                // Only the body text is required; empty sender, recipient, cc or title fields are
                // still sent as empty parts.
                if (fragment.requireView().findViewById<EditText>(ViewIds.etMailDesc).text.toString().isNotEmpty()) {

                    // Back is made unfocusable and disabled before the request starts; this
                    // listener does not turn it back on.
                    fragment.requireView().findViewById<ImageView>(ViewIds.ivBack)?.let { ivBack -> ivBack.isFocusable = false }
                    fragment.requireView().findViewById<ImageView>(ViewIds.ivBack)?.let { ivBack -> ivBack.isEnabled = false }
                    // Progress and the request start only while the fragment is still attached and
                    // has a context.
                    if (fragment.isAdded && fragment.context != null) {
                        fragment.showGenericProgress(false)
                        try {
                            val builder = MultipartBody.Builder()
                            builder.setType(MultipartBody.FORM)

                            builder.addFormDataPart(
                                "fromEmail",
                                fragment.requireView().findViewById<EditText>(ViewIds.etSentMailId).text.toString()
                            )
                            builder.addFormDataPart(
                                "toEmail",
                                fragment.requireView().findViewById<EditText>(ViewIds.etRecMailId).text.toString()
                            )
                            builder.addFormDataPart(
                                "ccEmail",
                                fragment.requireView().findViewById<EditText>(ViewIds.etCCMailId).text.toString()
                            )
                            // titleInput may be null, and Kotlin's toString() on a null receiver
                            // gives the text "null", which is then sent as the title.
                            builder.addFormDataPart("title", fragment.titleInput?.text.toString())

                            builder.addFormDataPart(
                                "content",
                                fragment.requireView().findViewById<EditText>(ViewIds.etMailDesc).text.toString()
                            )
                            // Attachments with a null path, or whose file no longer exists, are
                            // skipped without notice; the rest go out as repeated "file" parts in
                            // list order.
                            for (i in fragment.attachedFiles.indices) {
                                val targetPath = fragment.attachedFiles[i].filePath
                                var file: File? = null
                                if (targetPath != null) {
                                    file = File(targetPath)
                                }
                                if (file != null && file.exists()) {
                                    // The part's filename is URL-encoded as UTF-8, so "my
                                    // report.pdf" is sent as "my+report.pdf".
                                    builder.addFormDataPart(
                                        "file",
                                        URLEncoder.encode(file.name, "utf-8"),
                                        RequestBody.create(MultipartBody.FORM, file)
                                    )
                                }
                            }


                            val requestBody = builder.build()

                            // Each send returns a new LiveData, observed with the fragment as
                            // lifecycle owner.
                            val modelData =
                                fragment.oneToOneInqViewModel.postOutOfNEwAttachedMailCreated(requestBody)
                            modelData.observe(fragment) { fragment.handleRegisterResponse(it) }

                        } catch (e: Exception) {
                            // Any exception while reading the fields or building the form shows a
                            // generic error toast instead of crashing.
                            ToastHelper.showToast(
                                fragment.context,
                                fragment.getString(R.string.something_went_wrong)
                            )
                        }

                    }
                } else {
                    // When the body text is empty, only an alert with an OK button appears and
                    // nothing is sent.
                    fragment.showAlertDialog(
                        null,
                        fragment.getString(R.string.evter_valid_param),
                        fragment.getString(R.string.Ok),
                        null
                    )
                }
            } else {
                // The host activity is cast to CommonBaseActivity, and the cast throws for any
                // other activity; cancel does nothing.
                val activity = fragment.activity
                (activity as CommonBaseActivity)
                    .showNetworkErrorAlert(
                        fragment.retryAction,
                        { doNothing() }
                    )
            }


            // This is scheduled for every accepted tap, whichever branch ran, so the flag clears
            // 500 ms later even after an alert or an error.
            v.postDelayed({ resetClickState(fragment) }, 500L)
        }
    }

    companion object {
        fun resetClickState(fragment: OneToOneInquiryFragment) {
            fragment.alreadyClicked = false
        }

        fun doNothing() {
            // Do nothing here
        }
    }
}

/**
 * Posts the one-to-one inquiry mail (form fields and attached files) in one request, without the
 * ranged-upload headers. Each call returns a new LiveData.
 */
fun ResetViewModel.postOutOfNEwAttachedMailCreated(requestBody: RequestBody): LiveData<ApiResponse<String?>> {
    // SharedApiCaller.enqueue gets both the call and this LiveData so it can post the reply into
    // it later, while the caller observes the returned object right away.
    val result = MutableLiveData<ApiResponse<String?>>()
    SharedApiCaller.enqueue(
        ApiClientFactory.createApi().postOTOInqAttachmentMailAttachment(requestBody, null, null),
        result
    )
    return result
}
