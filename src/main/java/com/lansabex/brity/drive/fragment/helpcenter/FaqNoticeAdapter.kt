/*
 * Shows either FAQ rows or notice rows in a RecyclerView, using one row layout for both. The FAQ
 * list wins whenever it is non-null and non-empty; otherwise counting and binding read the notice
 * list. The update methods and setSearchKeyword swap data and trigger a full rebind. Each bind
 * highlights the current keyword in the title and sets a click that opens the same destination
 * with the item id and page type.
 */
package com.lansabex.brity.drive.fragment.helpcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity

import app.device.identity.DriveListHelper
import app.media.files.DateUtils
import app.ui.click.DebouncedClickListener

class FaqNoticeAdapter(
    private var faqList: List<Faq>?,
    private var noticeList: List<Notice>?,
    private var keySearchData: String?,
    private var pageType: String?
) : RecyclerView.Adapter<FaqNoticeAdapter.ViewHolder>() {

    /**
     * For example, 3 FAQs and 10 notices gives 3, and 0 FAQs gives 10. When the FAQ list is null
     * or empty, noticeList must be non-null.
     */
    override fun getItemCount(): Int {
        return if (faqList != null && faqList!!.size > 0) faqList!!.size else noticeList!!.size
    }

    /**
     * A null key turns highlighting off; every row is rebound because every visible title depends
     * on the key.
     */
    fun setSearchKeyword(searchKey: String?) {
        keySearchData = searchKey
        notifyDataSetChanged()
    }

    fun updateListFaqList(faqList: ArrayList<Faq>) {
        this.faqList = faqList
        notifyDataSetChanged() // Notify the RecyclerView to refresh the data
    }

    fun updateListNoticeList(noticeList: ArrayList<Notice>) {
        this.noticeList = noticeList
        notifyDataSetChanged() // Notify the RecyclerView to refresh the data
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Must make the same choice as getItemCount, so that each position indexes the list that
        // was counted.
        if (faqList != null && faqList!!.size > 0) {
            val faqModel: Faq = faqList!!.get(position)
            holder.bindFaqItem(faqModel)
        } else {
            val noticeModel: Notice = noticeList!!.get(position)
            holder.bindNoticeItem(noticeModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_faq, parent, false)
        return ViewHolder(view, parent)
    }

    /**
     * Declared inner so each bind reads the adapter's current keySearchData and pageType.
     */
    inner class ViewHolder(val itemView: View, val parent: ViewGroup) :
        RecyclerView.ViewHolder(itemView) {

        val tvFaqTitle: TextView = itemView.findViewById(R.id.tvFaqTitle)
        val tvFaqSubtitle: TextView = itemView.findViewById(R.id.tvFaqSubtitle)
        val notice_importance_icon: ImageView = itemView.findViewById(R.id.notice_importance_icon)

        fun bindFaqItem(faqModel: Faq) {
            if (keySearchData != null && faqModel.faqTitle != null) {
                DriveListHelper.highlightSearchText(
                    itemView.context,
                    keySearchData!!,
                    faqModel.faqTitle,
                    tvFaqTitle
                )
            } else {
                tvFaqTitle.text = faqModel.faqTitle ?: ""
            }

            // Subtitle falls back from category name to category code to empty; for example, a
            // null name with code "A" shows "A".
            tvFaqSubtitle.text = faqModel.faqCatCdName ?: faqModel.faqCatCd ?: ""

            // A new listener is set on every bind, replacing the one left from the recycled row's
            // previous item.
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // Taps on rows without an id do nothing; the cast requires the row to live
                    // inside DashboardActivity.
                    if (faqModel.faqId != null) {
                        val bundle = Bundle()
                        bundle.putString("objtId", faqModel.faqId)
                        bundle.putString("page", pageType)
                        (v.context as DashboardActivity).navigateTo(
                            R.id.destOpenSourceLicense,
                            bundle
                        )
                    }
                }
            })
        }

        fun bindNoticeItem(noticeModel: Notice) {
            // Only "Y", in any case, shows the icon; both branches set visibility so a recycled
            // row never keeps the previous item's icon.
            if (noticeModel.anucImportanceYn.equals("Y", ignoreCase = true)) {
                notice_importance_icon.visibility = View.VISIBLE
            } else {
                notice_importance_icon.visibility = View.GONE
            }

            if (keySearchData != null && noticeModel.anucTitle != null) {
                DriveListHelper.highlightSearchText(
                    itemView.context,
                    keySearchData!!,
                    noticeModel.anucTitle,
                    tvFaqTitle
                )
            } else {
                tvFaqTitle.text = noticeModel.anucTitle ?: ""
            }

            tvFaqSubtitle.text = DateUtils.truncateDate(noticeModel.anucStartDt ?: "")

            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // Uses the same destination and bundle keys as FAQ rows, so the target screen
                    // tells items apart only by id and page.
                    if (noticeModel.anucId != null) {
                        val bundle = Bundle()
                        bundle.putString("objtId", noticeModel.anucId)
                        bundle.putString("page", pageType)
                        (v.context as DashboardActivity).navigateTo(
                            R.id.destOpenSourceLicense,
                            bundle
                        )
                    }
                }
            })
        }
    }
}
