/*
 * Binds each access history record to a row with a time and a device subtitle. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder passes the record at that position to
 * ViewHolder.bindAccessHistoryItem. getItemCount follows whichever list accessHistoryList
 * currently holds.
 */
package com.lansabex.brity.drive.fragment.accesshistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Adapter showing access time, device and IP per row. updateAccessHistoryList replaces the backing list.
 */
class AccessHistoryAdapter(var accessHistoryList: MutableList<AccessHistoryItem> ) :
    RecyclerView.Adapter<AccessHistoryAdapter.ViewHolder>() {

   inner class ViewHolder(val itemView: View, val parent: ViewGroup) :RecyclerView.ViewHolder(itemView) {
        private val tvTimeAccess:TextView =itemView.findViewById<View>(R.id.tvTime) as TextView
        private val tvSubTitleAccess:TextView =this.itemView.findViewById<View>(R.id.tvSubTitle) as TextView
        fun bindAccessHistoryItem(accessHistoryItem: AccessHistoryItem) {
            itemView.isFocusable = false
            var time = ""
            val dateFormat = StringBuilder("")
            // A null access time becomes 0L, the epoch, which never matches today and so is shown
            // with month and day.
            val accessDate = accessHistoryItem.accssDt ?: 0L
            try {
                val fileDate = Calendar.getInstance()
                val currentDate = Calendar.getInstance()
                val tz = TimeZone.getDefault()
                fileDate.setTimeInMillis(accessDate)
                // An entry counts as today when calendar year and day of year both match in the
                // default zone. Such an entry shows HH:mm only, and any other day shows MM-dd
                // HH:mm.
                if (currentDate[Calendar.YEAR] == fileDate[Calendar.YEAR] &&
                    currentDate[Calendar.DAY_OF_YEAR] == fileDate[Calendar.DAY_OF_YEAR]) { // Same day
                    val dateFormat = SimpleDateFormat("HH:mm")
                    dateFormat.timeZone = tz
                    time = dateFormat.format(fileDate.getTime())
                } else {
                    val dateFormat = SimpleDateFormat("MM-dd HH:mm")
                    dateFormat.timeZone = tz
                    time = dateFormat.format(fileDate.getTime())
                }
            } catch (ignored: Exception) {
            }
            // If formatting throws, time stays empty and the row shows a blank time.
            dateFormat.append(time)
            tvTimeAccess.text = dateFormat.toString()
            val subTitle = StringBuilder()
            // Null parts become empty strings, so a record with no device data still renders as a
            // space followed by empty parentheses.
            subTitle.append(accessHistoryItem.deviceTypNm?:"").append( ' ').append(accessHistoryItem.devicePlatformNm ?: "")
                .append(" (").append(accessHistoryItem.accssIp ?: "").append(')')
            tvSubTitleAccess.text = subTitle.toString()
        }

    }

    fun updateAccessHistoryList(accessHistoryItemList:ArrayList<AccessHistoryItem>) {
        // The caller's list is kept by reference, not copied, so later changes to it show through;
        // notifyDataSetChanged then redraws every row.
        accessHistoryList = accessHistoryItemList
        notifyDataSetChanged()
    }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessHistoryAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_access_history, parent, false)
            return ViewHolder(view,parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindAccessHistoryItem(accessHistoryList[position])
        }
        override fun getItemCount(): Int = accessHistoryList.size


}
