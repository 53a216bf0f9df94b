/*
 * Supplies the rows of a popup menu through BaseAdapter, one row for each MorePopupModel in items.
 * getView inflates a new item_spinner_more row on each call. It picks the selected or normal icon
 * by comparing the row with selectedPosition, and it shows a notification dot only on the
 * notification entry. The first and last rows get larger padding, which leaves extra space at the
 * top and bottom of the list. selectedPosition and items are public vars, so the next getView
 * calls use whatever values callers have set.
 */
package e.g.a.a.more

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.device.identity.DriveHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.base.MorePopupModel

class MorePopupAdapter(
    var context: Context,
    var selectedPosition: Int,
    var items: ArrayList<MorePopupModel>
) : BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(i: Int): Any {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val v = LayoutInflater.from(context).inflate(
            R.layout.item_spinner_more, null
            )
        val tvSpinnerText = v.findViewById<TextView>(R.id.tvMoreItem)
        val ivSpinnerIcon = v.findViewById<ImageView>(R.id.imageView)
        val tvNotificationDot = v.findViewById<ImageView>(R.id.llNotificationDotMore)
        val rootView = v.findViewById<RelativeLayout>(R.id.rlRoot)
        // A selectedPosition of -1 means no row is selected, so every row takes the else branch
        // and uses resIcon, with the text color left as inflated.
        if (selectedPosition != -1 && selectedPosition == position
        ) {
            ivSpinnerIcon.setImageResource(items[position].selectedIcon)
            tvSpinnerText.setTextColor(
                DriveHelper.getThemeColor(
                    context,
                    R.attr.bottom_bar_text_select_color,
                    "default"
                )
            )
        } else {
            ivSpinnerIcon.setImageResource(items[position].resIcon)
        }
        tvSpinnerText.text = items[position].title

        // set notification status (only for notification menu)
        if (items[position].isNotificationVisible && items[position].title == context.getString(R.string.notification)) {
            tvNotificationDot.visibility = View.VISIBLE
        } else {
            tvNotificationDot.visibility = View.GONE
        }

        // Convert dp paddings to pixels and apply them by row position
        val scale = context.resources.displayMetrics.density
        // Each value converts dp to pixels and rounds to the nearest pixel by adding 0.5 before
        // truncating. For example, at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
        val originalPadding20 = (20 * scale + 0.5f).toInt()
        val originalPadding10 = (10 * scale + 0.5f).toInt()
        val originalPadding15 = (15 * scale + 0.5f).toInt()
        val originalPadding5 = (5 * scale + 0.5f).toInt()
        val originalPadding2 = (2 * scale + 0.5f).toInt()
        // With a single item, position 0 is also the last position, and this first branch wins, so
        // that row gets no extra bottom padding.
        if (position == 0) {
            if (items[position].isNotificationVisible) {
                ivSpinnerIcon.setPadding(
                    originalPadding10,
                    originalPadding10,
                    0,
                    originalPadding10
                )
                // Only this case pads the root view, adding 15 dp above the first row when its
                // notification flag is set.
                rootView.setPadding(0, originalPadding15, 0, 0)
                tvSpinnerText.setPadding(
                    0,
                    originalPadding10,
                    originalPadding10,
                    originalPadding2
                )
            } else {
                tvSpinnerText.setPadding(0, originalPadding20, originalPadding10, originalPadding10)
                ivSpinnerIcon.setPadding(originalPadding10, originalPadding20, 0, originalPadding10)
            }
        } else if (position == items.size - 1) {
            tvSpinnerText.setPadding(0, originalPadding10, originalPadding10, originalPadding20)
            ivSpinnerIcon.setPadding(originalPadding10, originalPadding10, 0, originalPadding20)
        } else {
            tvSpinnerText.setPadding(0, originalPadding5, originalPadding20, originalPadding5)
            ivSpinnerIcon.setPadding(originalPadding10, originalPadding10, 0, originalPadding10)
        }
        return v
    }
}
