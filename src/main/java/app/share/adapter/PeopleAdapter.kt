/*
 * Binds request-detail user entries into rows with a name, an organisation/department line, an
 * access-expiry date and a profile photo. reqTypeRequestDetail selects which response fields fill
 * the name and role. It must be assigned before the first bind, since it is a lateinit property.
 * Each holder is marked non-recyclable, so visibility changes made for one row never carry over to
 * another.
 */
package app.share.adapter

import app.media.files.setInitial
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import app.media.files.DateUtils
import app.media.files.ImageFileHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.UsersResponse
import java.util.ArrayList
import java.util.Date

class PeopleAdapter internal constructor(
    context: Context,
    actionListener: ActionListener
) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var driveItemsRequestDetail: ArrayList<UsersResponse> = ArrayList()
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var reqTypeRequestDetail: String

    override fun getItemCount(): Int {
        return driveItemsRequestDetail.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Stops RecyclerView from returning this holder to its pool, so it is not rebound with
        // another row's data.
        holder.setIsRecyclable(false)
        val holder = holder as PeopleHolder
        val data = driveItemsRequestDetail[position]
        // With "prtExpiExt", the name comes from userLangCdNm and the role from orgnOnpstCoNm.
        // Every other value uses userNm and a combined company/department line.
        when (reqTypeRequestDetail) {
            "prtExpiExt" -> {

                if (data.userLangCdNm != null) {
                    holder.nameText.text = data.userLangCdNm
                    // The initial view is given the display name as its tag before setInitial
                    // runs.
                    holder.initialText.tag = data.userLangCdNm
                }
                if (data.orgnOnpstCoNm != null) {
                    holder.roleText.text = data.orgnOnpstCoNm
                    // setInitial is called only when orgnOnpstCoNm is present in this branch.
                    holder.initialText.setInitial()
                }
            }
            else -> {
                if (data.userNm != null) {
                    holder.nameText.text = data.userNm
                    holder.initialText.tag = data.userNm
                }
                // Prefers userCopNm with deptNm, and next orgnOnpstCoNm with deptNm. For example,
                // "Sales Co" and "East" give "Sales Co / East".
                val userCopNm: String? = if (null != data.userCopNm && null != data.deptNm) {
                    data.userCopNm + " / " + data.deptNm
                } else if (null != data.orgnOnpstCoNm && null != data.deptNm) {
                    data.orgnOnpstCoNm + " / " + data.deptNm
                } else {
                    data.userCopNm + " / " + data.deptNm
                }
                holder.roleText.text = userCopNm
                holder.initialText.setInitial()
            }
        }

        // -1 marks no expiry and hides the field. Any other value is read as epoch milliseconds
        // and shown as yyyy-MM-dd.
        if (data.accessExpirationTime != -1L) {
            holder.otherText.text = DateUtils.formatDate("yyyy-MM-dd", Date(data.accessExpirationTime))
        } else {
            holder.otherText.visibility = View.GONE
        }


        // Null or empty photo paths use INVISIBLE rather than GONE, so the icon keeps its space in
        // the layout.
        if (TextUtils.isEmpty(data.userPhotoFilePathVal)) {
            holder.ownerIcon.visibility = View.INVISIBLE
        } else {
            holder.ownerIcon.visibility = View.VISIBLE
            ImageFileHelper.loadProfileImage(
                holder.ownerIcon,
                data.userPhotoFilePathVal,
                data.userId,
                false,
                false,
                0f,0,false
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PeopleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_request_details_people, parent, false)
        )
    }

    /**
     * Holds the child views of one people row, looked up by ids from ViewIds.
     */
    inner class PeopleHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var initialText: TextView = view.findViewById(ViewIds.tvInitial)


        var nameText: TextView = view.findViewById(ViewIds.tvRequesterName)
        var roleText: TextView = view.findViewById(ViewIds.tvRequesterRole)
        var otherText: TextView = view.findViewById(ViewIds.tvOther)
        var ownerIcon: ImageView = view.findViewById(ViewIds.ownerIcon)

    }
}
