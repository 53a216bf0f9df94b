/*
 * Converts a linked file on the server and, once the converted document opens, hands its content
 * id to FileViewActivity and closes itself. When started without a content id, it checks the
 * network, shows a progress dialog and enqueues a conversion call. That call's callback receives
 * the open listener and the dismiss action. The activity also serves PDF chunk reads, fetching one
 * byte range per call and returning a one-byte array when the fetch fails.
 */
package com.lansabex.brity.drive.activity.viewer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.docviewer.model.ContentInfo
import com.lansabex.docviewer.model.OnOpenListener
import com.lansabex.docviewer.model.PdfContentInfo
import com.lansabex.docviewer.util.Const

import app.network.api.ApiClientFactory
import app.upload.progress.AppLogger
import app.upload.progress.LinkConversionCallback
import app.upload.progress.fetchPdfRange

import e.g.a.a.g.passcode.PasscodeMarker

class PreFileViewActivity : BaseActivity(),PdfContentInfo.OnReadChunkDataListener,
    PasscodeMarker {
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = resources.configuration
        applyFontScale(config, 1.0f)
        // Only convert and open the document when no content id was passed in
       if (!intent.hasExtra("ARGUMENT_CONTENT_ID")) {
            if (isNetworkTypeConnected(0)) {
                showProgressDialog(false)
                val objectId = intent.getStringExtra("objtId")
                val u = intent.getStringExtra("LINK_URL")
                // The name sent for conversion is the object id, an underscore and the link URL,
                // e.g. "42" and "u" give "42_u". A missing objtId throws here, and a missing
                // LINK_URL yields "42_null".
                val fileName = objectId!! + '_' + u
                val listener: OnOpenListener = object : OnOpenListener {
                    override fun failToOpen(i: ContentInfo?, e: Const.ErrorCode?) {
                        AppLogger.error("BaseActivity", "open failed : $e")
                        dismissProgressDialog()
                    }
                    // The new screen receives only the content id; finish removes this screen from
                    // the back stack.
                    override fun successToOpen(i: ContentInfo, value: Int) {
                        dismissProgressDialog()
                        AppLogger.error("BaseActivity", "fileViewerCreated successfully opening document")
                        val intent = Intent()
                        intent.setClass(baseContext, FileViewActivity::class.java)
                        intent.putExtra("ARGUMENT_CONTENT_ID", i.contentId)
                        startActivity(intent)
                        finish()
                    }
                }

                // The callback's message string is ignored; this only closes the progress dialog.
                val dismiss : (String) -> Unit = { dismissProgressDialog() }
                ApiClientFactory.getApiService().convertLinkFile(objectId, fileName)
                    .enqueue(LinkConversionCallback(dismiss,this,objectId,fileName,listener))
            } else {
                showNetworkErrorAlertDefaults { super.onCreate(savedInstanceState) }
            }
        }
    }
    /**
     * Fetches the range given by startIndex and readSize and returns the raw body bytes. The size
     * log uses whole kilobytes, so 3000 bytes logs 2kb.
     */
    override fun readPdfChunkData(contentInfo: PdfContentInfo, startIndex: Long, readSize: Long): ByteArray? {
        return try {
            val time = System.currentTimeMillis()
            val result: ByteArray?
            val response = fetchPdfRange(contentInfo, startIndex, readSize)
            if (!response.isSuccessful) {
                // An error status's body is no chunk: a short array reports the load error.
                response.close()
                return byteArrayOf(1)
            }
            result = response.body?.bytes()
            AppLogger.debug("BaseActivity", "Response : ${response.message}")
            // A null body makes this throw, which lands in the catch below and returns the same
            // one-byte error array.
            val size = result!!.size
            AppLogger.debug("BaseActivity", "Download chunk size : " + size / 1024 + "kb")
            AppLogger.debug("BaseActivity", "Time = " + (System.currentTimeMillis() - time) + "ms")
            AppLogger.error("BaseActivity", "readPdfChunkData")
            result
        } catch (e: Exception) {
            e.printStackTrace()
            byteArrayOf(1)
        }
    }
}
