/*
 * Downloads each Drive entry passed in the arguments through the system DownloadManager into the
 * public Downloads folder, then offers the finished files to other apps in one share chooser.
 * onViewCreated enqueues one signed request per entry and records its id and file name in
 * downloadIdToName. The completion receiver moves names from that map into completedFiles. When
 * the map is empty and the last enqueued download reports success, the receiver builds a
 * multi-file share intent and dismisses the dialog. The receiver is registered in onStart and
 * unregistered in onStop, and onStart replays completions that were broadcast while it was
 * unregistered.
 */
package com.lansabex.brity.drive.dialog.permission

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.auth.TokenHolder
import app.network.api.getHmac
import app.media.files.ImageFileHelper
import app.security.storage.CipherUtil
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.drive.Drive
import java.io.File
import java.util.Locale

class ShareExternalDialogFragment : DialogFragment() {

    private var downloadManager: DownloadManager? = null
    /**
     * Id of the most recently enqueued download. It stays 0 until onViewCreated enqueues, which
     * keeps the cancel button inert, and the receiver checks only this id's status.
     */
    private var downloadId: Long = 0
    private val viewsById = mutableMapOf<Int, View>()
    private var driveList: List<Drive?> = mutableListOf()
    /**
     * Downloads not yet reported complete, keyed by DownloadManager id; the share step waits until
     * this map is empty.
     */
    private val downloadIdToName: HashMap<Long, String> = HashMap()
    /**
     * Names, relative to the public Downloads folder, of downloads already reported complete, in
     * the order they completed.
     */
    private var completedFiles: ArrayList<String> = arrayListOf()

    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any completion with a tracked id, successful or not, moves its name to
            // completedFiles. Untracked ids, such as other apps' downloads, change nothing here.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadIdToName.containsKey(downloadId)) {
                val fileName = downloadIdToName.get(downloadId)
                completedFiles.add(fileName!!)
                downloadIdToName.remove(downloadId)
            }
            // The status is read for the most recently enqueued download
            val query = DownloadManager.Query()
            query.setFilterById(this@ShareExternalDialogFragment.downloadId)
            val cursor = downloadManager?.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                val status =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // Sharing starts only once every tracked download has reported completion and the
                // last enqueued one succeeded; otherwise the cursor is just closed.
                if (status == DownloadManager.STATUS_SUCCESSFUL && downloadIdToName.size == 0) {
                    val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    var fileType = "image/*"
                    var commonType: String? = null
                    val uris = arrayListOf<Uri>()
                    val completedFilesIterator = completedFiles.iterator()
                    while (completedFilesIterator.hasNext()) {
                        val completedFile = completedFilesIterator.next()
                        val uri: Uri = Uri.fromFile(File(completedFile))
                        val fileToMimeType = ImageFileHelper.getMimeType(
                            requireContext(),
                            uri
                        )
                        if (fileToMimeType != null) {
                            if (fileToMimeType.contains("image")) {
                                fileType = "image/*"
                            } else {
                                if (fileToMimeType.contains("video")) {
                                    fileType = "video/*"
                                } else if (fileToMimeType.contains("audio")) {
                                    fileType = "audio/*"
                                } else {
                                    fileType = "application/*"
                                }
                            }
                        }
                        commonType =
                            if (commonType == null || commonType == fileType) fileType else "*/*"
                    }
                    shareIntent.type = commonType ?: fileType
                    for (completedFile in completedFiles) {
                        val storageDirectory = Environment.getExternalStorageDirectory()
                        val downloadsDirectory =
                            File(storageDirectory, Environment.DIRECTORY_DOWNLOADS)
                        val file = File(
                            storageDirectory,
                            Environment.DIRECTORY_DOWNLOADS + "/" + completedFile
                        )
                        // Each name is rebuilt under the Downloads folder and skipped if its
                        // canonical path leaves that folder, so a name like ../x is not shared.
                        if (!file.canonicalPath.startsWith(
                                downloadsDirectory.canonicalPath + File.separator
                            )
                        ) {
                            continue
                        }
                        // FileProvider yields a content Uri under the app's authority, and the
                        // read-permission flag added below lets the receiving app open it.
                        val fileUri: Uri? = this@ShareExternalDialogFragment.context?.let {
                            FileProvider.getUriForFile(
                                it,
                                "com.lansabex.brity.drive.fileprovider", file)
                        }
                        uris.add(fileUri!!)
                    }
                    // This fixed list is sent whatever file types were actually downloaded.
                    val fileTypes =arrayOf("image/*","video/*",
                        "audio/*",".pdf/*",".apk/*",".xml/*",".csv/*",".doc/*",
                        "application/*")
                    shareIntent.putExtra(Intent.EXTRA_MIME_TYPES,fileTypes)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    startActivity(Intent.createChooser(shareIntent, "Share..."))
                    dismiss()
                }
            }
            cursor?.close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a param2 list, driveList stays empty and onViewCreated enqueues nothing.
        if (arguments != null) {
            if (requireArguments().containsKey("param2")) {
                driveList =
                    requireArguments().getSerializable("param2") as List<Drive?>
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_externally_share, container, false).apply {
            findViewById<TextView>(R.id.cancelDownload).setOnClickListener {
                // Every download that is still pending is removed.
                if (downloadId.toInt() != 0) {
                    val pendingIds = downloadIdToName.keys.toLongArray()
                    if (pendingIds.isNotEmpty()) {
                        downloadManager?.remove(*pendingIds)
                    }
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewsById.clear()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // The dialog is full width and content height, and touches outside it do not dismiss it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCanceledOnTouchOutside(false)

        val context = context
        if (context != null) {
            // Above API 33, a runtime receiver needs an explicit export flag; EXPORTED lets the
            // DownloadManager's broadcast reach it.
            if (Build.VERSION.SDK_INT > 33) {
                context.registerReceiver(
                    onDownloadComplete,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(
                    onDownloadComplete,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                )
            }
            // This runs after registration, so each completion is caught either by the receiver or
            // by this status check.
            deliverMissedCompletions(context)
        }
    }

    private fun deliverMissedCompletions(context: Context) {
        // Keys are copied first because onReceive removes entries from downloadIdToName while this
        // loop runs.
        for (id in downloadIdToName.keys.toList()) {
            val cursor = downloadManager?.query(DownloadManager.Query().setFilterById(id)) ?: continue
            // A missing row gives status 0 and is skipped. Only successful or failed downloads are
            // replayed, as a synthetic completion broadcast.
            val status = if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            } else {
                0
            }
            cursor.close()
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                onDownloadComplete.onReceive(
                    context,
                    Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                )
            }
        }
    }

    /**
     * Pairs with registration in onStart. Completions broadcast while stopped are not received, so
     * onStart checks the status of the ids still in downloadIdToName.
     */
    override fun onStop() {
        super.onStop()
        context?.unregisterReceiver(onDownloadComplete)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is set before onStart, which queries download status through this field.
        downloadManager =
            context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        for (drive in driveList) {
            val downloadDesc: String = getString(R.string.downloading)

            val objectId = drive!!.objtId
            val opersonId = drive.onpstId
            // The HMAC input is the same download path as the URL, with object id and onpstId
            // appended directly and no separator.
            val hmacInput = "/drive/v1/file-download/$objectId$opersonId"

            // The share-root name is preferred over the object name, and only the last path
            // segment is kept, so a/b/report.pdf is saved as report.pdf.
            val downloadName = (drive.shareRootMrkNm ?: drive.objtNm)?.let { File(it).name }

            val request =
                DownloadManager.Request(
                    Uri.parse(
                        "${app.network.api.ServerConfig.baseUrl()}/drive/v1/file-download/$objectId?onpstId=$opersonId"
                    )
                )
            request.setTitle(downloadName)


            if (downloadDesc != null) {
                request.setDescription(downloadDesc)
            }

            val tuid = TokenHolder.token!!.auth.tuid
            val hmac = getHmac(hmacInput)
            // The content-text header is CipherUtil.encrypt applied to the tuid and this HMAC; the
            // HMAC is also sent in its own header.
            val contentText = CipherUtil.encrypt(tuid, hmac!!)
            request.addRequestHeader("Accept-Language", Locale.getDefault().toString())
            request.addRequestHeader("tuid", TokenHolder.token?.auth?.tuid)
            request.addRequestHeader("contont-text", contentText)
            request.addRequestHeader("hmac", hmac)
            request.addRequestHeader("Cache-Control", "no-cache")
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            // Saving into public Downloads under downloadName is what lets the receiver rebuild
            // each path from the name alone.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadName)
            request.setVisibleInDownloadsUi(true)
            // No system notification is shown for these downloads.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            // Each iteration overwrites downloadId, so after the loop it holds the last request's
            // id, the one the receiver queries.
            downloadId = downloadManager?.enqueue(request)!!
            downloadIdToName[downloadId] = downloadName!!
        }
    }

    companion object

}
