/*
 * Binds a fixed list of file version records to RecyclerView rows, one row per record in list
 * order. onCreateViewHolder inflates the row layout and ViewHolder caches its child views.
 * onBindViewHolder fills in text, icon, alpha and visibility from the record and the stored
 * download status. Clicks on the download icon and on the name go through the ViewHolder companion
 * functions to the optional Listener. It receives either the record with its composed file name,
 * or the row's adapter position.
 */
package app.ui.versionhistory

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveListHelper
import app.security.storage.AppPreferences
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.drive.DriveItemVersionHistory
import java.util.Calendar
import java.util.Date

class VersionHistoryAdapter(
    private val versionList: List<DriveItemVersionHistory>,
    private var listener: Listener?
) : RecyclerView.Adapter<VersionHistoryAdapter.ViewHolder>() {

    /**
     * Built once per adapter and reused on every bind; dateFormat gives the full date for rows
     * outside the current year.
     */
    private val dateFormat = app.media.files.DateUtils.createFormat("yyyy:MM:dd")
    private val yearFormat = app.media.files.DateUtils.createFormat("yyyy")
    private val monthDayFormat = app.media.files.DateUtils.createFormat("MM-dd")

    /**
     * Implemented by the host; with a null listener both clicks do nothing.
     */
    interface Listener {
        fun onDocumentClicked(view: View, versionHistory: DriveItemVersionHistory, docName: String)
        fun onPositionClicked(view: View, currentPosition: Int)
    }

    override fun getItemCount(): Int = versionList.size

    override fun onBindViewHolder(myViewHolder: ViewHolder, position: Int) {
        val versionItem = versionList[position]

        // The download icon shows only when the download status is "Y" and the item's policy
        // allows download. A missing actionPolicyMap hides it.
        if (AppPreferences.getDownloadStatus() == "Y") {
            myViewHolder.downloadIcon.visibility =
                if (versionItem.actionPolicyMap?.download == true) View.VISIBLE else View.GONE
        } else {
            myViewHolder.downloadIcon.visibility = View.GONE
        }

        // Only these two deletion codes set alpha; with any other code, a recycled row keeps the
        // alpha it last had.
        if (versionItem.fileVerDelCd == "DTEMPORARY") {
            myViewHolder.docIcon.alpha = 0.5f
            myViewHolder.docNameText.alpha = 0.5f
            myViewHolder.uploadDateText.alpha = 0.5f
        } else if (versionItem.fileVerDelCd == "NORMAL") {
            myViewHolder.docIcon.alpha = 1f
            myViewHolder.docNameText.alpha = 1f
            myViewHolder.uploadDateText.alpha = 1f
        }

        if (versionItem.lastVerYn == "Y") {
            myViewHolder.currentVersionText.visibility = View.VISIBLE
        } else {
            myViewHolder.currentVersionText.visibility = View.GONE
        }
        // The change timestamp is read as epoch milliseconds; a null value leaves epochTime null.
        val epochTime = versionItem.fileVerStatChgDt?.let { Date(it.toLong()) }
        val date = dateFormat.format(epochTime)

        // INVISIBLE hides the last row's divider but keeps its space in the layout.
        if (myViewHolder.adapterPosition == versionList.size - 1) {
            myViewHolder.dividerBottom.visibility = View.INVISIBLE
        } else {
            myViewHolder.dividerBottom.visibility = View.VISIBLE
        }
        myViewHolder.docNameText.text = versionItem.upldPhyFileNm + "." + versionItem.upldPhyFileExtNm

        // For fileVerSno 3 the size line reads "Ver. 3 | " followed by the formatted size, or ends
        // at the bar when fileSize is null.
        val version = "Ver. " + versionItem.fileVerSno

        myViewHolder.sizeText.text = buildString {
            append(version);
            append(" | ");
            append(versionItem.fileSize?.let {
                DriveListHelper.formatFileSize(it.toLong())
            } ?: "")
        }


        // Time of day in the device locale's format; the !! makes a null change timestamp throw
        // here.
        val sizeText = DateUtils.formatDateTime(
            myViewHolder.itemView.context,
            epochTime!!.time,
            DateUtils.FORMAT_SHOW_TIME
        )

        // Today: time only; this year: month-day and time; otherwise full date and time
        val dateTime = buildString {
            if (DateUtils.isToday(epochTime.time)) {
                append(sizeText)
            } else if (yearFormat.format(Date(epochTime.time)).equals(
                    Calendar.getInstance()
                        .get(Calendar.YEAR).toString(), true
                )
            ) {
                append(monthDayFormat.format(Date(epochTime.time)) + " " + sizeText)
            } else {
                append(date + " " + sizeText)
            }
            // The uploader name follows a comma in all three date forms.
            append(", ")
            append(versionItem.fileVerStatChgUserNm)
        }

        AppLogger.e("VersionHistoryAdapter","formatted data and time string for version history is $dateTime")
        myViewHolder.uploadDateText.text = dateTime

        // Listeners are set again on each bind so they capture this row's record.
        myViewHolder.downloadIcon.setOnClickListener {
            ViewHolder.onDocumentClick(
                this@VersionHistoryAdapter,
                versionItem,
                it
            )
        }

        // The position is read when the click happens, so it reflects later moves of the row.
        myViewHolder.docNameText.setOnClickListener {
            ViewHolder.onPositionClick(this@VersionHistoryAdapter, myViewHolder, it)
        }

        // A null extension falls back to the icon chosen for an empty extension.
        versionItem.upldPhyFileExtNm?.let {
            myViewHolder.docIcon.setImageResource(DriveListHelper.getFileIconRes(it))
        } ?: run {
            myViewHolder.docIcon.setImageResource(DriveListHelper.getFileIconRes(""))
        }


    }

    /**
     * Finds each child view once at creation; these ids must exist in version_history_item.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val docIcon: ImageView = itemView.findViewById(R.id.docIcon)
        val currentVersionText: TextView = itemView.findViewById(R.id.tvCurrentVersion)
        val docNameText: TextView = itemView.findViewById(R.id.docName)
        val uploadDateText: TextView = itemView.findViewById(R.id.uploadDateTime)
        val dividerBottom: View = itemView.findViewById(R.id.dividerBottom)
        val sizeText: TextView = itemView.findViewById(R.id.tvSize)
        val downloadIcon: ImageView = itemView.findViewById(R.id.downloadIcon)

        companion object {

            // Builds the name as name.extension, the same text the row shows.
            fun onDocumentClick(
                versionHistoryAdapter: VersionHistoryAdapter,
                versionItem: DriveItemVersionHistory,
                view: View
            ) {
                versionHistoryAdapter.listener?.onDocumentClicked(
                    view,
                    versionItem,
                    "${versionItem.upldPhyFileNm}.${versionItem.upldPhyFileExtNm}"
                )
            }

            // adapterPosition can be RecyclerView.NO_POSITION if the row was removed before the
            // click.
            fun onPositionClick(
                versionHistoryAdapter: VersionHistoryAdapter,
                viewHolder: ViewHolder,
                view: View
            ) {
                versionHistoryAdapter.listener?.onPositionClicked(view, viewHolder.adapterPosition)
            }
        }
    }

    /**
     * attachToRoot is false, so the parent's layout params apply and RecyclerView attaches the row
     * itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.version_history_item, viewGroup, false)
        )
    }
}
