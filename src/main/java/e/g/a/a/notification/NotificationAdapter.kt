/*
 * Lists notifications in a RecyclerView, and setItems replaces the whole backing list and redraws
 * every row. Each bind colors the row as read or unread from clickReadTimestamp and renders the
 * message and optional extra text as HTML through toSpanned. It also writes a relative age for
 * recent items or a calendar date for older ones. Taps go to a NotificationClickHandler, which
 * gets this adapter and the row position and may call clickListener. The context given at
 * construction must be non-null when rows are bound, and it must be a BaseActivity for the click
 * handler's cast.
 */
package e.g.a.a.notification

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.device.identity.DriveHelper
import app.media.files.DateUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.notification.NotificationView
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class NotificationAdapter(
    val context: Context?,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var notifications  =  mutableListOf<NotificationView>()

    /**
     * Copies the entries into the existing list rather than keeping the caller's list, so later
     * changes to the argument do not reach the adapter until setItems is called again.
     */
    fun setItems(notifications: List<NotificationView>){
        this.notifications.clear()
        this.notifications.addAll(notifications)
        notifyDataSetChanged()
    }

    override fun getItemCount() = notifications.size

    inner class NotificationViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val container = rootView.findViewById<LinearLayout>(ViewIds.parentLL)
        val titleText = rootView.findViewById<TextView>(ViewIds.notificationTitleTV)
        val subInfoText = rootView.findViewById<TextView>(ViewIds.subinfo)
        val timestampText = rootView.findViewById<TextView>(ViewIds.filesTimeStampTV)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as NotificationViewHolder

        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position.
        h.setIsRecyclable(false)

        // Set background color by read state
        if(notifications[position].clickReadTimestamp!=0.toLong()){
            h.container.setBackgroundColor(DriveHelper.getThemeColor(context!!, R.attr.background_color_notification_read, "default"))

        }
        else{
            h.container.setBackgroundColor(DriveHelper.getThemeColor(context!!, R.attr.background_color_notification_unread, "default"))

        }

        // change <sender> to <b>
        val message = notifications[position].message.replace("<sender>", "<b>")
            .replace("</sender>", "</b>")

        // Loading messages
        h.titleText.text = toSpanned(message)

        // Loading additional message
        if (notifications[position].additionalMessage != null) {
            val additionalMessage: String?
            if (notifications[position].notificationCategory == "REQUEST_MANAGEMENT") {
                // For REQUEST_MANAGEMENT the extra text is JSON and only its message field is
                // shown. The string must parse as a JSON object or the constructor throws, and get
                // throws if the field is missing.
                val json = notifications[position].additionalMessage?.let { JSONObject(it) }
                additionalMessage = json?.get("message").toString()
            } else {
                additionalMessage = notifications[position].additionalMessage
            }
            if (additionalMessage != null) {
                h.subInfoText.text = toSpanned(additionalMessage)
            }
            h.subInfoText.visibility = View.VISIBLE
        } else {
            h.subInfoText.text = ""
            h.subInfoText.visibility = View.GONE
        }

        val createdTimestamp = notifications[position].createdTimestamp
        val mContext = context!!
        // The three counts come from DateUtils.getElapsedTime with the unit codes hh, mm and ss,
        // and the when below chooses which one to display.
        val elapsedHours = DateUtils.getElapsedTime(createdTimestamp, "hh")
        val elapsedMinutes = DateUtils.getElapsedTime(createdTimestamp, "mm")
        val elapsedSeconds = DateUtils.getElapsedTime(createdTimestamp, "ss")
        h.timestampText.text = when {
            // Under 24 hours the label uses hours once minutes exceed 60, minutes once seconds
            // exceed 60, and seconds otherwise. For example, 0 hours, 5 minutes and 300 seconds
            // gives the minutes form.
            elapsedHours < 24 -> when {
                elapsedMinutes > 60 -> "$elapsedHours ${mContext.getString(R.string.hours_ago)}"

                elapsedSeconds > 60 -> " $elapsedMinutes ${mContext.getString(R.string.minutes_ago)}"

                else -> " $elapsedSeconds ${mContext.getString(R.string.seconds_ago)}"

            }
            // Older items compare the four-digit year of the timestamp with the current calendar
            // year. A notification from this year shows only the month and day as MM-dd, and one
            // from an earlier year keeps the year as yyyy-MM-dd.
            DateUtils.formatDate(
                "yyyy", Date(
                    createdTimestamp
                )
            ).equals(
                Calendar.getInstance().get(Calendar.YEAR).toString(),
                ignoreCase = true
            ) -> DateUtils.formatDate(
                "MM-dd", Date(
                    createdTimestamp
                )
            )
            else -> DateUtils.formatDate(
                "yyyy-MM-dd", Date(
                    createdTimestamp
                )
            )
        }


        // The handler receives the whole adapter so it can reach both context and clickListener,
        // plus the position bound here.
        h.container.setOnClickListener(NotificationClickHandler(this, position))

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.listitem_notification,
                viewGroup,
                false
            )
        )
    }

    /**
     * From Android N on, fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the parsing
     * behavior of the one-argument call used on older versions.
     */
    fun toSpanned(html: String): Spanned {
        val result: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            result = Html.fromHtml(html)
        }
        return result
    }
}
