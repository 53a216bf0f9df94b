/*
 * Shows candidate owners in a RecyclerView, one row per ChangeOwnerItem, and reports a tapped row
 * back to ChangeOwnerFragment. Callers swap the data with updateChangeOwnerList, which triggers a
 * full rebind. They set a search key with updateHighLightTextOwner, which each later bind reads to
 * highlight matching text in the name. Each row shows a profile photo or an initial badge, plus
 * the name, login id, department and company, with null fields shown as empty text.
 */
package com.lansabex.brity.drive.fragment.changeowner

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.files.ImageFileHelper
import app.device.identity.DriveListHelper
import com.lansabex.brity.drive.R
import app.media.files.setInitial
import java.util.ArrayList
import java.util.Locale

class ChangeOwnerAdapter(
    private var mFragment: ChangeOwnerFragment,
    private var changeOwnerList: MutableList<ChangeOwnerItem>
) :
    RecyclerView.Adapter<ChangeOwnerAdapter.ViewHolder>() {

    /**
     * Stays null until a key is set; once set, it applies to every row bound afterwards.
     */
    private var searchKeyHighlight: String? = null

    /**
     * Does not notify the adapter, so rows already on screen keep their old highlight until they
     * are rebound. To apply a new key at once, set it before calling updateChangeOwnerList.
     */
    fun updateHighLightTextOwner(highlightText: String) {
        searchKeyHighlight = highlightText
    }

    fun updateChangeOwnerList(changeOwnItemList: ArrayList<ChangeOwnerItem>) {
        // Keeps the given list itself rather than a copy, then redraws every row because no
        // item-level change is reported.
        changeOwnerList = changeOwnItemList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return changeOwnerList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindChangeOwnerItem(changeOwnerList[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_change_owner, parent, false)
        return ViewHolder(view, parent)
    }

    inner class ViewHolder(val itemView: View, val parent: ViewGroup) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused across binds; a layout missing one of
         * these ids fails at holder creation.
         */
        private val ivUserIcon = itemView.findViewById<View>(R.id.ivUserIcon) as ImageView
        private val tvOwnerName = itemView.findViewById<View>(R.id.tvOwnerName) as TextView
        private val tvOwnerCorpName = itemView.findViewById<View>(R.id.tvOwnerCorpName) as TextView
        private val tvOwnerEmail = itemView.findViewById<View>(R.id.tvOwnerEmail) as TextView
        private val tvOwnerDepName = itemView.findViewById<View>(R.id.tvOwnerDepName) as TextView
        private val tvInitial = itemView.findViewById<View>(R.id.tvInitial) as TextView
        @SuppressLint("SetTextI18n", "ConstantLocale")
        fun bindChangeOwnerItem(changeOwnerItem: ChangeOwnerItem) {

            var userNm = ""
            val userLoginId: String
            var deptNm = ""
            var htmlUserNm: String

            // A null path and a blank path such as "  " both count as no photo and fall to the
            // initial badge.
            val hasPhoto = (changeOwnerItem.userPhotoFilePathVal != null
                    && !changeOwnerItem.userPhotoFilePathVal!!.isBlank())
            if (hasPhoto) {
                // 프로필 사진 있는 경우
                ivUserIcon.visibility = View.VISIBLE
                // Both views are set in each branch because holders are recycled; a reused row
                // would otherwise keep the previous owner's photo or badge.
                tvInitial.visibility = View.GONE
                ImageFileHelper.loadProfileImage(
                    ivUserIcon,
                    changeOwnerItem.userPhotoFilePathVal, changeOwnerItem.userId,
                    true, false, 0f, 0, false
                )
            } else {
                ivUserIcon.visibility = View.GONE
                tvInitial.visibility = View.VISIBLE
                // The tag is set before setInitial runs, and a null name becomes an empty string.
                tvInitial.tag = changeOwnerItem.name ?: ""
                tvInitial.setInitial()
            }

            if (changeOwnerItem.name != null) {
                userNm = changeOwnerItem.name!!
            }

            var userCopNm = ""
            if (changeOwnerItem.userCopNm != null) {
                userCopNm = changeOwnerItem.userCopNm!!
            }

            var userEngNm = ""
            if (changeOwnerItem.userCopEngNm != null) {
                userEngNm = changeOwnerItem.userCopEngNm!!
            }

            val locale = Locale.getDefault()

            if (locale == Locale.KOREA || locale == Locale.KOREAN) {
                htmlUserNm = userNm
            } else {
                htmlUserNm = userEngNm
            }

            if (changeOwnerItem.userLoginId != null) {
                userLoginId = changeOwnerItem.userLoginId!!
            } else {
                userLoginId = ""
            }

            if (changeOwnerItem.deptNm != null) {
                deptNm = changeOwnerItem.deptNm!!
            }


            // Highlighting needs a key that has been set and a non-empty name. A row with no name
            // gets plain empty text, even when a key is set.
            if (searchKeyHighlight != null && userNm.isNotEmpty()) {
                DriveListHelper.highlightSearchText(
                    itemView.context,
                    searchKeyHighlight!!,
                    userNm,
                    tvOwnerName
                )
            } else {
                tvOwnerName.text = userNm
            }

            // The separator is always added, so an empty department still shows " | ".
            tvOwnerDepName.text = " | " + deptNm
            tvOwnerEmail.text = userLoginId

            if (changeOwnerItem.userCopNm != null) {
                // A null company name is set to "" so that a recycled row does not keep the
                // previous value.
                tvOwnerCorpName.text = " " + changeOwnerItem.userCopNm
            } else {
                tvOwnerCorpName.text = ""
            }

            itemView.setOnClickListener {
                // Passes the null-defaulted name and department, so the fragment gets "" rather
                // than null for missing values.
                mFragment.onChangeOwnerClick(userNm, deptNm, changeOwnerItem)
            }
        }
    }

    /**
     * Callback shape for a tapped row: the display name, the department and the full item.
     */
    interface OnChangeOwnerInterface {
        fun onChangeOwnerClick(
            changeOwnerNm: String,
            deptNm: String,
            changeOwnerItem: ChangeOwnerItem
        )
    }

}
