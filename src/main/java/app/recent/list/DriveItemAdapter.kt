/*
 * Binds DriveItem entries into rows of the recent-searches layout, each showing a name, a type
 * icon and an optional parent path. onBindViewHolder splits on whether the entry is a folder or a
 * file. Folders always stay enabled and clickable. Files flagged as not viewable on mobile are
 * dimmed and disabled and get no click listener. Clicks go through RecentItemClickListener, which
 * receives this adapter and the row position. The adapter reads the public items list on every
 * bind and never modifies it.
 */
package app.recent.list

import android.annotation.SuppressLint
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
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.DateUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem

class DriveItemAdapter(val context: Context, val itemClick: (position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read directly by getItemCount and onBindViewHolder, so RecyclerView only shows a change
     * after the adapter is notified.
     */
    var items: MutableList<DriveItem> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the row's child views once per inflated row, using ids from ViewIds rather than
     * R.id.
     */
    inner class DriveItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        var topLayout: LinearLayout = itemView.findViewById(ViewIds.topLayout)
        var nameText: TextView = itemView.findViewById(ViewIds.filesNameTV)
        var typeIcon: ImageView = itemView.findViewById(ViewIds.typeicon)
        var itemLayout: LinearLayout = itemView.findViewById(ViewIds.item1)
        var moreButton: ImageView = itemView.findViewById(ViewIds.more)
        val timeStampText: TextView = itemView.findViewById(ViewIds.filesTimeStampTV)
        val sharedIcon: ImageView = itemView.findViewById(ViewIds.sharedfile)
        val pathText: TextView = itemView.findViewById(ViewIds.filespath)
        val bottomLine: TextView = itemView.findViewById(ViewIds.bottomviewline)
        val recentItemText: TextView = itemView.findViewById(ViewIds.recentlysearcheditem)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return DriveItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recent_searches_item, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every bind starts from enabled and fully opaque because holders are recycled; only a
        // file that is not viewable on mobile lowers these to false and 0.5.
        var isEnabled = true
        var transparent = 1.0f
        // The cast holds because onCreateViewHolder only creates DriveItemHolder; any other holder
        // type would throw ClassCastException.
        holder as DriveItemHolder
        holder.moreButton.visibility = View.GONE
        // The share root label takes priority over the object name when present; drive must be
        // non-null, and so must objtNm when there is no label, or !! throws.
        holder.nameText.text =
            if (items[position].drive!!.shareRootMrkNm == null) items[position].drive?.objtNm!! else items[position].drive!!.shareRootMrkNm
        // A null drive or objtStatChgDt throws NullPointerException here, so every item needs a
        // change date.
        holder.timeStampText.text = DateUtils.formatDisplayDate(items[position].drive?.objtStatChgDt!!)
        holder.timeStampText.visibility = View.GONE
        // equals on a nullable String treats a null objtSectCd as not a folder, so such entries
        // fall through to the file branch.
        if (items[position].drive!!.objtSectCd.equals("FOLDER")) {
            holder.sharedIcon.visibility = View.GONE
            val recentItemClickListener = RecentItemClickListener(this , position)
            holder.itemLayout.setOnClickListener(recentItemClickListener)
            // System folders always get the shared-folder icon. Other folders get it only when
            // sharedCount is above zero: 3 shares gives ic_folder_share, 0 gives the plain folder.
            // onpstSectCd must be non-null for folders.
            if (items[position].drive!!.onpstSectCd!! == "SYSTFOLDER") {
                holder.typeIcon.setImageResource(R.drawable.ic_folder_share)
            } else {
                if (items[position].sharedCount > 0)
                    holder.typeIcon.setImageResource(R.drawable.ic_folder_share)
                else
                    holder.typeIcon.setImageResource(R.drawable.folder)
            }
            // Returning true consumes long presses, so they are handled here and do not reach the
            // click listener.
            holder.itemLayout.setOnLongClickListener { true }
            holder.nameText.setTextColor(
                DriveHelper.getThemeColor(
                    context,
                    R.attr.body_text_title_color,
                    "default"
                )
            )
            // Set explicitly so that a recycled holder that last showed a dimmed file comes back
            // enabled and opaque.
            holder.itemLayout.setEnabled(isEnabled);
            holder.moreButton.setEnabled(isEnabled);
            holder.topLayout.setEnabled(isEnabled);

            holder.typeIcon.setAlpha(transparent);
            holder.moreButton.setAlpha(transparent);
            holder.nameText.setAlpha(transparent);
            holder.timeStampText.setAlpha(transparent);
        } else {
            if (items[position].sharedCount > 0)
                holder.sharedIcon.visibility = View.VISIBLE
            else
                holder.sharedIcon.visibility = View.GONE

            // The file icon is chosen from the lowercased extension of objtNm, which must be
            // non-null.
            val fileExtension = DriveListHelper.getLowerCaseExtension(items[position].drive!!.objtNm!!)

            val imageIconId: Int = DriveListHelper.getFileIconRes(fileExtension)

            holder.typeIcon.setImageResource(imageIconId)

            // Because of == false, a null viewableOnMobile counts as viewable; extra itself must
            // be non-null.
            if (items[position].extra!!.viewableOnMobile == false) {
                isEnabled = false
                transparent = 0.5f
                holder.nameText.setTextColor(
                    DriveHelper.getThemeColor(
                        context,
                        R.attr.body_home_text_sub_title_color,
                        "default"
                    )
                )

                holder.sharedIcon.visibility = View.GONE
                // Replaces the date with a message filled in with the user's allowNday; if
                // TokenHolder.user is null, null is passed as the format argument.
                holder.timeStampText.text = String.format(context.getString(R.string.viewable_on_mobile_not_allowed_message), TokenHolder.user?.allowNday)
            } else {
                val recentItemClickListener = RecentItemClickListener(this , position)
                holder.itemLayout.setOnClickListener(recentItemClickListener)
                holder.nameText.setTextColor(
                    DriveHelper.getThemeColor(
                        context,
                        R.attr.body_text_title_color,
                        "default"
                    )
                )
            }

            // Files that can't be viewed on mobile are disabled and dimmed
            holder.itemLayout.setEnabled(isEnabled);
            holder.moreButton.setEnabled(isEnabled);
            holder.topLayout.setEnabled(isEnabled);

            holder.typeIcon.setAlpha(transparent);
            holder.moreButton.setAlpha(transparent);
            holder.nameText.setAlpha(transparent);
            holder.timeStampText.setAlpha(transparent);
        }

        // The divider is hidden only on the last row; with a single item, row 0 is both first and
        // last.
        if (position == items.size - 1) {
            holder.bottomLine.visibility = View.GONE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }
        // Show the parent folders as "A > B > C"
        if (items[position].extra!!.pathVals != null) {
            // A separator is appended after every name except the last. ["Docs"] gives "Docs" with
            // no separator, and an empty list gives empty text that is still made visible.
            var path = ""
            for (i in items[position].extra!!.pathVals!!.indices) {
                path = if (i < items[position].extra!!.pathVals!!.size - 1) {
                    "$path${items[position].extra!!.pathVals!![i].objtNm}" + " > "
                } else {
                    "$path${items[position].extra!!.pathVals!![i].objtNm}"
                }
            }
            holder.pathText.text = path
            holder.pathText.visibility = View.VISIBLE
        } else
            holder.pathText.visibility = View.GONE
        // Runs after both branches, so the shared icon ends hidden on every row, whatever was set
        // above.
        holder.sharedIcon.visibility = View.GONE
        // Only the first row shows the recent-items header text; every other row hides it, which
        // also resets recycled holders.
        if (position == 0) {
            holder.recentItemText.visibility = View.VISIBLE
        } else {
            holder.recentItemText.visibility = View.GONE
        }
    }
}
