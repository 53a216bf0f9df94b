/*
 * Binds a list of recent activity records to rows of the recent_item layout for a RecyclerView.
 * onCreateViewHolder inflates each row into a RecentItemViewHolder, and onBindViewHolder fills it.
 * On each bind, bindEventLabel maps the event code to a label and icon, and the share list becomes
 * a recipient summary. The event time, file version and requester name are then joined into one
 * status line. Timestamps go through two formats shared in the companion object plus one format
 * created on each bind.
 */
package app.recent.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.media.files.DateUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.RecentActivityData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class RecentActivityAdapter(
        val context: Context,
        enabled: Boolean,
        val recentItemsList: List<RecentActivityData>,
        itemClickCallback: ItemClickCallback
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickCallback

    /**
     * Looks up the row's views once, when the holder is created, so binding only has to set their
     * content.
     */
    inner class RecentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(ViewIds.ic_item)
        val itemName = itemView.findViewById<TextView>(ViewIds.itemName)
        val sharedText = itemView.findViewById<TextView>(ViewIds.tvShared)
        val versionAndDate = itemView.findViewById<TextView>(ViewIds.tvVersionAndDate)
        val bottomView = itemView.findViewById<View>(ViewIds.viewBottom)
    }

    /**
     * Sets the label from data.evtSectCd and sets the icon inside each branch through also. The
     * icon is reset to the default first, so WRKBYEXPLR, CHGLNKOPTN, CHGOWNER and unknown codes
     * show the default icon rather than one left over from a recycled row. Unknown codes get empty
     * text. CREATE and UPLOAD share the created label but use different icons.
     */
    private fun bindEventLabel(textView: TextView, icon: ImageView, data: RecentActivityData, objectSectionCode: String?) {
        textView.apply {
            // Inside apply this resolves to the TextView's own context, not the adapter's context
            // property.
            val context = context
            icon.setImageResource(R.drawable.ic_body_default)
            text = when (data.evtSectCd) {
                "RENAME_FILE" -> context.getString(R.string.rename_file).also { icon.setImageResource(R.drawable.ic_body_rename_icon) }
                "DELETE"  -> context.getString(R.string.delete).also { icon.setImageResource(R.drawable.ic_body_trash_icon) }
                "CREATE"  -> context.getString(R.string.created).also { icon.setImageResource(R.drawable.ic_body_create_folder) }
                "RESTORE"  -> context.getString(R.string.restore).also { icon.setImageResource(R.drawable.ic_body_restore_file_folder) }
                "CHNGPER"  -> context.getString(R.string.changed_permission).also { icon.setImageResource(R.drawable.ic_body_share) }
                "VERSIONUP"  -> context.getString(R.string.ver_update).also { icon.setImageResource(R.drawable.ic_body_version_history_icon) }
                "WRKBYEXPLR"  -> context.getString(R.string.temporary_work_explorer)
                "DELETE_FILE_LINK" -> context.getString(R.string.link_removed).also { icon.setImageResource(R.drawable.ic_body_link_icon) }
                "OPEN_VIEWER"  -> context.getString(R.string.view_web_viewer).also { icon.setImageResource(R.drawable.ic_open) }
                "SHAREDEL"  -> context.getString(R.string.delete_share_recipient).also { icon.setImageResource(R.drawable.ic_body_share) }
                "SHAREMOD"  -> context.getString(R.string.change_share_recipient).also { icon.setImageResource(R.drawable.ic_body_share) }
                "SHAREADD"  -> context.getString(R.string.add_sahre_recipient).also { icon.setImageResource(R.drawable.ic_body_share) }
                "MOVE"  -> context.getString(R.string.move).also { icon.setImageResource(R.drawable.ic_body_move_icon) }
                "COPY" -> {
                    context.getString(R.string.copy).also { icon.setImageResource(R.drawable.ic_body_copy_gray) }
                }
                "CRTPBLINK"  -> context.getString(R.string.created_public_link).also { icon.setImageResource(R.drawable.ic_body_share_externally) }
                "VERSIONRVT"  -> context.getString(R.string.version_reverted).also { icon.setImageResource(R.drawable.ic_body_version_history_icon) }
                "VERSIONMOD"  -> context.getString(R.string.version_modified).also { icon.setImageResource(R.drawable.ic_body_version_history_icon) }
                "VERSIONDEL"  -> context.getString(R.string.version_deleted).also { icon.setImageResource(R.drawable.ic_body_version_history_icon) }
                "CREATE_FILE_LINK" -> context.getString(R.string.link_shared).also { icon.setImageResource(R.drawable.ic_body_link_icon) }
                "CHGLNKOPTN" -> context.getString(R.string.change_option)
                "UPLOAD" -> context.getString(R.string.created).also { icon.setImageResource(R.drawable.ic_body_upload_files) }
                "DELETEPMT"  -> context.getString(R.string.deleted_permanently).also { icon.setImageResource(R.drawable.ic_body_trash_icon) }
                "DELETEPHY"  -> context.getString(R.string.deleted_physically).also { icon.setImageResource(R.drawable.ic_body_trash_icon) }
                "RENAME"  -> {
                    context.getString(R.string.modified).also { icon.setImageResource(R.drawable.ic_body_rename_icon) }
                }
                "CHGOWNER"  -> context.getString(R.string.change_ownership)
                "DOWNLOAD"  -> context.getString(R.string.Download).also { icon.setImageResource(R.drawable.ic_body_download) }

                else -> ""
            }
        }
    }

    override fun getItemCount(): Int {
        return recentItemsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds RecentItemViewHolder
        // instances.
        val holder = holder as RecentItemViewHolder
        val data = recentItemsList[position]
        bindEventLabel(holder.itemName, holder.icon, data, data.objtSectCd.toString())
        val shareInfo = data!!.shareInfo
        // A null or empty share list hides the shared text, so a recycled row does not keep an
        // earlier item's recipients.
        if (shareInfo != null && shareInfo.isNotEmpty()) {
            holder.sharedText.visibility = View.VISIBLE
            // The first share entry must have at least one target, or this throws. With three
            // entries the text reads "<name> and 2 more".
            var fileOwner = shareInfo.get(0).targets.get(0).objtShareTgtNm
            if (shareInfo.size > 1) {
                fileOwner = "$fileOwner ${holder.sharedText.context.getString(R.string.and)} ${shareInfo.size - 1} ${holder.sharedText.context.getString(R.string.more)}"
            }
            holder.sharedText.text = fileOwner.toString()
        } else {
            holder.sharedText.visibility = View.GONE
        }
        // Only the last row hides its bottom view. Both branches are needed because a holder can
        // be rebound at a different position.
        if (holder.adapterPosition == recentItemsList.size - 1) {
            holder.bottomView.visibility = View.GONE
        } else {
            holder.bottomView.visibility = View.VISIBLE
        }
        val tvVersionAndDate = holder.versionAndDate
        // The event time is read as epoch milliseconds, and a null value makes the !! throw.
        val timeInMilliseconds = data.evtOccuDt!!.toLong()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMilliseconds
        // With this pattern, splitting on the single space puts the date part at index 0 and the
        // HH:mm part at index 1.
        val sdf = DateUtils.createFormat("yyyy-MM-dd HH:mm")
        val resultdate = Date(calendar.timeInMillis)
        val startDate = sdf.format(resultdate)
        val splitData = startDate.split(" ")
        var timePeriod: String? = ""
        val fileVer = data.fileVerSno
        // The prefix falls back to version 1 when fileVerSno is null. Folders drop the prefix
        // entirely, so the text that follows starts with a space.
        var date = if (fileVer != null) "Ver. $fileVer |" else "Ver. 1 |"
        if (data.objtSectCd == "FOLDER") {
            date = ""
        }
        // Within a day the elapsed time is shown; older events show the date
        // (without the year when it is the current year).
        val oldTime = timeInMilliseconds
        val currentTime = Calendar.getInstance().timeInMillis
        val timeElapsed = currentTime - oldTime
        val lastSeenSecs = timeElapsed / 1000
        val lastSeenMins = timeElapsed / (60 * 1000)
        val lastSeenHours = timeElapsed / (60 * 60 * 1000)
        // With 90 minutes elapsed, lastSeenMins is 90, so the hours branch shows 1. At exactly 60
        // minutes the minutes branch shows 60, and at 45 seconds the seconds branch shows 45. The
        // divisions truncate, so 119 minutes also reads as 1 hour.
        if (lastSeenHours < 24) {
            if (lastSeenMins > 60) {
                timePeriod = lastSeenHours.toString() + " " + context.getString(R.string.hours_ago)
            } else if (lastSeenSecs > 60) {
                timePeriod = " " + lastSeenMins + " " + context.getString(R.string.minutes_ago)
            } else {
                timePeriod = " " + lastSeenSecs + " " + context.getString(R.string.seconds_ago)
            }
            date = "$date $timePeriod"
        } else {
            val year: String
            // When the years match, the text is the MM-dd month-day plus the HH:mm piece taken
            // from splitData. Otherwise it is the full yyyy-MM-dd HH:mm string.
            year = YEAR_FORMAT.format(Date(timeInMilliseconds))
            val currentYear = Calendar.getInstance()[Calendar.YEAR].toString()
            if (year.equals(currentYear, ignoreCase = true)) {
                val month = MONTH_DAY_FORMAT.format(Date(timeInMilliseconds))
                date = "$date $month ${splitData[1]}"
            } else {
                date = "$date $startDate"
            }
        }
        val fileOwner = data.evtReqstrNm
        if (fileOwner != null) {
            // Long requester names are shortened to their first and last 10 characters
            if (fileOwner.length >= 22) {
                // A 25-character name keeps indices 0–9 and 15–24, giving 23 characters with the
                // ellipsis. Names of 21 characters or fewer are shown whole.
                val firstSplit = fileOwner.substring(0, 10)
                val secondSplit = fileOwner.substring(fileOwner.length - 10, fileOwner.length)
                tvVersionAndDate.text = "$firstSplit" + "..." + "$secondSplit" + " | $date"
            } else {
                tvVersionAndDate.text = "$fileOwner | $date"
            }
        } else {
            // Without a requester, only the version and time text is shown, with no leading
            // separator.
            tvVersionAndDate.text = date
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing attachToRoot false lets the RecyclerView add the row itself while the parent
        // still supplies its layout params.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.recent_item, viewGroup, false)
        return RecentItemViewHolder(view)
    }

    companion object {
        /**
         * These formats are shared by every adapter instance, and only onBindViewHolder uses them.
         */
        private val YEAR_FORMAT: SimpleDateFormat = DateUtils.createFormat("yyyy")
        private val MONTH_DAY_FORMAT: SimpleDateFormat = DateUtils.createFormat("MM-dd")
    }
}
