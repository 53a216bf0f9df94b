package app.drive.client.core.util.upload

import android.content.Context
import android.net.Uri
import java.io.File

/** Picked content is copied to the app's cache first, so the upload reads a plain file. */
object UploadProgressHelper {
    fun saveFileForUpload(context: Context, uri: Uri, extension: String): String? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "upload_" + System.currentTimeMillis() + extension)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
