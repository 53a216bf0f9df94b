/*
 * Shows a list of manage requests in a RecyclerView, in either a received or a sent mode.
 * `updateRequests` replaces the backing list and the mode, then `onBindViewHolder` fills each row.
 * Each row gets a title, a subtitle, a date line with target user names, and an icon chosen from
 * the request id. In sent mode it also gets a coloured status, and in multi-select mode a checkbox
 * with a selection background. Only row 0 can show the filter/sort header, controlled by
 * `headerVisible`. Every tap is forwarded to `callback.performAction` as an action string plus the
 * row position, or -2 for the sort header.
 */
package app.drive.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import e.g.a.a.g.callback.ActionListener
import app.media.files.DateUtils
import app.device.identity.DriveHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.manage.ManageRequestModel

/**
 * The context is nullable, but `init` and every theme-colour lookup dereference it with `!!`, so
 * constructing or binding with a null context throws.
 */
class ManageRequestAdapter(val context: Context?, private val callback: ActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Text for the sort header; `bindFilterSorting` applies it only when it is non-empty.
     */
    var dateLabel: String =""
    /**
     * When non-null, `bindFilterSorting` sets it as the sort header icon; when null, the icon from
     * the layout stays.
     */
    var placeholderIcon: Drawable? = null
    /**
     * Backing list: `getItemCount` returns its size and each bind indexes it by position.
     */
    private var requests = arrayListOf<ManageRequestModel>()
    /**
     * Compared ignoring case against "send" and "received"; any other value falls into the
     * non-send branches below.
     */
    private var requestType = "received"
    companion object {}
    init {
        dateLabel = context?.getString(R.string.req_date_desc)!!

    }

    /**
     * Clears the list and copies the new one in, so a null list throws after the old rows are
     * already gone. `notifyDataSetChanged` rebinds every row so the new mode takes effect
     * everywhere.
     */
    fun updateRequests(list: ArrayList<ManageRequestModel>?,requestType:String) {
        requests.clear()
        requests.addAll(list!!)
        this.requestType = requestType
        notifyDataSetChanged()
    }
    /**
     * Returns 0 for the first row and 1 for the rest, but `onCreateViewHolder` ignores it, so both
     * kinds use the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
    /**
     * Read only when binding position 0; setting it to false hides the sort header.
     */
    var headerVisible: Boolean=true
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RequestViewHolder)return

        val request = requests[position]

        // Each listener captures the position at bind time and hands it to the callback unchanged.
        holder.moreOptionIcon?.setOnClickListener { holder.onMoreClick(this,position, it) }
        holder.infoIcon?.setOnClickListener { holder.onInfoClick(this,position, it) }
        holder.cancelIcon?.setOnClickListener { holder.onDeleteClick(this,position, it) }
        holder.filterSortingText?.setOnClickListener { holder.onSortClick(this,it) }
        holder.itemLayout?.setOnClickListener { holder.onItemClick(this,position, it) }
        // Returning true consumes the long press, so the item click listener does not also fire
        // afterwards.
        holder.itemLayout?.setOnLongClickListener { callback.performAction("long_press", position); true }
        holder.titleText?.text = request.reqContent
        holder.subTitleText?.text = request.reqLstNm
        // `regDt` must be non-null. For each target user with a non-blank name, ", name" is
        // appended: targets "A", " " and "B" give "<date>, A, B".
        var dateValue=DateUtils.formatDisplayDate(request.regDt!!)
        for(temp in request.reqTgtUser){
            if (temp.reqTgtUserNm?.isNotBlank() == true){
                dateValue+=", ${temp.reqTgtUserNm}"
            }
        }
        holder.dateText?.text = dateValue

        // Set folder icon based on the request type
        if ( request.reqLstId!!.contains("extExptDt")){
            holder.folderIcon?.setImageResource(R.drawable.ic_body_file_retention)
        }else if ( request.reqLstId!!.contains("excProhWrd")){
            holder.folderIcon?.setImageResource(R.drawable.ic_body_non_compliance)
        }else if ( request.reqLstId!!.contains("reqOffMd")){
            holder.folderIcon?.setImageResource(R.drawable.ic_body_secure_mode)
            // For this type the title set above is replaced by the `use_period` string, a space,
            // and the content.
            var period = context?.resources?.getString(R.string.use_period)
            holder.titleText?.setText(period+" "+request.reqContent)
        }else{
            holder.folderIcon?.setImageResource(R.drawable.ic_body_workgroup_creation)
        }

        // Recycled views can land at any position, so the header visibility is set explicitly on
        // every bind.
        if (position == 0) {
            holder.sortingLayout.visibility = View.VISIBLE
            holder.bindFilterSorting()
            // Bind actual filter/sort UI only for header
            if (headerVisible) {
                holder.sortingLayout.visibility = View.VISIBLE
                (holder as RequestViewHolder).bindFilterSorting()
            } else
                holder.sortingLayout.visibility = View.GONE
        } else {
            // For list items, always hide filter/sort layout
            holder.sortingLayout.visibility = View.GONE
        }


        // Sent mode first hides all action icons and shows the status text; each status branch
        // below then re-shows only the icons that apply.
        if(requestType.equals("send", true)){
            holder.moreOptionIcon?.visibility = View.GONE
            holder.infoIcon?.visibility = View.GONE
            holder.cancelIcon?.visibility = View.GONE
            holder.statusText?.visibility = View.VISIBLE
            // A pending request shows its cancel icon and checkbox; the checkbox is hidden again
            // further down unless multi-select is on.
            if(request.reqStatCd.equals("PROCESSING", true)){
                holder.statusText?.text=context?.getString(R.string.approval_pending)
                holder.cancelIcon?.visibility = View.VISIBLE
                holder.statusText?.setTextColor(
                    DriveHelper.getThemeColor(
                        context!!,
                        R.attr.body_text_pending,
                        "default"

                    )

                )

                if (request.reqStatCd.equals("PROCESSING", true)) {
                    holder.checkBox?.visibility = View.VISIBLE
                    holder.cancelIcon?.visibility = View.VISIBLE
                }
            }else if(request.reqStatCd.equals("REJECT", true)){
                // Returned requests expose the info icon.
                holder.infoIcon?.visibility = View.VISIBLE
                holder.statusText?.text=context?.getString(R.string.returned)
                holder.statusText?.setTextColor(
                    DriveHelper.getThemeColor(
                        context!!,
                        R.attr.text_error_Color_ed4839,
                        "default"

                    )

                )
            }else if(request.reqStatCd.equals("CANCEL", true)){
                holder.infoIcon?.visibility = View.GONE
                holder.statusText?.text=context?.getString(R.string.cancelled)
                holder.statusText?.setTextColor(
                    DriveHelper.getThemeColor(
                        context!!,
                        R.attr.text_cancel_Color_ffa700,
                        "default"

                    )

                )
            }else if(request.reqStatCd.equals("APPROVAL", true)){
                // The info icon appears only when there is a non-empty reason to show.
                if (request.reqRsn!=null&&request.reqRsn!!.isNotEmpty())
                holder.infoIcon?.visibility = View.VISIBLE
                else
                    holder.infoIcon?.visibility = View.GONE
                holder.statusText?.text=context?.getString(R.string.approved)
                holder.statusText?.setTextColor(
                    DriveHelper.getThemeColor(
                        context!!,
                        R.attr.body_text_approved,
                        "default"

                    )
                )
            }else{
                // An unrecognised status shows blank text in the title colour.
                holder.statusText?.text=""
                holder.statusText?.setTextColor(
                    DriveHelper.getThemeColor(
                        context!!,
                        R.attr.body_text_title_color,
                        "default"

                    )
                )
            }
        }else{
            // Received mode always shows the more-options icon and never a status.
            holder.moreOptionIcon?.visibility = View.VISIBLE
            holder.statusText?.visibility = View.GONE
        }
        // The background is reset on every bind so a recycled view does not keep a previous row's
        // selection colour.
        holder.itemLayout?.setBackgroundColor(
                     DriveHelper.getThemeColor(
                       context!!,
                      R.attr.body_background_color,
                     "default"

         )
                                        )

        // `isMultiSelectEnabled` must be non-null; in this mode all action icons give way to the
        // checkbox.
        if (request?.isMultiSelectEnabled!!) {
            holder.moreOptionIcon?.visibility = View.GONE
            holder.infoIcon?.visibility = View.GONE
            holder.cancelIcon?.visibility = View.GONE
            holder.checkBox?.visibility = View.VISIBLE
            // In sent mode a row is drawn as selected only if it is both checked and PROCESSING; a
            // checked CANCEL row still shows the empty box.
            if (requestType.equals("send", true)) {
                if (request?.checked!!) {
                    if (request.reqStatCd.equals("PROCESSING", true))
                    {
                        holder.checkBox?.setBackgroundResource(R.drawable.ic_body_checkbox_on)
                        holder.itemLayout?.setBackgroundColor(  DriveHelper.getThemeColor(context!!,R.attr.body_select_background_color, "default"))
                    } else {
                        holder.checkBox?.setBackgroundResource(R.drawable.ic_body_checkbox_off)
                        holder.itemLayout?.setBackgroundColor(  DriveHelper.getThemeColor(context!!,R.attr.body_background_color, "default"))
                    }
                } else {
                    holder.checkBox?.setBackgroundResource(R.drawable.ic_body_checkbox_off)
                    holder.itemLayout?.setBackgroundColor(  DriveHelper.getThemeColor(context!!,R.attr.body_background_color, "default"))

                }
            } else if (requestType.equals("received", true)) {
                // In received mode the checked flag alone decides the box and background.
                if (request?.checked!!) {
                    for (item in requests) {
                        item.checked
                    }
                    holder.checkBox?.setBackgroundResource(R.drawable.ic_body_checkbox_on)
                    holder.itemLayout?.setBackgroundColor(  DriveHelper.getThemeColor(context!!,R.attr.body_select_background_color, "default"))

                } else {
                    holder.checkBox?.setBackgroundResource(R.drawable.ic_body_checkbox_off)
                    holder.itemLayout?.setBackgroundColor(  DriveHelper.getThemeColor(context!!,R.attr.body_background_color, "default"))

                }
            }
        } else {
            // Without multi-select the checkbox is always hidden, even when the PROCESSING branch
            // above made it visible.
            holder.checkBox?.visibility = View.GONE
            if (requestType.equals("send", true)) {
                holder.moreOptionIcon?.visibility = View.GONE
            } else {
                holder.moreOptionIcon?.visibility = View.VISIBLE
                holder.infoIcon?.visibility = View.GONE
                holder.cancelIcon?.visibility = View.GONE
            }
        }


    }

    /**
     * The same row layout is inflated for both view types.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manage_request_layout, parent, false)

        return RequestViewHolder(view)
    }



    /**
     * An inner class, so `bindFilterSorting` can read the adapter's `placeholderIcon` and
     * `dateLabel`. All views are nullable except `sortingLayout`, so the layout must contain
     * `type_sorting_cl`.
     */
    inner class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val folderIcon: ImageView? = itemView.findViewById(R.id.ivFolder)
        val moreOptionIcon: ImageView? = itemView.findViewById(R.id.ivMoreOption)
        val infoIcon: ImageView? = itemView.findViewById(R.id.ivInfo)
        val cancelIcon: ImageView? = itemView.findViewById(R.id.ivCancel)
        val titleText: TextView? = itemView.findViewById(R.id.tvTitle)
        val subTitleText: TextView? = itemView.findViewById(R.id.tvSubTitle)
        val dateText: TextView? = itemView.findViewById(R.id.tvDate)
        val statusText: TextView? = itemView.findViewById(R.id.tvRequestStatus)
        val sortingLayout: ConstraintLayout= itemView.findViewById(R.id.type_sorting_cl)
         val itemLayout: ConstraintLayout? = itemView.findViewById(R.id.cons_item)
         val filterSortingText: TextView? = itemView.findViewById(R.id.tvFilterSorting)
         val filterSortingIcon: ImageView? = itemView.findViewById(R.id.ivFilterSorting)
        val checkBox: ImageView? = itemView.findViewById(R.id.ivCheckBox)
        /**
         * Passes -2 as the position because the header is not tied to any request.
         */
        fun onSortClick(adapter: ManageRequestAdapter, view: View) {
            adapter.callback.performAction("sort", -2)
        }
        fun onMoreClick(adapter: ManageRequestAdapter,position: Int, view: View) {
            adapter.callback.performAction("more", position)
        }

        fun onInfoClick(adapter: ManageRequestAdapter,position: Int, view: View) {
            adapter.callback.performAction("info", position)
        }

        fun onDeleteClick(adapter: ManageRequestAdapter,position: Int, view: View) {
            adapter.callback.performAction("delete", position)
        }

        fun onItemClick(adapter: ManageRequestAdapter,position: Int, view: View) {
            adapter.callback.performAction("item_click", position)
        }


         /**
          * Copies the adapter's header icon and label into this row's sort views.
          */
         fun bindFilterSorting() {

                    placeholderIcon?.let {
                        filterSortingIcon?.setImageDrawable(it) }
                    if (dateLabel.length>0)
                    {filterSortingText?.text = dateLabel
                    }
                      }
    }

    /**
     * Row 0 is a regular request row as well, so the count equals the list size.
     */
    override fun getItemCount(): Int = requests.size
}
