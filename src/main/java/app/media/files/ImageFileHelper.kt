/*
 * Gathers helpers for images and picked files. It loads an authenticated profile photo into an
 * ImageView through Glide, turns content, file and document URIs into file-system paths, copies a
 * URI's bytes into app-private storage, reads MIME types and launches system pickers.
 * getPathFromIntent joins these steps: it first tries getFilePath, which for most providers falls
 * back to a cursor query in getDataColumn. When no path comes back, it reads the MIME type from
 * the resolver and hands the picked URI to an upload helper. Apart from the token read from
 * TokenHolder, the methods share no state and need no call order.
 */
package app.media.files

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.ImageView
import app.auth.TokenHolder
import app.network.api.getHmac
import app.security.storage.CipherUtil
import app.upload.progress.AppLogger
import app.drive.client.core.util.upload.UploadProgressHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.RConst
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.theartofdev.edmodo.cropper.CropImage
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

object ImageFileHelper {

    /** The same load, called on the image view itself; the photo is drawn round whatever cornerRadius says. */
    fun ImageView.loadProfileImage(
        profileId: Any?,
        onpstId: Any?,
        isLetter: Boolean = false,
        isTeam: Boolean = false,
        borderWidth: Float = 2f,
        cornerRadius: Float = 0f
    ): Boolean = loadProfileImage(this, profileId, onpstId, isLetter, isTeam, borderWidth)

