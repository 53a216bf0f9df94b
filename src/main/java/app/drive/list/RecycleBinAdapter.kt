/*
 * Shows recycle-bin entries as RecyclerView rows and keeps a sort header on the first row.
 * setItems or replaceItems swap the whole list and redraw every row. onBindViewHolder then sets up
 * each row from its deletion code, its multi-select state, whether it is a folder or a file, and
 * its deletion and expiry dates. Clicks go to listener objects built with this adapter and the
 * row's position. showHeader reveals the header on the holder last bound at position 0, so it only
 * has an effect after a first bind.
 */
package app.drive.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.RecylebinItemItem
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import java.text.SimpleDateFormat
import java.util.Locale

class RecycleBinAdapter(
    val context: Context?,
    val actionListener: ActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set on every bind; showHeader checks isInitialized so that it does nothing before any row
     * has been bound.
     */
    lateinit var currentHolder: RecycleBinViewHolder
    /**
     * Kept so that showHeader can reach the first row's header views outside of binding.
     */
    private var headerHolder: RecycleBinViewHolder? = null
    var driveItems = ArrayList<DriveItem>()
    var recycleItems = ArrayList<RecylebinItemItem>()
    /**
     * Parses permDeleteDueDt, while timestampFormat parses objtDelDt; shortDateFormat then prints
     * both as month and day only.
     */
    val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    val shortDateFormat = SimpleDateFormat("MM-dd")

    /**
     * Indexes the list returned by DriveListHelper.getSortItems, so it must stay inside that
     * list's range or binding row 0 throws.
     */
    var sortIndex: Int = 0
    /**
     * When false, binding row 0 leaves the header text and image untouched; showHeader sets it
     * back to true.
     */
    var headerVisible = true

    lateinit var deletedByUserText: String
    lateinit var retentionPeriodText: String
    lateinit var nonCompliantText: String

    /**
     * The three status strings are loaded only when context is non-null; otherwise they stay
     * uninitialized and reading one during binding throws.
     */
    init {
        context?.let {
            deletedByUserText = it.getString(R.string.deleted_by_user)
            retentionPeriodText = it.getString(R.string.retention_period_expired)
            nonCompliantText = it.getString(R.string.non_compliance_detected)
        }
    }

    /**
     * Replaces the whole list and redraws every row; replaceItems does the same.
     */
    fun setItems(items: List<RecylebinItemItem>) {
        recycleItems.clear()
        recycleItems.addAll(items)
        notifyDataSetChanged()
    }

    fun replaceItems(items: List<RecylebinItemItem>) {
        recycleItems.clear()
        recycleItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = recycleItems.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Keeps this holder out of RecyclerView's reuse pool, so its views are not handed to
        // another position.
        holder.setIsRecyclable(false)
        val viewHolder = holder as RecycleBinViewHolder
        // The most recently bound holder, whatever its position; showHeader acts on the holder
        // last bound at position 0.
        currentHolder = viewHolder

        // Show sort header for first item
        if (position == 0) {
            // Remembered so that showHeader can make this row's header visible later.
            headerHolder = viewHolder
            if (headerVisible) {
                // Fetches the sort options for the recycle bin and takes the entry at sortIndex;
                // its label selects the text and drawable shown in the header.
                val sortDescription = DriveListHelper.getSortItems(context!!, "recycle_bin_detail")
                val sortLabel = DriveHelper.getSortItem(context, sortDescription[sortIndex].labelText, false)
                viewHolder.modifyText.text = sortLabel.labelText
                viewHolder.modifiedImage.setImageDrawable(sortLabel.drawable)
            }
        } else {
            // Every row other than the first hides the header area.
            viewHolder.modifyLayout.visibility = View.GONE
        }

        val recycleItem = recycleItems[position]
        // Resets the views that later steps may change, so each bind starts from the same state.
        viewHolder.topLayout.visibility = View.VISIBLE
        viewHolder.dividerView.visibility = View.VISIBLE
        viewHolder.sharedIcon.visibility = View.GONE
        viewHolder.checkBox.visibility = View.GONE

        // Configure based on deletion type
        when (recycleItem.objtDelCd) {
            "DTEMPORARY" -> {
                // Only user-deleted items get the more button; compliance and retention deletions
                // show a status but no menu, and any other code hides both.
                viewHolder.moreButton.visibility = View.VISIBLE
                viewHolder.deletedStatusText.visibility = View.VISIBLE
                viewHolder.deletedStatusText.text = deletedByUserText
            }
            "DCPGS" -> {
                viewHolder.moreButton.visibility = View.GONE
                viewHolder.deletedStatusText.visibility = View.VISIBLE
                viewHolder.deletedStatusText.text = nonCompliantText
            }
            "DPRSRVEXP" -> {
                viewHolder.moreButton.visibility = View.GONE
                viewHolder.deletedStatusText.visibility = View.VISIBLE
                viewHolder.deletedStatusText.text = retentionPeriodText
            }
            else -> {
                viewHolder.deletedStatusText.visibility = View.GONE
                viewHolder.moreButton.visibility = View.GONE
            }
        }

        // Handle multi-select mode
        if (recycleItem.isMultiSelectEnabled) {
            // In multi-select mode the checkbox takes the place of the more button.
            viewHolder.moreButton.visibility = View.GONE
            viewHolder.checkBox.visibility = View.VISIBLE
            if (recycleItem.isSelected) {
                // A selected item is drawn checked, with the selection background, only when its
                // code is one of the three known ones; any other code is drawn unchecked.
                if (recycleItem.objtDelCd != "DTEMPORARY" &&
                    recycleItem.objtDelCd != "DPRSRVEXP" &&
                    recycleItem.objtDelCd != "DCPGS") {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.ic_body_checkbox_off)
                    viewHolder.topLayout.setBackgroundColor(
                        DriveHelper.getThemeColor(context!!, R.attr.body_background_color, "default")
                    )
                } else {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.ic_body_checkbox_on)
                    viewHolder.topLayout.setBackgroundColor(
                        DriveHelper.getThemeColor(context!!, R.attr.body_select_background_color, "default")
                    )
                }
            } else {
                viewHolder.checkBox.setBackgroundResource(R.drawable.ic_body_checkbox_off)
                viewHolder.topLayout.setBackgroundColor(
                    DriveHelper.getThemeColor(context!!, R.attr.body_background_color, "default")
                )
            }
        } else {
            // Outside multi-select the more button follows the same rule as above: visible only
            // for DTEMPORARY.
            viewHolder.moreButton.visibility =
                if (recycleItem.objtDelCd == "DTEMPORARY") View.VISIBLE else View.GONE
        }

        // Setup click listeners
        viewHolder.moreButton.setOnClickListener(MoreClickListener(this, position))
        // Each listener captures the position at bind time together with this adapter.
        viewHolder.modifyLayout.setOnClickListener(SortClickListener(this, position))
        viewHolder.checkBox.setOnClickListener(CheckClickListener(this, position))

        // The long-click listener is attached only outside multi-select mode.
        if (!recycleItems[position].isMultiSelectEnabled) {
            viewHolder.itemLayout.setOnLongClickListener(AdapterLongClickListener(this, position))
        }
        viewHolder.itemLayout.setOnClickListener(ItemClickListener(this, position))

        // Set file name and icon
        viewHolder.fileNameText.text = recycleItem.objtNm
        // Folders take their icon from onpstSectCd; files take theirs from the file-name
        // extension.
        val isFolder = recycleItem.objtSectCd == "FOLDER"

        if (isFolder) {
            // System folders get a separate icon; every other folder gets the plain one.
            val iconRes = if (recycleItem.onpstSectCd == "SYSTFOLDER")
                R.drawable.ic_folder_system else R.drawable.folder
            viewHolder.fileNameText.setTextColor(
                DriveHelper.getThemeColor(context!!, R.attr.body_text_title_color, "default")
            )
            viewHolder.typeIcon.setImageResource(iconRes)
        } else {
            viewHolder.fileNameText.setTextColor(
                DriveHelper.getThemeColor(context!!, R.attr.body_text_title_color, "default")
            )
            val fileName = recycleItems[position].objtNm
            val dotIndex = fileName.lastIndexOf('.')
            var extension = ""
            // Requires a dot that is neither first nor last: "Report.PDF" gives "pdf", while
            // ".profile" and "name." leave the extension empty.
            if (dotIndex > 0 && dotIndex < fileName.length - 1) {
                extension = fileName.substring(dotIndex + 1).lowercase(Locale.ROOT)
            }
            val iconRes = DriveListHelper.getFileIconRes(extension)
            viewHolder.typeIcon.setImageResource(iconRes)
        }

        // Format and display dates
        var fileSizeText = ""
        // The size, prefixed with " | ", is added only for files.
        if (!isFolder) {
            fileSizeText = " | ${DriveListHelper.formatFileSize(recycleItem.fileSize)}"
        }

        // If parsing the deletion date fails, nothing is appended. If only the expiry date fails,
        // the deletion text is already shown and the expiry is skipped.
        try {
            val deleteDate = timestampFormat.parse(recycleItem.objtDelDt)
            val formattedDate = shortDateFormat.format(deleteDate)

            // A missing deleting user is shown as the System string.
            val userText = if (recycleItem.objtDelUserNm == null) {
                " : $formattedDate ${context!!.getString(R.string.System)}"
            } else {
                " : $formattedDate ${recycleItem.objtDelUserNm}"
            }
            // append adds to whatever text the view already holds rather than replacing it.
            viewHolder.timestampText.append(userText + fileSizeText)

            // The expiry day is shown only when a due date is present.
            if (recycleItem.permDeleteDueDt.isNotEmpty()) {
                val expiryDate = isoDateFormat.parse(recycleItem.permDeleteDueDt)
                val expiryFormatted = shortDateFormat.format(expiryDate)
                viewHolder.statusText.append(" $expiryFormatted")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every row uses the same layout, whatever the viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recylerlist_my_files, parent, false)
        return RecycleBinViewHolder(view)
    }

    /**
     * Looks up each child view once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    inner class RecycleBinViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val topLayout: ConstraintLayout = itemView.findViewById(ViewIds.topLayout)
        val modifyLayout: LinearLayout = itemView.findViewById(ViewIds.modify_layout)
        val fileNameText: TextView = itemView.findViewById(ViewIds.filesNameTV)
        val deletedStatusText: TextView = itemView.findViewById(ViewIds.tvDeletedStatus)
        val typeIcon: ImageView = itemView.findViewById(ViewIds.typeicon)
        val itemLayout: LinearLayout = itemView.findViewById(ViewIds.item1)
        val moreButton: ImageView = itemView.findViewById(ViewIds.more)
        val timestampText: TextView = itemView.findViewById(ViewIds.filesTimeStampTV)
        val dividerView: View = itemView.findViewById(ViewIds.divider_view)
        val sharedIcon: ImageView = itemView.findViewById(ViewIds.sharedfile)
        val checkBox: ImageView = itemView.findViewById(ViewIds.ivCheckBox)
        val modifiedImage: ImageView = itemView.findViewById(ViewIds.modified_image)
        val modifyText: TextView = itemView.findViewById(ViewIds.modify_text)
        val statusText: TextView = itemView.findViewById(ViewIds.statusTv)
    }

    /**
     * Sets headerVisible so that the next bind of row 0 fills the header, and shows the header
     * views on the holder last bound at position 0, if there is one.
     */
    fun showHeader() {
        if (::currentHolder.isInitialized) {
            headerVisible = true
            headerHolder?.modifyLayout?.visibility = View.VISIBLE
            headerHolder?.modifyText?.visibility = View.VISIBLE
        }
    }
}
