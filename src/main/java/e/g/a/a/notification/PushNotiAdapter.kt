/*
 * Shows push-notification settings as rows with a label and a toggle, bound from the
 * PushNotificationItem entries in items. Each bind sets the toggle and the label color from the
 * item's configYn flag. A toggle tap reports the row position to clickListener and then calls
 * notifyDataSetChanged, so every row is rebound from items after the listener runs.
 */
package e.g.a.a.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.device.identity.DriveHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.notification.PushNotificationItem

class PushNotiAdapter(
    val context: Context?,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items  =  mutableListOf<PushNotificationItem>()

    override fun getItemCount() = items.size

    class PushNotiViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleText = rootView.findViewById<TextView>(ViewIds.pushNotiTextView1)
        val toggleButton = rootView.findViewById<ToggleButton>(ViewIds.pushNotitoggleButton1)
        val layout = rootView.findViewById<LinearLayout>(ViewIds.pushNotiLayout)

        companion object {
            // Rebinding after the listener means each toggle shows the item's configYn rather than
            // the state the tap left on the button.
            fun onToggleClick(adapter: PushNotiAdapter, position: Int, view: View) {
                adapter.clickListener(position)
                adapter.notifyDataSetChanged()
            }

        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as PushNotiViewHolder
        // The item id is shown as the row title.
        h.titleText.text = items[position].id

        val toggleStatus = items[position].configYn

        // Only Y and N are matched, so any other configYn value leaves the toggle state and text
        // color as the view last had them.
        if (toggleStatus=="Y"){
            h.toggleButton.isChecked=true
            h.titleText.setTextColor(DriveHelper.getThemeColor(context!!, R.attr.body_text_title_color, "default"))
        } else if (toggleStatus=="N"){
            h.toggleButton.isChecked=false
            h.titleText.setTextColor(DriveHelper.getThemeColor(context!!, R.attr.body_text_sub_title_color, "default"))
        }
        h.toggleButton.setOnClickListener {
            PushNotiViewHolder.onToggleClick(this, position, it)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return PushNotiViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_common_pushnoti_item,
                viewGroup,
                false
            )
        )
    }
}
