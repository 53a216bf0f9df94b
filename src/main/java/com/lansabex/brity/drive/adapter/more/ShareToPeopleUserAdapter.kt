/*
 * Turns a list of users and other entries into search-result rows for a share screen and routes
 * each tap to the owning fragment by position. updateValues replaces the list and redraws every
 * row, while updateSearchString only stores the query, which binding then uses to highlight
 * matches in names. Rows of type "user" show login id, department, a partner badge and a photo or
 * initial. Other rows show a photo or an organization image.
 */
package com.lansabex.brity.drive.adapter.more

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.privacy.ShareToPeopleFragment
import com.lansabex.brity.drive.data.common.User

import app.device.identity.DriveListHelper
import app.media.files.ImageFileHelper.loadProfileImage

import app.media.files.setInitial

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

/**
 * mFragment receives row taps. dataList may start null but must be set before the list is laid out
 * or bound.
 */
class ShareToPeopleUserAdapter(
    private val mFragment: ShareToPeopleFragment,
    private val context: Context,
    private var dataList: ArrayList<User>?
) : RecyclerView.Adapter<ShareToPeopleUserAdapter.UserViewHolder>() {

    var searchQuery: String? = null
    /**
     * Set only when a non-user row's name contains the query; nothing in this adapter clears it.
     */
    var founderState: Founder? = null


    /** Shows the given search results. */
    fun updateValues(values: ArrayList<User>) {
        dataList = values
        notifyDataSetChanged()
    }

    /** The query whose matches are highlighted in the names. */
    fun updateSearchString(query: String) {
        // Does not redraw; the new query applies as rows are next bound.
        searchQuery = query
    }

    interface OnUserSelectedListener {
        fun onUserSelected(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.auto_complete_item_row, parent, false)
        return UserViewHolder(view, parent)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val users = dataList!!

        var isUser = false
        var nameMatches = false

        // The last row hides its divider, e.g. with 3 rows only position 2 does. Visibility is set
        // both ways because holders are reused.
        if (position == users.size - 1) {
            holder.bottomDivider.visibility = View.INVISIBLE
        } else {
            holder.bottomDivider.visibility = View.VISIBLE
        }

        if (users[position].type.equals( "user", ignoreCase = true)) {
            if (!TextUtils.isEmpty(users[position].userLoginId)) {
                val loginId = users[position].userLoginId!!.lowercase(Locale.getDefault())
                // The partner badge shows when the lowercased login id contains "partner"; a
                // missing login id hides it.
                if (loginId.contains("partner")) {
                    holder.partnerBadge.visibility = View.VISIBLE
                } else {
                    holder.partnerBadge.visibility = View.INVISIBLE
                }
            } else {
                holder.partnerBadge.visibility = View.INVISIBLE
            }

            // The name is placed in the tag before setInitial runs on the view; a null name
            // becomes an empty string.
            holder.initial.tag = users[position].name ?: ""
            holder.initial.setInitial()

            if (TextUtils.isEmpty(users[position].userPhotoFilePathVal)) {
                holder.userImage.visibility = View.INVISIBLE
            } else {
                holder.userImage.visibility = View.VISIBLE
                holder.userImage.loadProfileImage(users[position].userPhotoFilePathVal, users[position].id, cornerRadius = 0F)
            }
            holder.designation.text = users[position].userCopNm
            holder.email.visibility = View.VISIBLE
            // The email line joins login id and department, e.g. "ab12" and "Sales" give "ab12 |
            // Sales". Without a department, only the login id shows.
            if (TextUtils.isEmpty(users[position].deptNm)) {
                holder.email.text = users[position].userLoginId
            } else {
                holder.email.text = users[position].userLoginId + " | " + users[position].deptNm
            }
            // isUser is true only for rows in this "user" branch.
            isUser = true
        } else {
            // Every type other than "user", compared ignoring case, gets no email line. Without a
            // photo path, it also gets a circle-cropped organization drawable.
            isUser = false
            val photo: Int
            holder.email.visibility = View.GONE
            if (!TextUtils.isEmpty(users[position].userCopNm)) {
                holder.designation.text = users[position].userCopNm
            }
            holder.userImage.visibility = View.VISIBLE
            if (TextUtils.isEmpty(users[position].userPhotoFilePathVal)) {
                photo = R.drawable.ic_body_organization
                val glideRequest = Glide.with(context).load(photo)
                val options = RequestOptions().circleCrop()
                glideRequest.apply(options)
                glideRequest.into(holder.userImage)
            } else {
                holder.userImage.loadProfileImage(users[position].userPhotoFilePathVal, users[position].id, true, cornerRadius = 0F)
            }
        }

        // The name is lowercased with the default locale and checked for containing the query
        // exactly as stored.
        if (!TextUtils.isEmpty(searchQuery)) {
            if (isUser) {
                nameMatches = (users[position].name ?: "").lowercase(Locale.getDefault()).contains(searchQuery!!)
            } else {
                nameMatches = if ((users[position].name ?: "").lowercase(Locale.getDefault()).contains(searchQuery!!)) {
                    founderState = Founder.FOUND_IN_NAME
                    true
                } else {
                    false
                }
            }
        }

        // Both paths highlight the name; without a query, an empty string is passed.
        if (!TextUtils.isEmpty(searchQuery) && nameMatches) {
            DriveListHelper.highlightMatches(searchQuery!!,users[position].name ?: "", holder.userName)
        } else {
            if (!isUser) {
                // Only non-user rows take the login id here, in an email view already set GONE
                // above.
                holder.email.text = users[position].userLoginId
            }
            DriveListHelper.highlightMatches(searchQuery ?: "", users[position].name ?: "", holder.userName)
        }

        // Apply click listener
        holder.rootView.setOnClickListener { mFragment.onUserSelected(position) }
    }

    override fun getItemCount(): Int {
        // Throws if no list has been supplied yet.
        return dataList!!.size
    }

    enum class Founder {
        FOUND_IN_NAME
    }

    inner class UserViewHolder(itemView: View, parent: ViewGroup) : RecyclerView.ViewHolder(itemView) {

        val userImage: ImageView = itemView.findViewById(R.id.ivUserImage)
        val userName: TextView = itemView.findViewById(R.id.tvUserName)
        val email: TextView = itemView.findViewById(R.id.tvEmail)
        val designation: TextView = itemView.findViewById(R.id.tvDesignation)
        val partnerBadge: ImageView = itemView.findViewById(R.id.viewPartner)
        val initial: TextView = itemView.findViewById(R.id.tvInitial)
        val bottomDivider: View = itemView.findViewById(R.id.viewBottom)
        val rootView = itemView
    }
}
