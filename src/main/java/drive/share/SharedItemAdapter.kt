/*
 * Binds a fixed list of DriveItems into rows showing the name, a type icon and a date line.
 * Folders get a system, shared or plain icon; files get an icon chosen from their lowercase
 * extension. The date line adds the changer's name when one is present and, for non-folders, the
 * formatted size.
 */
package drive.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem

import app.device.identity.DriveListHelper
import app.media.files.DateUtils

import java.util.Locale

class SharedItemAdapter(itemList : List<DriveItem>, context: Context) : RecyclerView.Adapter<SharedItemAdapter.ItemViewHolder>() {

        val items: List<DriveItem> = itemList
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var nameView: TextView = itemView.findViewById(R.id.filesNameTV)
            var timeView: TextView = itemView.findViewById(R.id.filesTimeStampTV)
            var iconView: ImageView = itemView.findViewById(R.id.typeicon)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]

            holder.nameView.text = item.drive?.objtNm

            // This throws if drive or objtNm is null, so every item must carry a name.
            val objtNm = item.drive?.objtNm!!
            // Example: "Report.PDF" gives "pdf". A leading dot (".bashrc") or a trailing dot
            // ("a.") gives "", since the dot must sit strictly inside the name.
            val ext = objtNm
                .lastIndexOf('.')
                .takeIf { it > 0 && it < objtNm.length - 1 }
                ?.let { objtNm.substring(it + 1).lowercase(Locale.ROOT) }
                ?: ""

            if (item.drive?.objtSectCd.equals("FOLDER")) {
                holder.iconView.setImageResource(when {
                    // The system-folder check is tested first, so a shared system folder still
                    // gets the system icon.
                    item.drive?.onpstSectCd == "SYSTFOLDER" -> R.drawable.ic_folder_system
                    item.sharedCount > 0 -> R.drawable.ic_folder_share
                    else -> R.drawable.folder
                })
            }else{
                holder.iconView.setImageResource(DriveListHelper.getFileIconRes(ext))
            }


            // Example: the text reads "<formatted date>, <userNm>". A blank or missing name leaves
            // only the date.
            var holderTime = if (!item.users?.objtStatChgUser?.userNm.isNullOrBlank()) {
                DateUtils.formatDisplayDate(item.drive!!.objtStatChgDt) + ", " +
                        item.users?.objtStatChgUser?.userNm
            } else {
                DateUtils.formatDisplayDate(item.drive!!.objtStatChgDt)
            }

            // Files also show their size after the date
            if (!item.drive?.objtSectCd.equals("FOLDER") && holderTime != null) {
                // Files with a null size show only the date part, with no separator.
                if (item.version?.fileSize != null) {
                    holderTime = holderTime + " | " + DriveListHelper.formatFileSize(item.version?.fileSize!!)
                }
            }

            holder.timeView.text = holderTime

        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.share_view_all_item, viewGroup, false)
            return ItemViewHolder(view)
        }


}
