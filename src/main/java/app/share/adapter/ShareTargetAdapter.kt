/*
 * Binds ShareTarget entries, which are people or departments, into rows of a RecyclerView. Each
 * row shows a name, a partner badge, a team or designation label, a photo or initial, and a
 * permission icon chosen from authCd. Binding runs in stages that overwrite one another, so the
 * department block near the end decides the final team label text and colour. Click handling is
 * split between three places: the permission area gets a PermissionClickListener once per holder,
 * while the team label and the whole row get fresh listeners on every bind. Each listener reads
 * the adapter's listener when it is clicked.
 */
package app.share.adapter

import app.media.files.setInitial
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener
import app.device.identity.DriveHelper
import app.media.files.ImageFileHelper
import java.util.Locale

/**
 * disabled only sets the first team-label colour and background; department rows later repaint
 * both, whatever the value of disabled.
 */
class ShareTargetAdapter(
    val targets: List<ShareTarget>,
    val context: Context,
    var disabled: Boolean,
    var listener: OnShareTargetActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return targets.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView: View = layoutInflater.inflate(
            R.layout.recent_search_item_row,
            parent, false
        )
        return ShareTargetViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val shareTargetViewHolder: ShareTargetViewHolder = holder as ShareTargetViewHolder
        val target = targets[position]
        if (TextUtils.isEmpty(target.email)) {
            shareTargetViewHolder.partnerView.visibility = View.INVISIBLE
        } else {
            val email = (target.email ?: "").lowercase(Locale.getDefault())
            if (email.contains("partner")) {
                shareTargetViewHolder.partnerView.visibility = View.VISIBLE
            } else {
                shareTargetViewHolder.partnerView.visibility = View.INVISIBLE
            }
        }
        if (!disabled) {
            shareTargetViewHolder.teamView.setTextColor(
                DriveHelper.getThemeColor(
                    context,
                    R.attr.body_text_highlight_color,
                    "default"
                )
            )
            shareTargetViewHolder.teamView.setBackgroundResource(R.drawable.blue_border_background)
        } else {
            shareTargetViewHolder.teamView.setTextColor(
                DriveHelper.getThemeColor(
                    context,
                    R.attr.body_text_sub_title_color,
                    "default"
                )
            )
            shareTargetViewHolder.teamView.setBackgroundResource(R.drawable.disable_border_background)
        }
        // isDepartment is fixed here and reused later for the photo, while the team label is
        // decided again further down by the same DEPARTMENT test.
        val isDepartment: Boolean
        if (target.objtShareTgtSectCd.equals("DEPARTMENT", ignoreCase = true)) {
            shareTargetViewHolder.teamView.visibility = View.VISIBLE
            shareTargetViewHolder.designationView.visibility = View.INVISIBLE
            isDepartment = true

            // This text is provisional: the company/department block below replaces it, and for
            // departments the block after that replaces it once more.
            shareTargetViewHolder.teamView.text =
                if (target.lwrDeptIcluYn.equals("Y", ignoreCase = true)
                ) context.getString(R.string.includeSubteam)
                else context.getString(R.string.only_this_team)
        } else {
            isDepartment = false
            shareTargetViewHolder.teamView.visibility = View.INVISIBLE
            shareTargetViewHolder.designationView.visibility = View.VISIBLE
        }

        // Designation prefers the department name. It falls back to the company name only when the
        // department is empty, and shows the department (possibly null) when the company is empty.
        if (TextUtils.isEmpty(target.objtShareTgtCopNm)) {
            shareTargetViewHolder.designationView.text = target.objtShareTgtDeptNm
        } else if (TextUtils.isEmpty(target.objtShareTgtDeptNm)) {
            shareTargetViewHolder.designationView.text = target.objtShareTgtCopNm
        } else {
            shareTargetViewHolder.designationView.text =
                target.objtShareTgtDeptNm.toString()
        }
        val targetName = if (target.objtShareTgtNm != null) target.objtShareTgtNm else ""
        // Name and position are each capped at half the screen width. A 1080-pixel-wide display
        // gives 540 pixels each, so a long name ends in an ellipsis instead of pushing the other
        // views aside.
        val width = context.resources.displayMetrics.widthPixels / 2
        shareTargetViewHolder.nameView.maxWidth = width
        shareTargetViewHolder.positionView.maxWidth = width
        shareTargetViewHolder.nameView.text = targetName
        shareTargetViewHolder.nameView.ellipsize = TextUtils.TruncateAt.END
        // When the company name is empty, the empty value itself is shown, so the position line
        // appears blank.
        if (TextUtils.isEmpty(target.objtShareTgtCopNm)) {
            shareTargetViewHolder.positionView.text = target.objtShareTgtCopNm
        } else {
            shareTargetViewHolder.positionView.text = target.objtShareTgtCopNm.toString()
            shareTargetViewHolder.positionView.ellipsize = TextUtils.TruncateAt.END
        }

        // For non-department rows this text sits on a view hidden earlier, so it only matters for
        // departments, which overwrite it next.
        if (TextUtils.isEmpty(target.objtShareTgtCopNm)) {
            shareTargetViewHolder.teamView.text = target.objtShareTgtDeptNm
        } else if (TextUtils.isEmpty(target.objtShareTgtDeptNm)) {
            shareTargetViewHolder.teamView.text = target.objtShareTgtCopNm
        } else {
            shareTargetViewHolder.teamView.text = target.objtShareTgtDeptNm.toString()
        }
        if (target.objtShareTgtSectCd.equals("DEPARTMENT", ignoreCase = true)) {
            shareTargetViewHolder.teamView.visibility = View.VISIBLE
            // A blank include-subteam flag is written back as "N" on the shared ShareTarget
            // object, so later binds and other readers of this target see "N" and not null.
            if (target.lwrDeptIcluYn.isNullOrBlank()) {
                target.lwrDeptIcluYn = "N"
            }
            val bContext: Context = shareTargetViewHolder.teamView.context
            shareTargetViewHolder.teamView.text =
                if (target.lwrDeptIcluYn.equals("Y", ignoreCase = true)
                ) bContext.getString(R.string.includeSubteam)
                else bContext.getString(R.string.only_this_team)
            // The colour is chosen by comparing the label text with the include-subteam string, so
            // it follows whichever string the flag selected just above.
            if (shareTargetViewHolder.teamView.text == bContext.getString(R.string.includeSubteam)) {
                shareTargetViewHolder.teamView.setTextColor(
                    ContextCompat.getColor(
                        bContext,
                        R.color.white
                    )
                )
                shareTargetViewHolder.teamView.setBackgroundResource(R.drawable.include_border_department)
            } else {
                shareTargetViewHolder.teamView.setTextColor(
                    DriveHelper.getThemeColor(
                        bContext,
                        R.attr.body_text_highlight_color,
                        "default"
                    )
                )
                shareTargetViewHolder.teamView.setBackgroundResource(R.drawable.blue_border_background)
            }
            // A new toggle listener is built on every bind with the current target and holder, so
            // a recycled holder never keeps a previous target.
            shareTargetViewHolder.teamView.setOnClickListener(
                ShareTargetToggleClick(
                    target,
                    this,
                    shareTargetViewHolder
                )
            )
        } else if (!TextUtils.isEmpty(target.objtShareTgtPhotoFilePathVal)) {
            // Only non-department rows with a photo reach this branch; the photo block below loads
            // the same image again with the same arguments.
            ImageFileHelper.loadProfileImage(
                shareTargetViewHolder.photoView,
                target.objtShareTgtPhotoFilePathVal, target.objtShareTgtId,
                false, false, 0f, 0, false
            )
        }

            // With no photo path, departments show a fixed organization icon, while people have
            // the photo hidden and an initial drawn from the name held in the tag.
            if (TextUtils.isEmpty(target.objtShareTgtPhotoFilePathVal)) {
                if (isDepartment) {
                    shareTargetViewHolder.photoView.visibility = View.VISIBLE
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.ic_body_organization)
                        .into(shareTargetViewHolder.photoView)
                } else {
                    (shareTargetViewHolder.photoView).visibility = View.INVISIBLE
                    // An empty name still sets the tag to "" before setInitial, so a recycled row
                    // never keeps the previous person's initial.
                    if (targetName != null && targetName.isNotEmpty()) {
                        shareTargetViewHolder.initialView.tag = target.objtShareTgtNm ?: ""
                        shareTargetViewHolder.initialView.setInitial()
                    } else {
                        shareTargetViewHolder.initialView.tag = ""
                        shareTargetViewHolder.initialView.setInitial()
                    }
                }
            } else {
                shareTargetViewHolder.photoView.visibility = View.VISIBLE
                if (isDepartment) {
                    // The department call differs from the person call only in its fourth
                    // argument, true in place of false.
                    ImageFileHelper.loadProfileImage(
                        shareTargetViewHolder.photoView,
                        target.objtShareTgtPhotoFilePathVal, target.objtShareTgtId,
                        true, false, 0f, 0, false
                    )
                } else {
                    ImageFileHelper.loadProfileImage(
                        shareTargetViewHolder.photoView,
                        target.objtShareTgtPhotoFilePathVal, target.objtShareTgtId,
                        false, false, 0f, 0, false
                    )
                }

            }
            // Both U60EDIT and U80OWN use the edit icon, and any code not listed here, including
            // null, falls back to the viewable icon.
            when (target.authCd) {

                "U20VIEW" -> {
                    shareTargetViewHolder.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                }

                "U40COPY" -> {
                    shareTargetViewHolder.permissionIcon.setImageResource(R.drawable.ic_h_20_copy__1_)
                }

                "U60EDIT" -> {
                    shareTargetViewHolder.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)

                }

                "U70SHARE" -> {
                    shareTargetViewHolder.permissionIcon.setImageResource(R.drawable.ic_h_20_canshare)
                }

                "U80OWN" -> {
                    shareTargetViewHolder.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                }

                else -> {
                    shareTargetViewHolder.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                }
            }

        // Rebinding replaces the row's click listener, so a click always reports the target bound
        // most recently.
        shareTargetViewHolder.itemView.setOnClickListener(
            ShareTargetCallbackClick(
                this,
                target
            )
        )

    }

    /**
     * Holds the row's views so they are found once per holder instead of on every bind.
     */
    inner class ShareTargetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView = itemView.findViewById(R.id.tvSharedName)
        var positionView: TextView = itemView.findViewById(R.id.position_user)
        var designationView: TextView = itemView.findViewById(R.id.tvSharedUserDesignation)
        var teamView: TextView = itemView.findViewById(R.id.spTeam)
        var photoView: ImageView = itemView.findViewById(R.id.ivUserImage)
        var partnerView: ImageView = itemView.findViewById(R.id.viewPartner)
        var permissionIcon: ImageView = itemView.findViewById(R.id.ivPermissionIndicator)
        var permissionLayout: LinearLayout = itemView.findViewById(R.id.llPermissionType)
        var container: LinearLayout = itemView.findViewById(R.id.cons_layout)
        var initialView: TextView = itemView.findViewById(R.id.tvInitial)
        /**
         * The permission listener is attached once per holder, not per bind, so it reads the
         * position from the holder when it is clicked.
         */
        init {
            permissionLayout.setOnClickListener(PermissionClickListener(
                this@ShareTargetAdapter,
                this
            ))
        }
    }

    /**
     * Reports a tap on a row's permission area to the adapter's listener with the row's current
     * position, its target and the views involved.
     */
    internal class PermissionClickListener(private val adapter: ShareTargetAdapter, private val holder: ShareTargetViewHolder) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            // The click lock lives on the application's current activity; with no current activity
            // the tap throws NullPointerException.
            val k = if (BaseApplication.currentActivity == null) throw NullPointerException() else BaseApplication.currentActivity as BaseActivity
            if (k.updateActive(k.isActive)) {
                // adapterPosition is read at click time, so the target passed on matches the row's
                // current place in targets.
                adapter.listener?.onItemClick(holder.adapterPosition, adapter.targets[holder.adapterPosition], holder.permissionIcon, holder.container)
                // The lock is released 500 ms later, and only when updateActive accepted the tap.
                v.postDelayed({ releaseClickLock(k) }, 500)
            }
        }

        companion object {
            private fun releaseClickLock(activity: Activity) {
                (activity as BaseActivity).isActive = false
            }
        }
    }

    /**
     * Implemented by the screen that owns this adapter. onItemClick hands over the permission icon
     * and the row container along with the target.
     */
    interface OnShareTargetActionListener {
        fun onItemClick(
            position: Int,
            shareTarget: ShareTarget,
            ivPermission: ImageView,
            container: LinearLayout
        )

        fun onShareTargetSelected(shareTarget: ShareTarget)
    }
}
