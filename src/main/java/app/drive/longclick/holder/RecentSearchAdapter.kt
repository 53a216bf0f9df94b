/*
 * Binds search-result drive items into RecyclerView rows, highlighting the current search keyword
 * inside each item name. updateItems swaps the list and keyword together and then redraws every
 * row; onBindViewHolder reads both for each position. Folders always show full opacity and
 * enabled, while files are dimmed and disabled when their extra data marks them not viewable on
 * mobile. Each row also gets an icon chosen by folder state or file extension, an optional
 * breadcrumb path, and a divider on every row except the last.
 */
package app.drive.longclick.holder

import android.content.Context
import android.util.Log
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

class RecentSearchAdapter(
    val context: Context,
    val onMoreClick: (Int) -> Unit,
    val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only through updateItems, which reuses this same list object. Every entry must carry
     * non-null drive and extra, because binding dereferences both with !!.
     */
    var items: MutableList<DriveItem> = mutableListOf()
    /**
     * Substring that highlightMatches marks in each bound row's name; it is replaced together with
     * the items.
     */
    var searchKeyword: String = ""

    /**
     * Clears and refills the existing list rather than assigning a new one, then
     * notifyDataSetChanged rebinds every visible row. An empty newItems leaves zero rows.
     */
    fun updateItems(newItems: List<DriveItem>, searchedString: String) {
        items.clear()
        items.addAll(newItems)
        searchKeyword = searchedString
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recent_searches_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        // Hidden on every row, so the alpha and enabled changes further down act on an invisible
        // view.
        holder.moreButton.visibility = View.GONE
        val drive = items[position].drive!!
        // The displayed name prefers shareRootMrkNm and falls back to objtNm, which must then be
        // non-null. The file branch below uses the same rule to find the extension.
        DriveListHelper.highlightMatches(
            searchKeyword,
            drive.shareRootMrkNm ?: items[position].drive?.objtNm!!,
            holder.fileNameText
        )

        holder.timeStampText.visibility = View.GONE

        // Sets text on a view that stays GONE. objtStatChgDt!! still throws if it is null. For
        // non-viewable files, the branch below overwrites this text with the restriction message.
        holder.timeStampText.text = DateUtils.formatDisplayDate(items[position].drive?.objtStatChgDt!!)
        holder.moreButton.setOnClickListener(AdapterMoreClickListener(this, position))
        var alpha: Float
        // A type counts as a folder when objtSectCd contains "FOLDER" anywhere. A null objtSectCd
        // falls through to the file branch.
        if (items[position].drive!!.objtSectCd?.contains("FOLDER") == true) {
            holder.itemLayout.setOnClickListener(AdapterItemClickListener(this, position))
            // onpstSectCd must be non-null for folders. The shared-folder icon appears for
            // "SYSTFOLDER" or for any sharedCount above zero; otherwise the plain folder icon is
            // used.
            if (items[position].drive!!.onpstSectCd!! == "SYSTFOLDER") {
                holder.typeIcon.setImageResource(R.drawable.ic_folder_share)
            } else if (items[position].sharedCount > 0) {
                holder.typeIcon.setImageResource(R.drawable.ic_folder_share)
            } else {
                holder.typeIcon.setImageResource(R.drawable.folder)
            }

            // Returning true consumes the long press, so nothing else reacts to it.
            holder.itemLayout.setOnLongClickListener { true }
            // Holders are recycled, so each branch sets alpha, text color and enabled state again.
            // Otherwise a folder could keep the dimmed look of a file previously bound to the same
            // holder.
            alpha = 1.0f
            holder.fileNameText.setTextColor(
                DriveHelper.getThemeColor(
                    context,
                    R.attr.body_text_title_color,
                    "default"
                )
            )
            holder.typeIcon.alpha = alpha
            holder.moreButton.alpha = alpha
            holder.fileNameText.alpha = alpha
            holder.timeStampText.alpha = alpha
            holder.itemLayout.isEnabled = true
            holder.moreButton.isEnabled = true
            holder.topLayout.isEnabled = true

        } else {
            val fileNameWithExtension = items[position].drive!!.shareRootMrkNm ?: items[position].drive!!.objtNm!!

            // Extract the file extension
            val dotIndex = fileNameWithExtension.lastIndexOf('.')
            // The extension is taken only when the dot is neither the first nor the last
            // character. "report.PDF" gives dot index 6 and "pdf". ".bashrc" and "notes." both
            // give "". Locale.ROOT keeps the lowercasing independent of the device language.
            val fileExtension = if (dotIndex > 0 && dotIndex < fileNameWithExtension.length - 1) {
                fileNameWithExtension.substring(dotIndex + 1).lowercase(Locale.ROOT)
            } else {
                ""
            }
             val resId = DriveListHelper.getFileIconRes(fileExtension)
            holder.typeIcon.setImageResource(resId)

            // Decides both the dimmed look and whether the row gets a click listener at all.
            val viewableOnMobile = items[position].extra!!.viewableOnMobile
            if (!viewableOnMobile) {
                alpha = 0.5f
                holder.fileNameText.setTextColor(
                    DriveHelper.getThemeColor(
                        context,
                        R.attr.body_home_text_sub_title_color,
                        "default"
                    )
                )
                val str = context.getString(R.string.viewable_on_mobile_not_allowed_message)
                // The string resource is a format template filled with the user's allowNday.
                val nDayAllow = String.format(str, TokenHolder.user?.allowNday)
                holder.timeStampText.text = nDayAllow
            } else {
                alpha = 1.0f
                holder.itemLayout.setOnClickListener(AdapterItemClickListener(this, position))
                holder.fileNameText.setTextColor(
                    DriveHelper.getThemeColor(
                        context,
                        R.attr.body_text_title_color,
                        "default"
                    )
                )
            }
            holder.typeIcon.alpha = alpha
            holder.moreButton.alpha = alpha
            holder.fileNameText.alpha = alpha
            holder.timeStampText.alpha = alpha
            // Enabled state follows viewableOnMobile directly, so dimmed rows also stop responding
            // to touch.
            holder.itemLayout.isEnabled = viewableOnMobile
            holder.moreButton.isEnabled = viewableOnMobile
            holder.topLayout.isEnabled = viewableOnMobile
        }
        // Only the final row hides its divider; every other row shows it.
        if (position == items.size - 1) {
            holder.Bottom_Line.visibility = View.GONE
        } else {
            holder.Bottom_Line.visibility = View.VISIBLE
        }

        // Joins the objtNm of each path entry with " > ", with no separator after the last. For
        // example, [Root, Docs, Q1] gives "Root > Docs > Q1". An empty list leaves the text "" but
        // still visible.
        if (items[position].extra!!.pathVals != null) {
            var paths = ""
            val pathVals = items[position].extra!!.pathVals!!
            for (i in 0 until pathVals.size) {
                if (i < pathVals.size - 1) {
                    paths += (pathVals[i].objtNm + " > ")

                } else {
                    paths += pathVals[i].objtNm
                }
            }
            Log.e("pathpath",paths)
            holder.pathText.text = paths
            holder.pathText.visibility = View.VISIBLE
        } else {
            holder.pathText.visibility = View.GONE

        }
        // The "recently searched" label is hidden on every bound row.
        holder.recently_searched_Item.visibility = View.GONE
    }

    /**
     * Looks up each child view once per inflated row, by ids from ViewIds.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var topLayout = view.findViewById<LinearLayout>(ViewIds.topLayout)
        var fileNameText = view.findViewById<TextView>(ViewIds.filesNameTV)
        var typeIcon = view.findViewById<ImageView>(ViewIds.typeicon)
        var itemLayout = view.findViewById<LinearLayout>(ViewIds.item1)
        var moreButton = view.findViewById<ImageView>(ViewIds.more)
        val pathText = view.findViewById<TextView>(ViewIds.filespath)
        val timeStampText = view.findViewById<TextView>(ViewIds.filesTimeStampTV)
        val Bottom_Line = view.findViewById<TextView>(ViewIds.bottomviewline)
        val recently_searched_Item = view.findViewById<TextView>(ViewIds.recentlysearcheditem)
    }

}
