/*
 * Shows users as rows with a name, a designation built from two fields, an initial badge and an
 * optional profile photo. Row clicks are debounced and also gated through the host activity's
 * `isActive` state before reaching the listener. The `context` must be a `BaseActivity`, because
 * the click handler casts it.
 */
package app.drive.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.files.ImageFileHelper
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.data.common.User
import app.media.files.setInitial

/**
 * `members` is held by reference, so rows reflect whatever that list contains at bind time.
 */
class MemberListAdapter(private val context: Context,private val members: ArrayList<User>,private var listener: OnMemberClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = members.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MemberViewHolder
        val member = members[position]

        viewHolder.nameText.text = member.userEngNm
        // Uses the non-empty field alone, or joins both: "Lead" and "Sales" give "Lead | Sales".
        if (TextUtils.isEmpty(member.userLangCdCopNm))
            viewHolder.designationText.text = member.deptEngNm
        else if (TextUtils.isEmpty(member.deptEngNm))
            viewHolder.designationText.text = member.userLangCdCopNm
        else
            viewHolder.designationText.text =member.userLangCdCopNm + " | "+ member.deptEngNm
        // userEngNm must be non-null. The tag is set before setInitial runs.
        viewHolder.initialText.setTag(member.userEngNm!!)
        viewHolder.initialText.setInitial()

        // INVISIBLE rather than GONE keeps the image's space in the row layout.
        if (TextUtils.isEmpty(member.userPhotoFilePathVal))
        {
            viewHolder.memberImage.visibility = View.INVISIBLE
        }
        else
        {
            viewHolder.memberImage.visibility = View.VISIBLE
            ImageFileHelper.loadProfileImage(viewHolder.memberImage, member.userPhotoFilePathVal,member.userId)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.memeber_item_row, viewGroup, false)
        return MemberViewHolder(view)
    }



    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvName)
        val designationText: TextView = itemView.findViewById(R.id.tvDesignation)
        val initialText: TextView = itemView.findViewById(R.id.tvInitial)
        val memberImage: ImageView = itemView.findViewById(R.id.ivMemberImage)
        init {
            // The click is delivered only when `updateActive(isActive)` returns true. `isActive`
            // is set back to false 500 ms later, and a null listener makes the click a no-op.
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val activity: SuperBaseActivity = context as BaseActivity
                    if (activity.updateActive(activity.isActive))
                    {
                        // `adapterPosition` is read at click time, so the user clicked is the one
                        // currently at that row.
                        listener?.onMemberClick(v, members[adapterPosition])
                        // Release the click lock after a short delay
                        v.postDelayed({ (context as BaseActivity).isActive = false }, 500)
                    }
                }
            })
        }
    }

    /**
     * Receives the clicked row view and its `User`.
     */
    interface OnMemberClickListener {
        fun onMemberClick(v: View, member: User)
    }
}
