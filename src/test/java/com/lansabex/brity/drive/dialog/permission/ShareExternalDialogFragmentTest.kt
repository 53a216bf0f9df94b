package com.lansabex.brity.drive.dialog.permission

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.auth.TokenHolder
import com.google.gson.Gson
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.data.drive.Drive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.lansabex.brity.drive.AppTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.DriveServer

/** D12: the file is downloaded with the signed request, then offered to the share sheet through the app's FileProvider. */
@RunWith(AppTestRunner::class)
class ShareExternalDialogFragmentTest {
    private val server = DriveServer.start()

    @After
    fun signOut() {
        TokenHolder.token = null
        server.stop()
    }

    @Test
    fun downloadedFileGoesToTheShareSheetAsContentUri() {
        System.setProperty("server.url", server.url())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TokenHolder.token = Gson().fromJson("""{"auth":{"tuid":"T1","chip":"0123456789abcdef"}}""", Token::class.java)
        ShareExternalDialogFragment().apply {
            arguments = Bundle().apply { putSerializable("param2", arrayListOf(Drive(objtId = "O1", objtNm = "a.pdf", onpstId = "P1"))) }
        }.show(activity.supportFragmentManager, "share")
        shadowOf(Looper.getMainLooper()).idle()

        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(Uri.parse(server.url() + "/drive/v1/file-download/O1?onpstId=P1"), request.uri)
        assertEquals("T1", request.requestHeaders.single { it.first == "tuid" }.second)
        request.status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val uri = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("content", uri.scheme)
        assertEquals("com.lansabex.brity.drive.fileprovider", uri.authority)
    }
}
