/*
 * Feeds a RecyclerView with a header row at position 0, followed by either one row per recent
 * DriveItem or a single empty-state row. The header holds a horizontal list of favorite items
 * through a QuickAccessAdapter. updateItems replaces both backing lists and triggers a full
 * rebind. getItemCount, getItemViewType and onBindViewHolder all rely on the same header offset of
 * one. Taps on recent rows go through ItemClickListener and ItemSelectClickListener, which gate
 * clicks on the host activity and call the clickListener and itemSelect lambdas. Taps inside the
 * header list call frequentItemClick.
 */
package app.recent.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.TokenHolder
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.DateUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RecentFilesAdapter(val context: Context?,
                         val clickListener: (position: Int) -> Unit,
                         val itemSelect: (position: Int) -> Unit,
                         val frequentItemClick: (position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for the recent rows: adapter position p maps to index p - 1, so positions 1..n
     * cover indices 0..n-1.
     */
    private val recentItems = mutableListOf<DriveItem>()
    /**
     * Read only when binding the header row; an empty list switches the header to its empty
     * layout.
     */
    private val favoriteItems = mutableListOf<DriveItem>()

    /**
     * addAll copies the elements into the adapter's own lists, so the caller's list objects are
     * not kept. notifyDataSetChanged then rebinds every row, including the header.
     */
    fun updateItems(recentItems: List<DriveItem>, favoriteItems: List<DriveItem>) {
        this.recentItems.clear()
        this.favoriteItems.clear()
        this.recentItems.addAll(recentItems)
        this.favoriteItems.addAll(favoriteItems)
        this.notifyDataSetChanged()
    }

    /**
     * The layout depends only on the view type returned by getItemViewType; any other value throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FREQUENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_frequent_files, parent, false)
                FrequentFoldersViewHolder(view)
            }
            VIEW_TYPE_RECENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_recent_files, parent, false)
                RecentItemViewHolder(view)
            }
            VIEW_TYPE_EMPTY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.no_recent_file, parent, false)
                EmptyStateViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * There is always one header row. For example, 3 recent items give 4 rows and 0 recent items
     * give 2 rows, the second being the empty-state row.
     */
    override fun getItemCount(): Int {
        // Return 2 (header + empty state) when there are no recent items
        // Otherwise return header + recent items
        return if (recentItems.size == 0) {
            2 // Header + Empty state view
        } else {
            1 + recentItems.size // Header + Recent items
        }
    }

    /**
     * Position 0 is always the header. With no recent items, position 1 is the empty row;
     * otherwise positions 1 and up are recent rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_FREQUENT
            recentItems.isEmpty() -> VIEW_TYPE_EMPTY
            else -> VIEW_TYPE_RECENT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position, and the holder is cast to match, so holder and
        // type must come from the same getItemViewType result.
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            VIEW_TYPE_FREQUENT -> {
                val frequentItemViewHolder = holder as FrequentFoldersViewHolder
                // While favorites exist, every bind of the header creates a new QuickAccessAdapter
                // and LinearLayoutManager and attaches them to the inner list.
                if (favoriteItems.isNotEmpty()) {
                    frequentItemViewHolder.frequentFoldersList.layoutManager =
                        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    frequentItemViewHolder.adapter = QuickAccessAdapter(
                        context,
                        { position: Int ->
                                frequentItemViewHolder.let {
                                    // The lambda's position is the index inside the favorites
                                    // list, not the outer adapter position, which it shadows.
                                    frequentItemClick.invoke(position)
                                }

                        })

                    //setting adapter on change favorite list
                    frequentItemViewHolder.frequentFoldersList.adapter=frequentItemViewHolder.adapter

                    //updating frequent folders list
                    frequentItemViewHolder.adapter!!.items=favoriteItems
                    // Redraws the inner list after its items are replaced.
                    frequentItemViewHolder.adapter!!.notifyDataSetChanged()

                    // Title, list and container are all shown together, with the empty layout
                    // hidden.
                    frequentItemViewHolder.titleText.visibility=View.VISIBLE
                    frequentItemViewHolder.frequentFoldersList.visibility=View.VISIBLE
                    frequentItemViewHolder.emptyLayout.visibility=View.GONE
                    frequentItemViewHolder.container.visibility=View.VISIBLE
                }else{
                    // With no favorites, the list and container are hidden and the empty layout
                    // shown; titleText keeps whatever visibility it had before.
                    frequentItemViewHolder.frequentFoldersList.visibility=View.GONE
                    frequentItemViewHolder.emptyLayout.visibility=View.VISIBLE
                    frequentItemViewHolder.container.visibility=View.GONE
                }

            }
            VIEW_TYPE_RECENT -> {
                val recentItemViewHolder = holder as RecentItemViewHolder
                // With this flag false, RecyclerView keeps this holder out of its recycle pool.
                holder.setIsRecyclable(false)

                // Adjust index to account for the header
                val dataIndex = position - 1

                // A recent entry without drive data keeps its row space (INVISIBLE rather than
                // GONE), hides the divider and gets no listeners or text.
                if (recentItems[dataIndex].drive == null) {
                    recentItemViewHolder.parentLayout.visibility = View.INVISIBLE
                    recentItemViewHolder.divider.visibility = View.GONE
                } else {
                    recentItemViewHolder.parentLayout.visibility = View.VISIBLE
                    recentItemViewHolder.divider.visibility = View.VISIBLE
                    // The more button receives the adapter position, header included, while the
                    // row below receives dataIndex. For example, at position 1 the more button
                    // reports 1 and the row reports 0.
                    recentItemViewHolder.moreButton.setOnClickListener(
                        ItemClickListener(this, position)
                    )
                    recentItemViewHolder.parentLayout.setOnClickListener(
                        ItemSelectClickListener(this, dataIndex)
                    )
                    // Prefers shareRootMrkNm and falls back to objtNm when it is null.
                    recentItemViewHolder.nameText.text = recentItems[dataIndex].drive!!.shareRootMrkNm
                        ?: recentItems[dataIndex].drive!!.objtNm
                    val dateUtils: DateUtils = DateUtils
                    // usedDt is parsed as UTC in the ISO form with milliseconds and a literal Z.
                    val sdf = dateUtils.createFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    var date: Date? = null
                    date = if (recentItems[dataIndex].personalization?.usedDt != null) sdf.parse(
                        recentItems[dataIndex].personalization?.usedDt!!
                    ) else null
                    val dateUtil = DateUtils
                    val sdfCurrent = dateUtil.createFormat("yyyy-MM-dd HH:mm:ss")
                    sdfCurrent.timeZone = TimeZone.getTimeZone("UTC")
                    // Formats the current instant in UTC at second precision and parses it back.
                    // The result is the current time with milliseconds dropped.
                    val currentdate: Date = sdfCurrent.parse(sdfCurrent.format(Date()))!!
                    // Integer division truncates each step. For example, a use 5,400 s ago gives
                    // 90 minutes and 1 hour.
                    val diffInSec = (currentdate.time - date!!.time) / 1000
                    val diffInmin = diffInSec / 60
                    val diffInHours = diffInmin / 60
                    var timestamp: String? = null

                    // Maps the usedType code to a localized label. Several codes share a label,
                    // such as Updated or delete, and unknown codes are shown unchanged.
                    var operationType = recentItems[dataIndex].personalization?.usedType!!
                    operationType = when (operationType) {
                        "DOWNLOAD" -> context!!.getString(R.string.Download)
                        "CHGOWNER" -> context!!.getString(R.string.Updated)
                        "RENAME" -> context!!.getString(R.string.Renamed)
                        "DELETEPHY" -> context!!.getString(R.string.delete)
                        "DELETEPMT" -> context!!.getString(R.string.delete)
                        "CHGLNKOPTN" -> context!!.getString(R.string.Updated)
                        "CREATE_FILE_LINK" -> context!!.getString(R.string.link_shared)
                        "VERSIONDEL" -> context!!.getString(R.string.version_delete)
                        "VERSIONMOD" -> context!!.getString(R.string.version_modify)
                        "VERSIONRVT" -> context!!.getString(R.string.version_update)
                        "CRTPBLINK" -> context!!.getString(R.string.Updated)
                        "COPY" -> context!!.getString(R.string.copy)
                        "MOVE" -> context!!.getString(R.string.move)
                        "SHAREADD" -> context!!.getString(R.string.add_sahre_recipient)
                        "SHAREDEL" -> context!!.getString(R.string.delete_share_recipient)
                        "SHAREMOD" -> context!!.getString(R.string.modify_share_recipient)
                        "DELETE_FILE_LINK" -> context!!.getString(R.string.link_removed)
                        "WRKBYEXPLR" -> context!!.getString(R.string.Updated)
                        "VERSIONUP" -> context!!.getString(R.string.version_update)
                        "CHNGPER" -> context!!.getString(R.string.Updated)
                        "RESTORE" -> context!!.getString(R.string.restore)
                        "CREATE" -> context!!.getString(R.string.created)
                        "DELETE" -> context!!.getString(R.string.delete)
                        else -> operationType
                    }
                    // Picks the coarsest fitting unit. Over 24 whole hours shows the date as
                    // MM-dd; over 60 minutes shows hours; over 60 seconds shows minutes; otherwise
                    // seconds. Each form is followed by the operation label. Because the
                    // comparisons are strict, exactly 60 minutes shows "60" minutes, and exactly
                    // 24 hours shows "24" hours.
                    timestamp = if (diffInHours > 24) {
                        dateUtils.reformatDate(
                            recentItems[dataIndex].personalization?.usedDt!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "MM-dd"
                        ) + ", " + operationType
                    } else if (diffInmin > 60) {
                        "$diffInHours ${context!!.getString(R.string.hours_ago)}, $operationType"
                    } else if (diffInSec > 60) {
                        " $diffInmin ${context!!.getString(R.string.minutes_ago)}, $operationType"
                    } else {
                        "$diffInSec ${context!!.getString(R.string.seconds_ago)}, $operationType"
                    }
                    recentItemViewHolder.timeStampText.text = timestamp
                    // Starts from the plain folder icon; system folders, shared folders and files
                    // overwrite it below.
                    recentItemViewHolder.typeIcon.setImageResource(R.drawable.folder)
                    // Both are re-enabled on every bind because the not-viewable branch below
                    // disables them.
                    recentItemViewHolder.parentLayout.isEnabled = true
                    recentItemViewHolder.moreButton.isEnabled = true
                     // Only an objtSectCd of exactly "FOLDER" counts as a folder; every other
                     // value takes the file path.
                     val isFolder =
                        recentItems[dataIndex].drive!!.objtSectCd.equals("FOLDER")
                    if (isFolder) {
                        recentItemViewHolder.sharedIcon.visibility = View.GONE
                        // System folders always get the system icon, whatever their sharedCount.
                        if (recentItems[dataIndex].drive!!.onpstSectCd!! == "SYSTFOLDER") {
                            recentItemViewHolder.typeIcon.setImageResource(R.drawable.ic_folder_system)
                        } else {
                            //set if folder is shared
                            if (recentItems[dataIndex].sharedCount > 0) {
                                recentItemViewHolder.typeIcon.setImageResource(R.drawable.ic_folder_share)
                            } else {
                                recentItemViewHolder.typeIcon.setImageResource(R.drawable.folder)
                            }
                        }
                        recentItemViewHolder.parentLayout.setOnClickListener(
                            ItemSelectClickListener(
                                this,
                                dataIndex
                            )
                        )
                    } else {
                        // Files show shared state through the separate sharedIcon instead.
                        if (recentItems[dataIndex].sharedCount > 0) {
                            recentItemViewHolder.sharedIcon.visibility = View.VISIBLE
                        } else {
                            recentItemViewHolder.sharedIcon.visibility = View.GONE
                        }

                        // The extension is taken after the last dot and lowercased. For example,
                        // "report.PDF" gives "pdf", "a.tar.gz" gives "gz", and ".bashrc" or
                        // "name." give an empty string.
                        val fileString = recentItems[dataIndex].drive!!.objtNm!!
                        // extension only when the dot is neither first nor last
                        val dotIndex = fileString.lastIndexOf('.')
                        val fileExtension = if (dotIndex > 0 && dotIndex < fileString.length - 1)
                            fileString.substring(dotIndex + 1).lowercase(Locale.ROOT) else ""
                        recentItemViewHolder.typeIcon.setImageResource(DriveListHelper.getFileIconRes(fileExtension))
                        // Rows stay fully opaque unless the file cannot be viewed on mobile, which
                        // sets alpha to 0.5.
                        var alpha = 1f //Default
                       // A file not viewable on mobile is drawn in the sub-title color, with its
                       // more button and row click disabled. Its shared icon is hidden, and the
                       // timestamp text is replaced by a message.
                       if (!recentItems[dataIndex].extra!!.viewableOnMobile) {
                            recentItemViewHolder.nameText.setTextColor(
                                DriveHelper.getThemeColor(
                                    context!!,
                                    R.attr.body_home_text_sub_title_color,
                                    "default"
                                )
                            )
                            //disable more button
                            recentItemViewHolder.moreButton.isEnabled = false

                            //disable parent layout click
                            recentItemViewHolder.parentLayout.isEnabled = false

                            //shared visibility
                            // disable shared icon visibility
                            recentItemViewHolder.sharedIcon.visibility = View.GONE

                            // The message template is filled with the current user's allowNday
                            // value.
                            val message = String.format(
                                context!!.getString(R.string.viewable_on_mobile_not_allowed_message),
                                TokenHolder.user?.allowNday
                            )
                            recentItemViewHolder.timeStampText.text = message
                            alpha = 0.5f
                        } else {
                            recentItemViewHolder.nameText.setTextColor(
                                DriveHelper.getThemeColor(
                                    context!!,
                                    R.attr.body_text_title_color,
                                    "default"
                                )
                            )
                        }

                        // The same alpha goes to the icon, more button, timestamp and name, so a
                        // dimmed row fades as a whole.
                        recentItemViewHolder.typeIcon.alpha=alpha
                        recentItemViewHolder.moreButton.alpha=alpha
                        recentItemViewHolder.timeStampText.alpha=alpha
                        recentItemViewHolder.nameText.alpha=alpha
                    }

                    // The last data row sits at position recentItems.size because of the header.
                    // For example, with 3 items, position 3 hides its bottom line.
                    if (position == recentItems.size) {
                        recentItemViewHolder.bottomLine.visibility = View.GONE
                    } else {
                        recentItemViewHolder.bottomLine.visibility = View.VISIBLE
                    }
                    // view on right side of files/folders
                    val visible = recentItems[dataIndex].actionPolicy?.viewList
                    if (visible!!) {
                        recentItemViewHolder.moreButton.visibility = View.VISIBLE
                    } else {
                        recentItemViewHolder.moreButton.visibility = View.GONE
                    }
                }
            }
            VIEW_TYPE_EMPTY -> {
                // The empty-state layout is static, so there is nothing to bind.
                val emptyStateViewListHolder = holder as EmptyStateViewHolder

            }
        }
    }

    /**
     * adapter is assigned only while binding a header with at least one favorite.
     */
    inner class FrequentFoldersViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val frequentFoldersList: RecyclerView = itemView.findViewById(R.id.frequentFoldersRV)
        lateinit var adapter: QuickAccessAdapter
        val titleText: TextView = itemView.findViewById(R.id.frequentFoldersTitle)
        val emptyLayout: LinearLayout = itemView.findViewById(R.id.nofrequentolder)
        val container: RelativeLayout = itemView.findViewById(R.id.rlRecycle)
    }



    /**
     * Holds the views of one recent row; onBindViewHolder sets their content, visibility, alpha
     * and listeners.
     */
    inner class RecentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeIcon: ImageView = itemView.findViewById(R.id.typeicon)
        val nameText: TextView = itemView.findViewById(R.id.filesNameTV)
        val timeStampText: TextView = itemView.findViewById(R.id.filesTimeStampTV)
        val parentLayout: LinearLayout = itemView.findViewById(R.id.parentLL)
        val sharedIcon: ImageView = itemView.findViewById(R.id.sharedfile)
        val bottomLine: TextView = itemView.findViewById(R.id.bottomviewline)
        val moreButton: ImageView = itemView.findViewById(R.id.more)
        val divider: LinearLayout = itemView.findViewById(R.id.divider)
    }

    /**
     * Wraps the static no_recent_file layout.
     */
    inner class EmptyStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * The three values only need to be distinct, since onCreateViewHolder and onBindViewHolder
         * compare against them.
         */
        private const val VIEW_TYPE_FREQUENT = 1
        private const val VIEW_TYPE_RECENT = 0
        private const val VIEW_TYPE_EMPTY = 2
    }
}
