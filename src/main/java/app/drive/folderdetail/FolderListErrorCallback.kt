package app.drive.folderdetail

import e.g.a.a.g.callback.ActionCallback

/**
 * Error callback of a folder list request. ApiErrorHandler hands every result it does not handle
 * itself to onConfirm, which reports it as an unknown error; onCancel retries the request.
 */
interface FolderListErrorCallback : ActionCallback {
    fun addData(data: Any?)
    fun additionalClassName(): String
    fun redirectLogin(companyName: String?)
    fun onError()
    fun retryRequest()
    fun onUnknownError()
    fun responseSuccessfulButEmpty()
    fun resumePulling(isForceCall: Boolean)

    override fun onConfirm() = onUnknownError()

    override fun onCancel() = retryRequest()
}
