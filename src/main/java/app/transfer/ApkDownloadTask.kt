/*
 * Downloads a URL into the app's external files directory as knox_drive.apk on a background
 * thread, reporting percentage progress and a success flag through a ToggleListener. onPreExecute
 * must run first because it fills storageDir, which doInBackground uses to build the target path.
 * Progress from doInBackground reaches onProgressUpdate, and the final Boolean reaches
 * onPostExecute, both on the main thread.
 */
package app.transfer

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import e.g.a.a.g.settings.ToggleListener
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class ApkDownloadTask(private val callback: ToggleListener, private val context: Context) :
        AsyncTask<String, Int, Boolean>() {
    private var storageDir = ""
    private val apkFileName = "knox_drive.apk"
    /**
     * Set once the target path is known; callers can read it after a successful download.
     */
    var apkFile: File? = null

    protected override fun doInBackground(vararg params: String?): Boolean {
        try {
            val url = URL(params[0])
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.setRequestMethod("GET")
            urlConnection.setDoOutput(false)
            // connect
            urlConnection.connect()
            val totalLength = urlConnection.getContentLength()
            // A zero Content-Length fails the download. A length of -1 (unknown) still downloads
            // but publishes no progress.
            if (totalLength==0)
                return false
            val storageFile: File = File(storageDir)
            storageFile.mkdirs()
            val file = File(storageFile, apkFileName)
            this.apkFile = file
            if (this.apkFile!!.exists()) {
                this.apkFile!!.delete()
            }
            try {
                val fileOutput = FileOutputStream(this.apkFile)
                fileOutput.use {
                    val inputStream = urlConnection.getInputStream()
                    inputStream.use {
                        val buffer = ByteArray(1024)
                        var bufferLength = 0
                        var total = (0).toLong()
                        while ((inputStream.read(buffer).also { bufferLength = it }) != -1) {
                            total += bufferLength.toLong()
                            fileOutput.write(buffer, 0, bufferLength)
                            // Because total is a Long, total * 100 cannot overflow Int; for
                            // example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                            if (totalLength > 0) publishProgress(((total * 100) / totalLength).toInt())
                        }
                        fileOutput.flush()
                        fileOutput.close()
                        inputStream.close()
                        return true
                    }
                }
            } finally {
                // Disconnects whether the copy returned or threw; any exception is then printed
                // and the method returns false.
                urlConnection.disconnect()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        this.callback.onBooleanChanged(result)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        this.storageDir = context.getExternalFilesDir(null)!!.getPath().toString() + "/"
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        this.callback.onIntChanged(values[0]!!)
    }
}
