/*
 * Builds what drive list rows show: a count of selected entries, colored status and compliance
 * text for a file, search-match highlighting, an icon for a file extension, a readable byte size,
 * and the sort menu entries for a page type. Every method is a member of the single object and
 * reads no shared state; each works only from its arguments and either returns a value or writes
 * the result straight into the TextView it is given. bindFileStatus and getSortItems rely on
 * DriveHelper for theme colors, status wording and wrapped drawables. The two highlight methods
 * lower-case with the default locale before searching, while getLowerCaseExtension uses
 * Locale.ROOT.
 */
package app.device.identity

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.media.files.DateUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveSortItem
import com.lansabex.brity.drive.data.file.FileConfig
import com.lansabex.brity.drive.data.manage.ManageRequestModel
import java.util.Locale

object DriveListHelper {
    // When [auto] is set, the last entry of the list is left out of the count.
    fun countSelectedItems(driveItems: ArrayList<DriveItem>?, auto: Boolean, manageItems: ArrayList<ManageRequestModel>?): Int {
        // driveItems wins when it is non-null, and manageItems is then ignored. When driveItems is
        // null, manageItems must be non-null or the !! below throws.
        var count = 0
        if (driveItems != null) {
            // With auto set on an empty list the range is 0 until -1, which is empty, so the count
            // is 0 rather than an error.
            for (i in 0 until (if (auto) driveItems.size - 1 else driveItems.size)) {
                // Entries whose drive is null are skipped. An entry with a drive must also carry a
                // non-null extra, or the !! on the next line throws.
                driveItems[i].drive?.let {
                    val extraX = driveItems[i].extra!!
                    // Counts a file only if it is viewable on mobile, and counts a folder whatever
                    // that flag says. Example: a viewable PDF, a non-viewable FOLDER and a
                    // non-viewable document give 2. With auto set, the last of the three is left
                    // out and the result is still 2.
                    if (extraX.viewableOnMobile || it.objtSectCd.equals("FOLDER")) {
                        count += 1
                    }
                }

            }
        } else {
            // Manage requests count only by their checked flag, and the last one is dropped under
            // auto as above.
            for (i in 0 until (if (auto) manageItems!!.size - 1 else manageItems!!.size)) {
                if (manageItems[i].checked) count += 1
            }
        }
        return count;
    }

