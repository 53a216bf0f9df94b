/*
 * Date helpers built on SimpleDateFormat with the default locale. Two shared formatters convert
 * between dashed and compact day strings, and the other methods build a fresh formatter from a
 * pattern on each call. Bad input is handled differently from method to method: reformatDate
 * returns null, convertStringToDate falls back to the current time, and the converters and
 * daysUntilDate let the parse exception propagate.
 */
package app.media.files

import app.upload.progress.AppLogger
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmField
    val dashedDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /** The dashed date format under the name the date pickers use. */
    val formatterY_M_D: DateFormat get() = dashedDateFormat

    /** The callers reach this object as `DateUtils.instance`. */
    val instance: DateUtils get() = this

    @JvmField
    val compactDateFormat: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    fun getCurrentTimestamp(): String {
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
    }

    fun getDateAfter(days: Int): Date =
        Calendar.getInstance().apply {
            time = Date()
            add(Calendar.DATE, days)
        }.time

    fun daysUntilDate(
        expiredDate: String,
        dateFormat: String
    ): Int {
        val num = createFormat(dateFormat).parse(expiredDate)!!.time - Date().time
        // Milliseconds are turned into hours and then whole days, truncating toward zero, so 36
        // hours ahead gives 1 and 30 hours past gives -1.
        return (num / (1000 * 60 * 60) / 24).toInt()
    }

    fun currentShortTimestamp(): String =
        SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(Date())

    /**
     * DateFormat.format reads a Number as epoch milliseconds through its long value.
     */
    fun formatTimestamp(dateTime: Number, targetFormat: String): String {
        return createFormat(targetFormat).format(dateTime)
    }

    fun getElapsedTime(from: Long, hhmm: String): Long {
        Calendar.getInstance().timeInMillis = from
        // The time elapsed since from is truncated to whole units: 5,400,000 ms gives 1 for "hh",
        // 90 for "mm" and 5400 seconds for any other unit string.
        return (Calendar.getInstance().timeInMillis - from).let {
            when (hhmm) {
                "hh" -> it / 1000 / 60 / 60
                "mm" -> it / 1000 / 60
                else -> it / 1000
            }
        }
    }

    fun compactToDashed(date: String): String =
        dashedDateFormat.format(compactDateFormat.parse(date))

    fun dashedToCompact(date: String): String =
        compactDateFormat.format(dashedDateFormat.parse(date))

    fun reformatDate(
        dateTime: String?,
        originFormat: String,
        hhmm: String
    ): String? =
        try {
            val originDateFormat = createFormat(originFormat)
            val targetDateFormat = createFormat(hhmm)
            // A null dateTime yields null, and hhmm serves as the whole target pattern.
            dateTime?.let { originDateFormat.parse(it) }?.let { targetDateFormat.format(it) }
        } catch (e: Exception) {
            // Any parse failure or invalid pattern becomes null here.
            null
        }

    fun formatDisplayDate(dateTime: String?): String? {
        // Null or blank input gives an empty string, not null.
        if (dateTime == null || dateTime.isBlank()) return ""
        val originFormat = "yyyy-MM-dd'T'HH:mm:ssZ"
        val year = reformatDate(dateTime, originFormat, "yyyy")
        val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
        // If the year can't be read, year is null, so the full pattern is chosen and the second
        // call also returns null.
        val targetFormat = if (year.equals(currentYear, true)) "MM-dd HH:mm" else "yyyy-MM-dd HH:mm"
        return reformatDate(dateTime, originFormat, targetFormat)

    }

    fun truncateDate(dateTime: String): String =
        if (dateTime.length > 11) dateTime.substring(0, 11) else dateTime


    fun convertStringToDate(formatter: String, date: String): Long =
        formatter.let {
            val simpleDateFormat = SimpleDateFormat(it, Locale.getDefault())
            var parsedDate: Date = try {
                simpleDateFormat.parse(date)!!
            } catch (e: ParseException) {
                AppLogger.warn("TAG", "convertStringToDate::parse error")
                // Unparseable input falls back to the current time, so the method returns the
                // current epoch milliseconds.
                Date()
            }

            val cal = Calendar.getInstance()
            cal.time = parsedDate
            cal.timeInMillis
        }

    fun formatDate(format: String, date: Date): String =
        SimpleDateFormat(format, Locale.getDefault()).format(date)

    fun createFormat(dateFormat: String): SimpleDateFormat =
        SimpleDateFormat(dateFormat, Locale.getDefault())
}