    /**
     * Builds a signed request for the profile photo of profileId and starts an asynchronous Glide
     * bitmap load into a CircleImageTarget. The Boolean it returns is whatever isok holds at the
     * moment into() returns.
     */
    fun loadProfileImage(
        view: ImageView,
        profileId: Any?,
        onpstId: Any?,
        isLetter: Boolean = false,
        isTeam: Boolean = false,
        borderWidth: Float = 2f,
        borderWidthColor: Int = Color.WHITE,
        isCache: Boolean = true
    ): Boolean {
        val tuid = TokenHolder.token?.auth?.tuid
        val url = "${app.network.api.ServerConfig.baseUrl("https://m.cloudbox.example")}/drive/v1/file-download/profile/${profileId}?onpstId=${onpstId}"
        // The HMAC input joins the path and both ids with no separator, so profileId 7 and onpstId
        // 3 give "/drive/v1/file-download/profile/73", unlike the URL, which puts onpstId in the
        // query.
        val hmac = getHmac("/drive/v1/file-download/profile/${profileId}${onpstId}")
        // Encrypts tuid with the HMAC as the key; with no token the value is null, and the header
        // below is then sent as an empty string.
        val contentText = tuid?.let { CipherUtil.encrypt(it, hmac!!) }

        val headersBuilder = LazyHeaders.Builder()
        headersBuilder.addHeader("Accept-Language", Locale.getDefault().toString())
        headersBuilder.addHeader("tuid", TokenHolder.token?.auth?.tuid.orEmpty())
        headersBuilder.addHeader("contont-text", contentText.orEmpty())
        headersBuilder.addHeader("hmac", hmac.orEmpty())
        headersBuilder.addHeader("Cache-Control", "no-cache")
        headersBuilder.addHeader("Accept", "application/json")
        // GlideUrl attaches the header set to this URL, so the load sends them along with it.
        val glideUrl = GlideUrl(url, headersBuilder.build())

        // isTeam is checked before isLetter, so a call with both true gets the organization
        // placeholder; with neither there is no placeholder. Every branch keeps
        // DiskCacheStrategy.ALL, so isCache = false only skips the memory cache while disk caching
        // stays on.
        val options = when {
            isTeam -> RequestOptions()
                .placeholder(
                    ResourcesCompat.getDrawable(
                        view.context.resources,
                        R.drawable.ic_body_organization,
                        null
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(!isCache)
            isLetter -> RequestOptions()
                .placeholder(
                    ResourcesCompat.getDrawable(
                        view.context.resources,
                        R.drawable.ic_profile_36,
                        null
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(!isCache)
            else -> RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(!isCache)
        }

        // A mutable holder passed to the target, which gets a reference it can change after this
        // method has returned.
        val isok = Ref.BooleanRef().apply { element = false }
        // bitmap request for the profile url with a half-size thumbnail
        val requestBuilder = Glide.with(view.context).asBitmap().load(glideUrl).thumbnail(0.5f).apply(options)
        val target = CircleImageTarget(
            view,
            isok,
            borderWidth,
            borderWidthColor
        )
        // into() only starts the load; Glide delivers the bitmap to the target later.
        requestBuilder.into(target)

        return isok.element
    }

    fun getMimeType(context: Context, uri: Uri): String? = if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
        context.contentResolver.getType(uri)
    } else {
        MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase(Locale.ROOT)
            .let { extension ->
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
    }

    /**
     * Tries to map a URI to a file-system path: document URIs by provider authority, other content
     * URIs by a few authority cases and then a _data query, file URIs by their path. Returns null
     * when a branch cannot resolve.
     */
    fun getFilePath(context: Context, uri: Uri): String? {
        var selection: String?
        var selectionArgs: Array<String>?
        var path: String?
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and
                // the relative path "DCIM/a.jpg", which is appended to the external storage
                // directory.
                val split: Array<String> =
                    docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                path = if ("primary".equals(type, ignoreCase = true)) {
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else {
                    // For another volume, the first external media dir whose path contains the
                    // volume id is cut at "Android" and joined with the relative part, for example
                    // "/storage/1A2B-3C4D/Android/media/pkg" gives
                    // "/storage/1A2B-3C4D/DCIM/a.jpg". With no match the result is the last dir's
                    // path, or "non" when the list is empty.
                    var sdCardPath = "non"
                    for (p in context.externalMediaDirs) {
                        sdCardPath = p.absolutePath
                        if (sdCardPath.contains(type)) {
                            val endIndex = sdCardPath.indexOf("Android")
                            sdCardPath = sdCardPath.substring(0, endIndex) + split[1]
                            break
                        }
                    }
                    sdCardPath
                }
                return path
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // Only the display name is read. A found name yields the external storage
                // "/Download/" folder plus that name, without checking that the file exists.
                val DOWNLOADS = "_display_name"
                var cursor: Cursor? = null
                var name: String? = null
                try {
                    cursor = context.contentResolver
                        .query(uri, arrayOf(DOWNLOADS), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOADS))
                    }
                } catch (e: Exception) {
                    AppLogger.error("", "e$e")
                } finally {
                    cursor?.close()
                }
                if (name != null) {
                    return Environment.getExternalStorageDirectory().toString() + "/Download/" + name
                }
                var id = DocumentsContract.getDocumentId(uri)
                // A "raw:" id carries a path directly, for example
                // "raw:/storage/emulated/0/Download/a.pdf". That path is returned only if the file
                // exists; otherwise the id goes on to the numeric lookup.
                if (id.startsWith("raw:")) {
                    id = id.replaceFirst("raw:", "")
                    val file = File(id)
                    if (file.exists()) return id
                }
                // The id must parse as a Long, which is appended to the public downloads URI; a
                // non-numeric id returns null instead of throwing.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null
                )
                return getDataColumn(context, contentUri, null, null, null)
            } else if ("com.android.providers.media.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split: Array<String> =
                    docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                // An id such as "image:42" queries the Images table with _id=42; types other than
                // image, video or audio query the external Files table.
                contentUri = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> MediaStore.Files.getContentUri("external")
                }
                selection = "_id=?"
                selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs, null)
            }
            return null
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // For one photo provider, the last path segment is returned as the path. For the
            // messaging-app media provider, _display_name is queried, getDataColumn turns it into
            // uri + "/" + name, and the result is kept only if File can read it.
            return if ("com.google.android.apps.photos.content" == uri.authority) uri.lastPathSegment else {
                if ("com.whatsapp.provider.media" == uri.authority ||
                    uri.toString().contains("com.whatsapp.provider.media")
                ) getDataColumn(
                    context,
                    uri,
                    null,
                    null,
                    "_display_name"
                )?.takeIf { File(it).canRead() } else {
                    selection = null
                    selectionArgs = null
                    // The secure file provider's URI path is returned as it is.
                    if ("com.facebook.katana.securefileprovider" == uri.authority) {
                        return uri.path
                    } else if ("com.google.android.apps.photos.contentprovider" == uri.authority) {
                        path = uri.path
                        // The path embeds a second content URI; the text from "content" up to
                        // "/REQUIRE_ORIGINAL" is parsed and queried in its place.
                        var index = path!!.indexOf("content")
                        val indexEnd: Int = path.lastIndexOf("/REQUIRE_ORIGINAL")
                        val realPath: String = path.substring(index, indexEnd)
                        val file = Uri.parse(realPath)
                        return getDataColumn(context, file, null, null, null)
                    }
                    // Any other content authority falls back to a plain _data lookup on the URI
                    // itself.
                    getDataColumn(context, uri, selection, selectionArgs, null)
                }
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        } else if (uri.scheme != null) {
            selection = null
            selectionArgs = null
            return getDataColumn(context, uri, selection, selectionArgs, null)
        }
        // Reached only when the scheme is null; the raw URI path is returned.
        return uri.path
    }

    /**
     * Queries one column of the first row. With no column name it reads MediaStore _data and
     * returns it as is. Any exception, a null cursor or an empty result gives null, and the cursor
     * is closed in every case.
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?,
        columnName: String?
    ): String? {
        val lcolumnName = columnName ?: MediaStore.MediaColumns.DATA
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                uri!!, arrayOf(lcolumnName),
                selection, selectionArgs, null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(lcolumnName)
                return if (MediaStore.MediaColumns.DATA == lcolumnName) cursor.getString(index) else uri.toString() + "/" + cursor.getString(
                    index
                )
            }
        } catch (
            e: Exception
        ) {
            AppLogger.error("e", "$e")
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Copies the content at uri into app-private filesDir, naming the file after the resolver's
     * _display_name, and returns the new file's path. It returns null when the query fails, the
     * name escapes the target folder, or the copy throws.
     */
    fun saveToCache(context: Context, uri: Uri, newDir: String): String? {
        val returnCursor =
            context.contentResolver.query(uri, arrayOf("_display_name", "_size"), null, null, null)
                ?: return null

        val nameIndex = returnCursor.getColumnIndex("_display_name")
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.close()

        // sharedDir is the target file, not a folder: filesDir/newDir/name, or filesDir/name when
        // newDir is empty. mkdir creates only one level of subfolder.
        val sharedDir = if (newDir != "") {
            val sub = File(context.filesDir.toString() + "/" + newDir)
            if (!sub.exists()) {
                sub.mkdir()
            }
            File(context.filesDir.toString() + "/" + newDir + "/" + name)
        } else {
            File(context.filesDir.toString() + "/" + name)
        }
        val baseDir = if (newDir != "") File(context.filesDir.toString() + "/" + newDir) else context.filesDir
        // Canonical paths resolve "..", so a display name such as "../x" lands outside baseDir and
        // the method returns null before anything is written.
        if (!isInsideDir(baseDir, sharedDir)) {
            returnCursor.close()
            return null
        }

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri)!!
            outputStream = FileOutputStream(sharedDir)
            var read = 0
            val buffers = ByteArray(1024)
            // Streams in 1024-byte chunks; read returns -1 at the end of the stream, and each
            // write uses only the bytes actually read.
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
        } catch (e: Exception) {
            AppLogger.error("Exception", "" + e.message)
            // On failure null is returned; a partly written file is not deleted.
            return null
        } finally {
            // The finally block runs on success and on failure, so both streams are closed and the
            // output is flushed before the path is returned.
            inputStream?.close()
            if (outputStream != null) {
                outputStream.flush()
                outputStream.close()
            }
        }
        return sharedDir.path
    }
    /**
     * Opens the system document picker for images and videos; the chosen URIs come back to the
     * activity's result callback under requestCode.
     */
    fun openImagePicker(activity: BaseActivity, isMultiple: Boolean, requestCode: Int) {
        val mimeTypes = arrayOf("image/*", "video/*")

        val intent = Intent()
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // intent.type takes the first MIME entry, and EXTRA_MIME_TYPES widens the filter to the
        // whole array.
        intent.type = mimeTypes[0]
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple)
        activity.startActivityForResult(intent, requestCode)
    }

    fun openDocumentPicker(activity: Activity, isMultiple: Boolean, requestCode: Int) {
        // Same picker as openImagePicker, filtered by the app's supported MIME list; its first
        // entry becomes the intent type.
        val mimeTypes = RConst.supportedMimeTypes

        val intent = Intent()
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = mimeTypes[0]
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The trailing separator stops a sibling such as "files2" from matching a base of "files", and
     * a file equal to the base itself does not count as inside.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(basePath)
    }

    /**
     * Reads the MIME_TYPE column of the first row for the URI through the given resolver.
     */
    fun getMimeTypeFromResolver(contentResolver: ContentResolver, uri: Uri?): String {

        val cols = arrayOf(MediaStore.MediaColumns.MIME_TYPE)
        val cursor = contentResolver.query(uri!!, cols, null, null, null)!!
        cursor.moveToFirst()
        val str = cursor.getString(cursor.getColumnIndex(cols[0]))
        cursor.close()
        return str
    }


    /**
     * Returns a file path for the URI in the intent's data, or null when the intent or its data is
     * null.
     */
    fun getPathFromIntent(activity: Context, intent: Intent?): String? {
        var path: String? = null
        var ext: String? = null
        val data = intent?.data
        if (data != null) {
            path = getFilePath(activity, data)
            if (path.isNullOrEmpty()) {
                // The extension is the subtype of the resolver's MIME type, for example
                // "image/jpeg" gives ".jpeg"; the result of saveFileForUpload then becomes the
                // path.
                ext = "." + getMimeTypeFromResolver(
                    activity.contentResolver,
                    data
                ).split("/")[1]
                path = UploadProgressHelper.saveFileForUpload(
                    activity,
                    CropImage.getPickImageResultUri(activity, intent),
                    ext
                )
            }
        }
        return path
    }

}