    /**
     * Fills statusTv with the expiration or compliance state of the file. When showCompliance is
     * set, it also writes a separate compliance line into filesTimeStampTV. If fileConfig.drive is
     * null, only the visibility changes and both TextViews keep their earlier text.
     */
    fun bindFileStatus(
        context: Context,
        statusTv: TextView,
        filesTimeStampTV: TextView,
        fileConfig: FileConfig,
        showExpiration: Boolean,
        showCompliance: Boolean
    ) {
        statusTv.setVisibility(View.VISIBLE)
        fileConfig.drive?.let { drive ->
            var statusBuilder = SpannableStringBuilder()
            // The "not requested" default survives only if no state code below replaces the
            // builder.
            val notRequested = SpannableString(context.getString(R.string.not_requested))
            notRequested.setSpan(
                ForegroundColorSpan(
                    DriveHelper.getThemeColor(
                        context,
                        R.attr.body_home_text_sub_title_color,
                        "default"
                    )
                ), 0, notRequested.length, 0
            )
            statusBuilder.append(notRequested)

            if (showExpiration) {
                drive.expirationRequestStateCode?.let {
                    // Starts a fresh builder, which throws away the default text before
                    // appendStatusText fills in the state.
                    statusBuilder = SpannableStringBuilder()
                    DriveHelper.appendStatusText(context, it, statusBuilder)
                }
                // This part runs whether or not a state code exists, so the default "not
                // requested" text can still get a date and countdown appended to it.
                drive.expiredDate?.let {
                    // The server value is read as yyyyMMdd and shown as month and day only.
                    val date = DateUtils.reformatDate(it, "yyyyMMdd", "MM-dd")
                    val styleDate = SpannableString(", " + date)
                    styleDate.setSpan(
                        ForegroundColorSpan(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_home_text_sub_title_color,
                                "default"
                            )
                        ), 0, styleDate.length, 0
                    )
                    statusBuilder.append(styleDate)


                    // The suffix below adds one to a non-negative count. 0 days left shows
                    // "(D-1)", 3 shows "(D-4)", and -2, two days past, shows "(D+2)".
                    val dates = DateUtils.daysUntilDate(it, "yyyyMMdd")

                    // "D-n" while the date is still ahead, "D+n" once it has passed
                    val styleRemainingDays: SpannableString =
                        if (dates >= 0) SpannableString(
                            StringBuilder(
                                " (D-",
                            ).append(dates + 1).append(')').toString()

                        ) else SpannableString(
                            StringBuilder(
                                " (D+",
                            ).append(Math.abs(dates)).append(')').toString()
                        )
                    styleRemainingDays.setSpan(
                        ForegroundColorSpan(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_home_text_sub_title_color,
                                "default"
                            )
                        ), 0, styleRemainingDays.length, 0
                    )
                    statusBuilder.append(styleRemainingDays)

                }
            }
            // Runs after the expiration block, so it can still change what statusTv shows.
            if (showCompliance) {
                drive.complianceRequestStateCode?.let {
                    // A compliance state code replaces the whole builder. When both flags are set
                    // and both codes exist, the expiration state, date and countdown all vanish
                    // from statusTv.
                    statusBuilder = SpannableStringBuilder()
                    DriveHelper.appendStatusText(context, it, statusBuilder)
                }
                // This builder goes only to filesTimeStampTV, so compliance text never mixes into
                // the statusTv line.
                var compStatusBuilder = SpannableStringBuilder()
                drive.complianceResult?.let {
                    // "DELETE" and "BOTH" both get the delete label with a countdown. Any other
                    // non-null result shows the monitoring label with no countdown.
                    val styleText: String = if (it == "DELETE" || it == "BOTH") {
                        // Without a delete date the count falls back to 0, which prints "(D-1)". A
                        // negative count prints its absolute value after a "D+" prefix.
                        val remainingDays = drive.complianceDeleteDate?.let { deleteDate ->
                            DateUtils.daysUntilDate(deleteDate, "yyyy-MM-dd'T'HH:mm:ssZ")
                        } ?: 0
                        // Example: 5 days until deletion gives the delete label followed by
                        // "(D-6)", and -1 gives "(D+1)", following the same off-by-one rule as the
                        // expiration suffix.
                        StringBuilder().append(context.getString(R.string.delete))
                            .append(if (remainingDays >= 0) "(D-" else "(D+").append(
                                if (remainingDays >= 0) (remainingDays + 1).toString() else Math.abs(
                                    remainingDays
                                ).toString()
                            ).append(')').toString()
                    } else {
                        context.getString(R.string.monitoring)
                    }
                    val styleDate = SpannableString(styleText)
                    styleDate.setSpan(
                        ForegroundColorSpan(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_home_text_sub_title_color,
                                "default"
                            )
                        ), 0, styleDate.length, 0
                    )
                    compStatusBuilder.append(styleDate)
                }
                // The detected date comes from fileConfig.version, not from drive, and is added
                // with a ", " prefix after the result label. If there is no result label, the line
                // starts with that comma.
                fileConfig.version?.complianceDetectedDate?.let {
                    val date = DateUtils.formatDisplayDate(it)
                    val styleDate = SpannableString(", " + date)
                    styleDate.setSpan(
                        ForegroundColorSpan(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_home_text_sub_title_color,
                                "default"
                            )
                        ), 0, styleDate.length, 0
                    )
                    compStatusBuilder.append(styleDate)
                }
                // Assigned whenever showCompliance is set, even if both parts were missing. In
                // that case the timestamp view is cleared to empty text.
                filesTimeStampTV.text = compStatusBuilder


            }
            // Reached only when drive is non-null. It holds either the default text, the
            // expiration text, or the compliance state.
            statusTv.text = statusBuilder
        }
    }

    /**
     * Highlights only the first case-insensitive match of the search text, in bold accent color.
     * If there is no match, the plain text is shown.
     */
    fun highlightSearchText(context: Context, mSearchText: String, fullText: String, setText: TextView) {
        val locale = Locale.getDefault()
        val lowerCaseString: String = fullText.toLowerCase(locale)
        val lowerSearchText: String = mSearchText.toLowerCase(Locale.getDefault())
        // Both strings are lowered before searching, so "Rep" finds "report" at 0. An empty search
        // text matches at index 0.
        val indexOf: Int = lowerCaseString.indexOf(lowerSearchText)

        // The end is computed before the -1 check, but it is only used when a match exists. For
        // "rep" found at 0 it is 3.
        val end: Int = mSearchText.length + indexOf;
        if (indexOf != -1) {
            val string = SpannableString(fullText)
            // A single empty state set matches every view state, so the accent color applies
            // whether the view is pressed, focused or idle.
            val colorStateList = ColorStateList(
                arrayOf(IntArray(0)),
                intArrayOf(ContextCompat.getColor(context, R.color.colorAccent))
            )
            // A null family and a size of -1 keep the TextView's own font and size. Only the bold
            // style and the color change.
            val textAppearanceSpan = TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null)
            string.setSpan(textAppearanceSpan, indexOf, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setText.text = string;
        } else {
            setText.text = fullText

        }
    }

    /**
     * The lower-cased extension after the last dot: "Report.PDF" gives "pdf"; a name whose dot is
     * first or last, or that has none, gives "".
     */
    fun getLowerCaseExtension(fileName: String): String {
        // Locale.ROOT keeps the result the same on every device locale, so "FILE.TXT" always gives
        // "txt".
        val dotIndex = fileName.lastIndexOf('.')
        return if (dotIndex > 0 && dotIndex < fileName.length - 1) {
            fileName.substring(dotIndex + 1).lowercase(Locale.ROOT)
        } else ""
    }

    /**
     * Matching is exact and case-sensitive, so callers pass a lower-case extension, such as the
     * output of getLowerCaseExtension. A "PDF" passed as is falls through to the generic icon. The
     * upper-case "FILE" and "SYSTFOLDER" entries are matched as whole values.
     */
    fun getFileIconRes(objName: String): Int {
        when (objName) {
            "xls", "xlsx", "csv", "xlt", "xlsb", "xlsm", "xltx" -> return R.drawable.ic_body_file_xls
            "ppt", "pptx", "ppsx", "pptm", "pps", "pot", "FILE", "potx" -> return R.drawable.ic_body_file_ppt
            "doc", "docx", "dotx", "dot", "docm" -> return R.drawable.ic_body_file_doc
            "ttf", "txt" -> return R.drawable.ic_body_file_txt
            "png", "jpg", "bmp", "gif", "jpeg", "tif", "tiff", "mpeg" -> return R.drawable.ic_body_file_img
            "pdf" -> return R.drawable.ic_body_file_pdf
            "zip", "7z", "alz", "apk", "rar" -> return R.drawable.ic_body_file_zip
            "psd", "ai", "xd" -> return R.drawable.ic_body_graphic_round
            "mp4", "ray", "avi", "mov", "wmv", "mpg", "nar" -> return R.drawable.ic_body_file_video
            "html", "mht", "htm" -> return R.drawable.ic_body_ile_html
            "hml", "hwp", "hst", "hwt" -> return R.drawable.ic_body_file_hangul
            "SYSTFOLDER" -> return R.drawable.ic_folder_system
        }
        // Used for any value not listed, including the empty string returned for names with no
        // extension.
        return R.drawable.ic_body_file_etc
    }

    /**
     * Each threshold uses a strict greater-than, so exactly 1024 bytes prints "1024 Byte(s)", and
     * 1536 prints "1.50 KB". Exactly 1024 * 1024 * 1024 bytes stays in the MB branch as "1024.00
     * MB". String.format uses the default locale, so the decimal separator can be a comma. The
     * value goes through Float, so very large sizes lose low digits before rounding.
     */
    fun formatFileSize(bytes: Long): String = if (bytes > 1024 * 1024 * 1024)
        StringBuilder("").append(String.format("%.2f", (((bytes.toFloat() / (1024 * 1024 * 1024)))))).append(" GB").toString()
    else if (bytes > 1024 * 1024)
        StringBuilder("").append(String.format("%.2f", (((bytes.toFloat() / (1024 * 1024))))))
            .append(" MB").toString()
    else if (bytes > 1024) StringBuilder("").append(String.format("%.2f", (((bytes.toFloat() / (1024))))))
        .append(" KB").toString() else bytes.toString() + " Byte(s)"

    /**
     * Builds a fresh list of icon and label pairs for the sort sheet, choosing by exact page type
     * string. "Search" must be capitalized to match. Any type not listed, including null-free
     * unknown values, gets the same six entries as "own" and "shared".
     */
    fun getSortItems(context: Context, pageType: String): List<DriveSortItem> =
        when (pageType) {
            "recycler", "workgroup" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bttom_sheet_name_asc
                    ), context.getString(R.string.sort_file_name_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_name_desc
                    ), context.getString(R.string.sort_file_name_desc)
                )
            )
            "own", "shared" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_bottom_sheet_modified_asc,
                    ),
                    context.getString(R.string.sort_file_modified_desc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_bottom_sheet_modified_desc,
                    ),
                    context.getString(R.string.sort_file_modified_asc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bttom_sheet_name_asc
                    ), context.getString(R.string.sort_file_name_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_name_desc
                    ), context.getString(R.string.sort_file_name_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_filesize_desc
                    ), context.getString(R.string.sort_file_size_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_filesize_asc
                    ), context.getString(R.string.sort_file_size_desc)
                )
            )
            "expiration" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bttom_sheet_name_asc
                    ), context.getString(R.string.sort_file_name_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_name_desc
                    ), context.getString(R.string.sort_file_name_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_modified_asc
                    ), context.getString(R.string.sort_file_modify_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_modified_desc
                    ), context.getString(R.string.sort_file_modify_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_epiration_date_ascending
                    ), context.getString(R.string.expiration_date_asc_)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_epiration_date_decending
                    ), context.getString(R.string.expiration_date_desc_)
                )
            )
            "manage_request" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_epiration_date_ascending
                    ), context.getString(R.string.req_date_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_epiration_date_decending
                    ), context.getString(R.string.req_date_desc)
                )
            )
            "recycle_bin_detail" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bttom_sheet_name_asc
                    ), context.getString(R.string.sort_file_name_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_name_desc
                    ), context.getString(R.string.sort_file_name_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_epiration_date_ascending,
                    ),
                    context.getString(R.string.delete_date_in_ascending),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_epiration_date_decending,
                    ),
                    context.getString(R.string.delete_date_in_descending),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_filesize_desc
                    ), context.getString(R.string.sort_file_size_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_filesize_asc
                    ), context.getString(R.string.sort_file_size_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_epiration_date_ascending,
                    ),
                    context.getString(R.string.date_to_be_permenently_deleted_ascending_order),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_epiration_date_decending,
                    ),
                    context.getString(R.string.date_to_be_permanently_deleted_descending_order),
                )
            )
            "compliance" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bttom_sheet_name_asc
                    ), context.getString(R.string.sort_file_name_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_name_desc
                    ), context.getString(R.string.sort_file_name_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_detected_date_ascending,
                    ),
                    context.getString(R.string.detected_date_asc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_detected_date_descending,
                    ),
                    context.getString(R.string.detected_date_desc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_post_process_ascending,
                    ),
                    context.getString(R.string.post_process_asc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_post_process_descending,
                    ),
                    context.getString(R.string.post_process_desc),
                )
            )
            "Search" -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_bottom_sheet_accuracy,
                    ),
                    context.getString(R.string.Accuracy),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_bottom_sheet_modified_asc,
                    ),
                    context.getString(R.string.recentlyUpdated),
                )
            )
            else -> listOf(
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_bottom_sheet_modified_asc,
                    ),
                    context.getString(R.string.sort_file_modified_desc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context,
                        R.drawable.ic_bottom_sheet_modified_desc,
                    ),
                    context.getString(R.string.sort_file_modified_asc),
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bttom_sheet_name_asc
                    ), context.getString(R.string.sort_file_name_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_name_desc
                    ), context.getString(R.string.sort_file_name_desc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_filesize_desc
                    ), context.getString(R.string.sort_file_size_asc)
                ),
                DriveSortItem(
                    DriveHelper.getWrappedDrawable(
                        context, R.drawable.ic_bottom_sheet_filesize_asc
                    ), context.getString(R.string.sort_file_size_desc)
                )
            )
        }

    /**
     * Colors every token of the search text in blue, looking for the tokens in order through the
     * text. The search text is split on "*" and on spaces.
     */
    fun highlightMatches(mSearchText: String, fullText: String, setText: TextView) {
        val mixedCase = fullText.toLowerCase(Locale.getDefault())
        val spannableString = SpannableStringBuilder(fullText)
        var index = 0
        // Example: "foo bar" against "Foo and Bar" gives "foo" at 0..3. The search for "bar" then
        // starts at 3 and finds 8..11.
        for (token in mSearchText.toLowerCase(
            Locale.getDefault()
        ).split("*", " ")) {
            // A token that is not found sets index to -1. indexOf treats a negative start as 0, so
            // the next token is searched from the beginning again.
            index = mixedCase.indexOf(token, index)
            if (index != -1) {
                val end: Int = index + token.length
                val substring = mixedCase.substring(index, end)
                if (!substring.contains("*"))
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.BLUE),
                        index, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                // Moving past the match makes the next token start after this one, so a repeated
                // token such as "a a" marks two separate places.
                index = end
            }
        }
        // Spans are set on a builder made from the original text, so the displayed casing is
        // unchanged even though matching used the lowered copy.
        setText.text = spannableString
    }
}
