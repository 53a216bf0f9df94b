/*
 * Bridges incoming action intents to picker and viewer screens on ChannelLink, and turns a
 * picker's returned selection into a JSON reply. onCreate launches the picker with request code
 * 651 for files or 652 for a folder, and onActivityResult branches on that code. Each branch
 * builds a JSON object with a data array, a message and two result codes. It writes the object's
 * text to a static field on IofficeProvider and then broadcasts the matching response action. Font
 * scale is set to 1.0 before any routing.
 */
package com.lansabex.brity.drive.activity.common

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import e.g.a.a.g.passcode.PasscodeMarker
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.service.receiver.IofficeProvider
import org.json.JSONArray
import org.json.JSONObject

class CompatibilityActivity : BaseActivity(), PasscodeMarker {

    companion object {
        private val TAG = CompatibilityActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config = this.resources.configuration

        applyFontScale(config, 1.0f)

        val intent = intent
        if (intent == null) {
            AppLogger.error(TAG, "intent is null. ignore action!!")
            finish()
            return
        }

        String.format("action : %s, extras : %s", intent.action, intent.extras)

        // Each recognized action returns from onCreate; any other action, including a null one,
        // falls through to the toast and finish below.
        when (intent.action) {
            "com.lansabex.brity.action.REQ_FILE_GLOBAL" -> {
                val selectIntent = Intent("com.lansabex.brity.drive.action.selectfiles")
                selectIntent.setComponent(ComponentName(this, ChannelLink::class.java))
                // 651 is the code onActivityResult reads as a file-list result; the activity stays
                // open until that result arrives.
                startActivityForResult(selectIntent, 651)
                return
            }
            "com.lansabex.brity.action.REQ_FOLDER" -> {
                val selectIntent = Intent("com.lansabex.brity.drive.action.selectfolder")
                selectIntent.setComponent(ComponentName(this, ChannelLink::class.java))
                // 652 sends the result to the folder branch, which reads a folderId extra.
                startActivityForResult(selectIntent, 652)
                return
            }
            "com.lansabex.brity.action.REQ_FILE_VIEW" -> {
                val fileId = intent.getStringExtra("fileId")

                // isEmpty covers both a missing extra and an empty string; in either case nothing
                // is launched and the activity only finishes.
                if (!TextUtils.isEmpty(fileId)) {
                    val viewerIntent = Intent("com.lansabex.ioffice.action.FILE_VIEWER")
                    viewerIntent.component = ComponentName(this, ChannelLink::class.java)
                    viewerIntent.putExtra("objtId", fileId!!)
                    viewerIntent.putExtra("enteredNoti", true)
                    startActivityForResult(viewerIntent, 652)
                }

                // Unlike the picker actions, this path finishes right after launching instead of
                // waiting for a result.
                finish()
                return
            }
        }

        ToastHelper.showToast(baseContext, getString(R.string.schedule_activated_mysingle))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        AppLogger.debug(TAG, "requestCode : $requestCode, resultCode : $resultCode, intent : $intent")

        // It finishes early only when the result is not OK and no data intent came back. A
        // canceled result that still carries an intent goes on to the request-code checks.
        if (Activity.RESULT_OK != resultCode && intent == null) {
            finish()
            return
        }

        if (651 == requestCode) {
            // A missing extra, or one that is not an ArrayList, gives null through as?; the cast
            // does not check element types.
            val fileDataList = intent?.getSerializableExtra("files") as? ArrayList<HashMap<String, String>>
            if (fileDataList == null) {
                AppLogger.error(TAG, "files is null. ignore action!!")
                finish()
                return
            }
            val result = JSONObject()
            val dataJsonArray = JSONArray()
            try {
                for (fileData in fileDataList) {
                    val data = JSONObject()
                    val fileObj = JSONObject()
                    // org.json's put removes the key when the value is null, so a field missing
                    // from the map is left out rather than written as null.
                    fileObj.put("fileId", fileData["fileId"])
                    fileObj.put("fileVerSno", fileData["fileVerSno"])
                    fileObj.put("fileNm", fileData["fileNm"])
                    fileObj.put("fileSize", fileData["fileSize"])
                    fileObj.put("fileExtNm", fileData["fileExtNm"])
                    // The map's globLinkKeyVal entry is published under the name globalKey, beside
                    // the nested file object.
                    data.put("globalKey", fileData["globLinkKeyVal"])
                    data.put("file", fileObj)
                    dataJsonArray.put(data)
                }
                result.put("data", dataJsonArray)
                result.put("message", "IOFFICE_SUCCESS")
                result.put("resultCode", 20000)
                result.put("resultCodeValue", 20000000)
            } catch (e: Exception) {
                AppLogger.error(TAG, "exception occurred while creating data")
            }
            AppLogger.info(TAG, "saveSelectedFilesInfo : $result")
            // The reply is written to the static field before the broadcast is sent, so it is
            // already in place when RES_FILE_GLOBAL goes out.
            IofficeProvider.resultGlobalFileId = result.toString()
            sendBroadcast(Intent("com.lansabex.brity.action.RES_FILE_GLOBAL"))
            finish()
        } else if (652 == requestCode) {
            val selectedFolder = intent?.getStringExtra("folderId")
            // With no folderId nothing is stored or broadcast, but the activity still finishes at
            // the end of this branch.
            if (TextUtils.isEmpty(selectedFolder)) {
                AppLogger.error(TAG, "folder is null. ignore action!!")
            } else {
                val result = JSONObject()
                try {
                    val data = JSONObject()
                    val folderObj = JSONObject()
                    val dataJsonArray = JSONArray()
                    folderObj.put("folderId", selectedFolder)
                    data.put("folder", folderObj)
                    dataJsonArray.put(data)
                    result.put("data", dataJsonArray)
                    result.put("message", "IOFFICE_SUCCESS")
                    result.put("resultCode", 20000)
                    result.put("resultCodeValue", 20000000)
                } catch (e: Exception) {
                    AppLogger.error(TAG, "exception occurred while creating data")
                }
                AppLogger.info(TAG, "saveSelectedFolderID : $result")
                // As in the file branch, the field is set before RES_FOLDER is broadcast.
                IofficeProvider.resultFolderId = result.toString()
                sendBroadcast(Intent("com.lansabex.brity.action.RES_FOLDER"))
            }
            finish()
        }
    }

}
