/*
 * Groups stateless helpers for drive screens: theme-aware colours, the option and sort menu
 * entries, an age check against the signed-in user's allowance, status labels, and ranged PDF
 * downloads. getThemeColor is the shared colour source, and appendStatusText and getSortItem call
 * it to colour labels and tint icons. For PDFs, downloadPdfChunk delegates to requestPdfChunk,
 * which builds an authenticated HTTP Range request from the document bundle and executes it
 * synchronously. downloadPdfChunk then turns every failure into a one-byte array. The token in
 * TokenHolder and the bundle keys must be present before a chunk is requested.
 */
package app.device.identity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.data.common.DriveSortItem
import com.lansabex.docviewer.model.PdfContentInfo

import app.auth.TokenHolder
import app.media.files.DateUtils
import app.network.api.ApiClientFactory
import app.network.api.getHmac
import app.security.storage.AppPreferences
import app.upload.progress.AppLogger

import java.util.Date

import okhttp3.Request
import okhttp3.Response

object DriveHelper {

    /**
     * AppCompatResources resolves vector and theme-dependent drawables; the assertion throws
     * NullPointerException when no drawable comes back for the id.
     */
    fun getWrappedDrawable(context: Context, id: Int): Drawable {
        return AppCompatResources.getDrawable(context, id)!!
    }

