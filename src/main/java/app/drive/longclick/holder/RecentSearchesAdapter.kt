/*
 * Shows search results as RecyclerView rows. setItems replaces the DriveItem list and addItems
 * appends to it, and both also store the query and the total-count text that binding reads.
 * onBindViewHolder fills each row from its DriveItem: it highlights query matches, picks icons and
 * enabled state by folder, file and mobile viewability, and builds a breadcrumb path. Row taps
 * reach itemClick through FolderItemClickListener, and more-icon taps reach moreClick through
 * FileMoreClickListener. Both listeners carry the position from the bind. Row 0 also carries the
 * total-results header.
 */
package app.drive.longclick.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.auth.TokenHolder
import app.media.files.DateUtils
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem
import java.util.Locale

class RecentSearchesAdapter(
    val context: Context,
    val moreClick: (Int) -> Unit,
    val itemClick: (Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Backing list for the rows: setItems clears it, addItems appends to it, and getItemCount
     * reports its size.
     */
    private var items: MutableList<DriveItem> = mutableListOf()
    /**
     * Count text shown only in the header of the row at position 0; it is stored as given.
     */
    private var totalText: String = ""
    /**
     * Query whose matches DriveListHelper.highlightMatches marks in each row's name and timestamp
     * text.
     */
    private var searchedString: String = ""

    /**
     * Replaces the whole list and then redraws every row. The count text and query arrive with the
     * items so that all three stay in step.
     */
    fun setItems(items1: List<DriveItem>, searchedString: String, totaltext: String) {
        this.items.clear()
        this.totalText = totaltext
        this.items.addAll(items1)
        this.searchedString = searchedString
        notifyDataSetChanged()
    }

    /** Appends the next page of items after the ones already shown. */
    fun addItems(items1: List<DriveItem>, searchedString: String, totaltext: String) {
        // The list is not cleared here. notifyDataSetChanged rebinds all rows, so the row-0 header
        // also picks up the new totalText.
        this.totalText = totaltext
        this.items.addAll(items1)
        this.searchedString = searchedString
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecentSearchesViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.recent_searches_item,
                parent,
                false
            )
        )

    }

    inner class RecentSearchesViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var topLayout: LinearLayout = view.findViewById(ViewIds.topLayout)
        var filesNameView: TextView = view.findViewById(ViewIds.filesNameTV)
        var typeIcon: ImageView = view.findViewById(ViewIds.typeicon)
        var item1Layout: LinearLayout = view.findViewById(ViewIds.item1)
        var moreIcon: ImageView = view.findViewById(ViewIds.more)
        val sharedIcon: ImageView = view.findViewById(ViewIds.sharedfile)
        val pathText: TextView = view.findViewById(ViewIds.filespath)
        val timestampText: TextView = view.findViewById(ViewIds.filesTimeStampTV)
        val bottomLine: TextView = view.findViewById(ViewIds.bottomviewline)
        val recentlySearchedText: TextView = view.findViewById(ViewIds.recentlysearcheditem)
        val countSearchLayout: LinearLayout = view.findViewById(ViewIds.countsearch)
        val totalText: TextView = view.findViewById(ViewIds.totaltext)
        val countSearchText: TextView = view.findViewById(ViewIds.countsearchtext)
        val resultsText: TextView = view.findViewById(ViewIds.resultstext)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only RecentSearchesViewHolder is ever created, so this cast holds for every row.
        val viewHolder = holder as RecentSearchesViewHolder
        val drive = items[position].drive

        // Rows without a drive keep their layout space but hide their content; see the final else
        // branch.
        if (drive != null) {
            viewHolder.topLayout.visibility = View.VISIBLE
            viewHolder.setIsRecyclable(false)
            var name = ""
            // The share-root name, when present, is shown instead of the object name.
            if (drive.shareRootMrkNm != null) {
                name = drive.shareRootMrkNm!!
            } else {
                name = drive.objtNm!!
            }
            DriveListHelper.highlightMatches(
                searchedString,
                name,
                viewHolder.filesNameView
            )


            // The raw date string must be non-null; it is also passed to DateUtils for the status
            // line built below.
            val updateDate = drive.objtStatChgDt!!

            DriveListHelper.highlightMatches(
                searchedString,
                updateDate,
                viewHolder.timestampText
            )

            // The listener captures this bind's position, and it calls moreClick only after the
            // activity gate passes.
            viewHolder.moreIcon.setOnClickListener(FileMoreClickListener(this, position))


            // Builds "Updated <date> <user>". With no user name the text ends in a trailing space
            // instead. Files then append their size, and non-viewable files replace the whole
            // text.
            var version: String = if (items[position].users?.objtStatChgUser?.userNm != null) {
                (context.resources.getString(R.string.Updated)
                        + " " + DateUtils.instance.formatDisplayDate(updateDate) +
                        " " + items[position].users?.objtStatChgUser?.userNm)
            } else {
                (context.resources.getString(R.string.Updated) + " "
                        + DateUtils.instance.formatDisplayDate(updateDate) + " ")

            }


            // Kotlin's nullable equals makes a null objtSectCd count as a file, not a folder.
            val isFolder = drive.objtSectCd.equals("FOLDER")


            if (isFolder) {

                viewHolder.item1Layout.setOnClickListener(FolderItemClickListener(this, position))
                viewHolder.sharedIcon.visibility = View.GONE
                // onpstSectCd must be non-null for folders. "SYSTFOLDER" always gets the
                // shared-folder icon; other folders get it only when sharedCount > 0.
                val systFolder =
                    drive.onpstSectCd!!


                if (systFolder == "SYSTFOLDER") viewHolder.typeIcon.setImageResource(
                    R.drawable.ic_folder_share
                ) else {

                    if (items[position].sharedCount > 0) {
                        viewHolder.typeIcon.setImageResource(R.drawable.ic_folder_share)
                    } else {
                        viewHolder.typeIcon.setImageResource(R.drawable.folder)
                    }
                }

            } else {
                // Falls back to "0" when there is no version or file size. For example, "Updated
                // <date> " becomes "Updated <date>  | 0".
                val size =
                    if (items[position].version?.fileSize != null) items[position].version?.fileSize?.let {
                        DriveListHelper.formatFileSize(
                            it
                        )
                    }
                        ?: "0" else "0"
                version += " | $size"

                val fileName = drive.objtNm!!

                // Example: "Report.PDF" gives "pdf". ".env" (dot at index 0), "notes." (dot last)
                // and a name with no dot all give an empty extension.
                val dotIndex = fileName.lastIndexOf('.')
                val extension = if (dotIndex > 0 && dotIndex < fileName.length - 1) {
                    fileName.substring(dotIndex + 1).lowercase(Locale.ROOT)
                } else {
                    ""
                }

                // extra must be non-null for files. viewableOnMobile decides colour, click
                // handling, enabled state and alpha below.
                val viewable = items[position].extra!!.viewableOnMobile

                viewHolder.typeIcon.setImageResource(DriveListHelper.getFileIconRes(extension))

                if (items[position].sharedCount > 0) {
                    viewHolder.sharedIcon.visibility = View.VISIBLE
                } else {
                    viewHolder.sharedIcon.visibility = View.GONE
                }

                var alpha = 1.0f

                // Non-viewable files get the sub-title colour, no shared icon and no row click
                // listener in this bind.
                if (viewable.not()) {

                    viewHolder.filesNameView.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_home_text_sub_title_color,
                            "default"
                        )
                    )
                    viewHolder.sharedIcon.visibility = View.GONE

                    // The whole status line, size included, is replaced by the not-allowed
                    // message, with the user's allowNday filled into its format.
                    version =
                        String.format(
                            context.getString(R.string.viewable_on_mobile_not_allowed_message),
                            TokenHolder.user?.allowNday
                        )
                    alpha = 0.5f
                } else {
                    viewHolder.item1Layout.setOnClickListener(
                        FolderItemClickListener(
                            this,
                            position
                        )
                    )

                    viewHolder.filesNameView.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_title_color,
                            "default"
                        )
                    )
                }

                // Disabled views don't deliver taps, so the more icon stays inert for non-viewable
                // files even though its listener was set above.
                viewHolder.item1Layout.isEnabled = viewable
                viewHolder.moreIcon.isEnabled = viewable
                viewHolder.topLayout.isEnabled = viewable

                // Half opacity marks non-viewable files; viewable ones are set back to 1.0
                // explicitly.
                viewHolder.typeIcon.alpha = alpha
                viewHolder.moreIcon.alpha = alpha
                viewHolder.filesNameView.alpha = alpha
                viewHolder.timestampText.alpha = alpha

            }

            viewHolder.timestampText.text = version

            // The divider is hidden only under the last row.
            if (position == items.size - 1) {
                viewHolder.bottomLine.visibility = View.GONE
            } else {
                viewHolder.bottomLine.visibility = View.VISIBLE
            }
            if (isFolder) viewHolder.sharedIcon.visibility = View.GONE
            // extra must be non-null here for folders too. Example: path entries named Root, Docs
            // and Specs give "Root > Docs > Specs".
            if (items[position].extra!!.pathVals != null) {
                var path = ""
                val pathVals = items[position].extra!!.pathVals
                for (i in pathVals!!.indices) {

                    if (i < pathVals.size - 1) {
                        path += "${pathVals[i].objtNm} > "

                    } else {
                        path += pathVals[i].objtNm
                    }
                }


                viewHolder.pathText.text = path

                viewHolder.pathText.visibility = View.VISIBLE
            } else {
                viewHolder.pathText.visibility = View.GONE
            }


            // The more icon is shown only when the action policy allows viewList.
            if (items[position].actionPolicy?.viewList!!) {

                viewHolder.moreIcon.visibility = View.VISIBLE

            } else {
                viewHolder.moreIcon.visibility = View.GONE
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's height, and the header below is still set
            // for position 0.
            viewHolder.topLayout.visibility = View.INVISIBLE
        }


        // The recently-searched label is always hidden in this adapter.
        viewHolder.recentlySearchedText.visibility = View.GONE
        // Row 0 shows the header "Total <totalText> <results text>" above its content, whether or
        // not it has a drive.
        if (position == 0) {

            viewHolder.countSearchLayout.visibility = View.VISIBLE

            viewHolder.totalText.text = context.getString(R.string.Total) + " "
            viewHolder.countSearchText.text = totalText
            viewHolder.resultsText.text = " " + context.getString(R.string.results_search)
        } else {
            viewHolder.countSearchLayout.visibility = View.GONE
        }

    }

}