    /**
     * Returns the colour for a theme attribute. resolveAttribute follows references, so an
     * attribute that points at a colour resource yields a non-zero resourceId, and that resource
     * wins. An attribute holding a literal colour, or one the theme lacks, leaves resourceId at 0,
     * and the fallback is used instead. The fallback is black, white under the Theme_Dark_White
     * preference, and black again for type "toast" in that theme.
     */
    @SuppressLint("ResourceAsColor")
    fun getThemeColor(context: Context, attrId: Int, type: String): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attrId, typedValue, true)
        // Fallback color when the attribute does not resolve to a resource
        var colorId = R.color.color_000000

        if (AppPreferences.getTheme(context) == "Theme_Dark_White") {
            colorId = R.color.color_ffffff
        }
        // Example: Theme_Dark_White with type "toast" first picks white, then this branch resets
        // it to black.
        if (type == "toast") {
            if (AppPreferences.getTheme(context) == "Theme_Dark_White") {
                colorId = R.color.color_000000
            }
        }

        val color =
            if (typedValue.resourceId != 0) typedValue.resourceId else colorId
        return ContextCompat.getColor(context, color)
    }

    // Blanks out input that contains any character from the reserved character list
    val SPECIAL_CHAR_FILTER = InputFilter { source, _, _, _, _, _ ->
        if (source != null && source.any { "*?()[]{}!^,|`~/=:;\\&<>\uff3c\\".contains(it) }) "" else null
    }

    /**
     * Refills the caller's list in place. Clearing first means repeated calls leave exactly four
     * entries, in the order share, move, copy, more. The third value of each DriveOption is a
     * fixed key, while the label depends on the locale.
     */
    fun fillDriveOptions(
        context: Context,
        driveOptions: ArrayList<DriveOption>
    ) {
        driveOptions.clear()
        var item = context.getString(R.string.Share)
        driveOptions.add(DriveOption(item, R.drawable.ic_share, "share"))
        item = context.getString(R.string.move)
        driveOptions.add(DriveOption(item, R.drawable.ic_move, "move"))
        item = context.getString(R.string.copy)
        driveOptions.add(DriveOption(item, R.drawable.ic_copy, "copy"))
        item = context.getString(R.string.more_menu)
        driveOptions.add(DriveOption(item, R.drawable.ic_more, "more"))
    }

    /**
     * Expects seconds followed by a numeric zone offset such as +0900; a string that doesn't fit
     * makes parse throw. With no signed-in user the allowance is 0, so only dates less than a day
     * old pass. Future dates give a negative day count, which passes any non-negative allowance.
     */
    fun isWithinAllowedDays(dateToCheck: String): Boolean {
        val sdf = DateUtils.createFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val date = sdf.parse(dateToCheck)
        val currentDate = Date()

        // Calculate the difference in days
        val diffInMilliseconds: Long = currentDate.time - date.time
        // Integer division truncates, so 7 days 23 hours counts as 7 and passes an allowance of 7,
        // while a full 8 days fails.
        val days = (diffInMilliseconds / 1000 / 60 / 60 / 24).toInt()
        val user = TokenHolder.user
        return days <= (user?.allowNday ?: 0)
    }

    /**
     * Appends one coloured status label to the builder the caller is assembling. PROCESSING uses a
     * fixed colour resource and REJECTED uses the theme's error colour. Every other value,
     * including unknown strings, falls through to the not-requested label in the subtitle colour.
     * Each span covers the whole label.
     */
    fun appendStatusText(
        context: Context,
        status: String,
        spannableStringBuilder: SpannableStringBuilder
    ) {
        when (status) {
            "PROCESSING" -> {
                val processingTextSS = SpannableString(context.getString(R.string.requested))
                processingTextSS.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            context,
                            R.color.color_01a3e0
                        )
                    ),
                    0,
                    processingTextSS.length,
                    0
                )
                spannableStringBuilder.append(processingTextSS)
            }

            "REJECTED" -> {
                val rejectedTextSS = SpannableString(context.getString(R.string.rejected))
                rejectedTextSS.setSpan(
                    ForegroundColorSpan(
                        getThemeColor(
                            context, attrId = R.attr.text_error_Color_ed4839,
                            "default"
                        )
                    ),
                    0,
                    rejectedTextSS.length,
                    0
                )
                spannableStringBuilder.append(rejectedTextSS)
            }

            else -> {
                val defaultStatusTextSS =
                    SpannableString(context.getString(R.string.not_requested))
                val defaultColor = getThemeColor(context, R.attr.body_home_text_sub_title_color,
                    "default"
                )
                defaultStatusTextSS.setSpan(
                    ForegroundColorSpan(defaultColor),
                    0,
                    defaultStatusTextSS.length,
                    0
                )
                spannableStringBuilder.append(defaultStatusTextSS)
            }
        }
    }

    /**
     * Maps a localised sort label back to its icon, display label, server sort field and order,
     * returned as a DriveSortItem in that order. Branches are tested top to bottom against context
     * strings, so the first equal label wins, and any unmatched name falls through to detected
     * date descending. Every icon gets the same theme tint, resolved once here.
     */
    fun getSortItem(
        context: Context,
        sortingIndexName: String,
        isToBeExpired: Boolean
    ): DriveSortItem {
        val icColor = getThemeColor(
            context, attrId = R.attr.bottom_sheet_icon_color_blue,
            type = "default"
        )
        when {
            // Both modified-descending labels land here, and isToBeExpired decides which label and
            // icon come back, so either input yields the variant that matches the flag.
            sortingIndexName == context.getString(R.string.sort_file_modified_desc) || sortingIndexName == context.getString(
                R.string.sort_file_modify_desc
            ) -> {
                var icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_modified_asc)!!
                var sortDate: String = context.getString(R.string.sort_file_modified_desc)
                if (isToBeExpired) {
                    sortDate = context.getString(R.string.sort_file_modify_desc)
                    icMsort =
                        AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_modified_desc)!!
                }
                DrawableCompat.setTint(icMsort, icColor)
                // Both modified branches sort on objtStatChgDt; the name, size, expiration,
                // compliance and deletion branches use their own fields.
                return DriveSortItem(icMsort, sortDate, "objtStatChgDt", "DESC")
            }

            sortingIndexName == context.getString(R.string.sort_file_modified_asc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_modified_desc)!!
                val sortDate: String = context.getString(R.string.sort_file_modified_asc)
                DrawableCompat.setTint(icMsort, icColor)
                return DriveSortItem(icMsort, sortDate, "objtStatChgDt", "ASC")
            }

            sortingIndexName == context.getString(R.string.req_date_asc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_ascending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.req_date_asc)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "objtStatChgDt",
                    "ASC"
                )
            }

            sortingIndexName == context.getString(R.string.Accuracy) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_accuracy)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.Accuracy)
                // The order value here is "accuracy", not ASC or DESC, so whatever reads
                // DriveSortItem must accept it; the recently-updated branch below likewise passes
                // its own text.
                return DriveSortItem(icMsort, sortDate, "objtStatChgDt", "accuracy")
            }

            sortingIndexName == context.getString(R.string.recentlyUpdated) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_modified_asc)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.recentlyUpdated)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "objtStatChgDt",
                    "Recently updated"
                )
            }

            sortingIndexName == context.getString(R.string.req_date_desc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_decending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.req_date_desc)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "objtStatChgDt",
                    "DESC"
                )
            }

            // Only the modify-ascending label enters here, and without isToBeExpired the result
            // carries the modified-ascending label instead.
            sortingIndexName == context.getString(R.string.sort_file_modify_asc) -> {
                var icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_modified_desc)!!
                var sortDate: String = context.getString(R.string.sort_file_modified_asc)
                if (isToBeExpired) {
                    sortDate = context.getString(R.string.sort_file_modify_asc)
                    icMsort =
                        AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_modified_asc)!!
                }
                DrawableCompat.setTint(icMsort, icColor)
                return DriveSortItem(icMsort, sortDate, "objtStatChgDt", "ASC")
            }

            sortingIndexName == context.getString(R.string.sort_file_name_asc) -> {
                val icNsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bttom_sheet_name_asc)!!
                DrawableCompat.setTint(icNsort, icColor)
                val sortDate: String = context.getString(R.string.sort_file_name_asc)
                return DriveSortItem(icNsort, sortDate, "objtNm", "ASC")
            }

            sortingIndexName == context.getString(R.string.sort_file_name_desc) -> {
                val icNsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_name_desc)!!
                DrawableCompat.setTint(icNsort, icColor)
                val sortDate: String = context.getString(R.string.sort_file_name_desc)
                return DriveSortItem(icNsort, sortDate, "objtNm", "DESC")
            }

            sortingIndexName == context.getString(R.string.sort_file_size_asc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_filesize_desc)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.sort_file_size_asc)
                return DriveSortItem(icMsort, sortDate, "fileSize", "ASC")
            }

            sortingIndexName == context.getString(R.string.sort_file_size_desc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_bottom_sheet_filesize_asc)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.sort_file_size_desc)
                return DriveSortItem(icMsort, sortDate, "fileSize", "DESC")
            }

            // Accepts both expiration labels and returns the one chosen by isToBeExpired, so
            // flipping the flag on a stored label switches the title to the other variant.
            sortingIndexName == context.getString(R.string.expiration_date_asc) || sortingIndexName == context.getString(
                R.string.expiration_date_asc_
            ) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_ascending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val title = if (isToBeExpired) {
                    context.getString(R.string.expiration_date_asc_)
                } else {
                    context.getString(R.string.expiration_date_asc)
                }
                return DriveSortItem(icMsort, title, "expiredDate", "ASC")
            }

            sortingIndexName == context.getString(R.string.expiration_date_desc) || sortingIndexName == context.getString(
                R.string.expiration_date_desc_
            ) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_decending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val title = if (isToBeExpired) {
                    context.getString(R.string.expiration_date_desc_)
                } else {
                    context.getString(R.string.expiration_date_desc)
                }
                return DriveSortItem(icMsort, title, "expiredDate", "DESC")
            }

            sortingIndexName == context.getString(R.string.post_process_asc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_post_process_ascending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.post_process_asc)
                return DriveSortItem(icMsort, sortDate, "complianceResult", "ASC")
            }

            sortingIndexName == context.getString(R.string.post_process_desc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_post_process_descending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.post_process_desc)
                return DriveSortItem(icMsort, sortDate, "complianceResult", "DESC")
            }

            sortingIndexName == context.getString(R.string.detected_date_asc) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_detected_date_ascending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.detected_date_asc)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "complianceDetectedDate",
                    "ASC"
                )
            }

            sortingIndexName == context.getString(R.string.delete_date_in_descending) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_decending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.delete_date_in_descending)
                return DriveSortItem(icMsort, sortDate, "objtDelDt", "DESC")
            }

            sortingIndexName == context.getString(R.string.delete_date_in_ascending) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_ascending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.delete_date_in_ascending)
                return DriveSortItem(icMsort, sortDate, "objtDelDt", "ASC")
            }

            sortingIndexName == context.getString(R.string.date_to_be_permenently_deleted_ascending_order) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_ascending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String =
                    context.getString(R.string.date_to_be_permenently_deleted_ascending_order)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "permDeleteDueDt",
                    "ASC"
                )
            }

            sortingIndexName == context.getString(R.string.date_to_be_permanently_deleted_descending_order) -> {
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_epiration_date_decending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String =
                    context.getString(R.string.date_to_be_permanently_deleted_descending_order)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "permDeleteDueDt",
                    "DESC"
                )
            }

            else -> {
                // Fallback for any label not matched above: detected date, descending.
                val icMsort: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_detected_date_descending)!!
                DrawableCompat.setTint(icMsort, icColor)
                val sortDate: String = context.getString(R.string.detected_date_desc)
                return DriveSortItem(
                    icMsort,
                    sortDate,
                    "complianceDetectedDate",
                    "DESC"
                )
            }
        }
    }

    /**
     * Fetches one byte range of the PDF described by contentInfo. On success the body is read with
     * bytes(), which also closes the response. Any of these ends in a one-byte array rather than
     * null: a non-success status, a missing body (the assertion throws and is caught), or an
     * exception while building or executing the request, such as a missing tuid. The call blocks,
     * so it must run off the main thread.
     */
    fun downloadPdfChunk(
        contentInfo: PdfContentInfo,
        startPosition: Long,
        chunkSize: Long
    ): ByteArray? {
        try {
            var byteArray: ByteArray? = null
            val startTime = System.currentTimeMillis()
            val response = requestPdfChunk(contentInfo, startPosition, chunkSize)
            if (!response.isSuccessful) {
                AppLogger.error("BaseUtil", "Chunk request failed : ${response.code}")
                // Closing releases the connection, because the body is never read on this path.
                response.close()
                // A short array makes PdfContentInfo.getChunkData raise the load-error event.
                return byteArrayOf(1)
            }
            byteArray = response.body?.bytes()
            AppLogger.debug("BaseUtil", "Response : ${response.message}")
            // The logged size is in whole kilobytes, so a 1500-byte chunk reports 1kb.
            AppLogger.debug("BaseUtil", "Download chunk size : ${(byteArray!!.size / 1024)}kb")
            AppLogger.debug(
                "BaseUtil",
                "Time = ${(System.currentTimeMillis() - startTime)}ms"
            )
            AppLogger.error("BaseUtil", "readPdfChunkData")
            return byteArray
        } catch (e: Exception) {
            e.printStackTrace()
            return byteArrayOf(1)
        }
    }

    /**
     * Builds and synchronously executes the ranged GET. The Range end is inclusive, so
     * startPosition 0 with chunkSize 1024 asks for bytes=0-1023; chunkSize must be at least 1, or
     * the end falls before the start. Authentication uses two headers: tuid from the cached token,
     * and an HMAC over DOWNLOAD_PATH, objtId and ONPST_ID concatenated in that order. A new TLS
     * client is created on every call.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun requestPdfChunk(
        pdf: PdfContentInfo,
        startPosition: Long,
        chunkSize: Long
    ): Response {
        val request: Request?
        val client = ApiClientFactory.createTlsClient()
        val endPosition: Long = startPosition + chunkSize - 1
        val dataBuilder = Request.Builder()

        dataBuilder.addHeader("Range", "bytes=$startPosition-$endPosition")

        dataBuilder.addHeader(
            "Cache-Control",
            "no-cache"
        )
            dataBuilder.addHeader(
                "Content-Type",
                "application/octet-stream")


        val token = TokenHolder.token
        val tuid = token?.auth?.tuid
        // Throws when no token or tuid is cached; downloadPdfChunk catches the exception and
        // returns its failure array.
        dataBuilder.addHeader("tuid", tuid!!)

        //hmac generation
        val hmac =
            getHmac(pdf!!.bundle.getString("DOWNLOAD_PATH", "")
                    + pdf.bundle.getString("objtId","")
                    + pdf.bundle.getString("ONPST_ID",""))

        // The HMAC input and the URL below read the same three bundle keys, so the signed values
        // match the requested ones.
        dataBuilder.addHeader("hmac", hmac!!)

        // URL shape: base URL, then DOWNLOAD_PATH, then ?objtId=…&onpstId=…, with the values
        // inserted exactly as stored in the bundle.
        val downUrl =
                "${app.network.api.ServerConfig.baseUrl()}${pdf.bundle.getString("DOWNLOAD_PATH","")}?objtId=${pdf.bundle.getString("objtId","")}" +
                        "&onpstId=${pdf.bundle.getString("ONPST_ID","")}"

        dataBuilder.url(downUrl)
        request = dataBuilder.build()
        // execute() blocks until the response headers arrive; the caller owns the response and
        // must either read its body or close it.
        return client.newCall(request).execute()
    }
}
