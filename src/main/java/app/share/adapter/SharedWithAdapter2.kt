/*
 * Shows who an object is shared with as a RecyclerView list of three row kinds: an owner row, user
 * rows and team rows, picked per entry from its userType. Each entry is read by index from
 * sharedUsers, mapped to a view type, inflated into a matching holder and filled in
 * onBindViewHolder, which also decides icons, colours and whether the permission selector is
 * active. That decision reads the static ShareWithFragment.maxAuthCd and sharePermission codes
 * and, through canEditTarget, the signed-in user from TokenHolder. The owner row's link-permission
 * flow runs getCurrentManageLink, onManageLinkLoaded, ManageLinkDialog, onSelected, setPermission
 * and onPermissionUpdated. Every click handler first passes the BaseActivity updateActive gate and
 * clears isActive again 500 ms later.
 */
package app.share.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.privacy.ShareWithFragment
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.manage.ManageLinkModel
import app.auth.TokenHolder
import app.device.identity.DriveHelper
import app.media.files.ImageFileHelper
import app.media.files.UiUtils
import app.media.files.setRoundedOutline
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import app.network.api.ApiClientFactory
import app.sheet.ManageLinkDialog
import app.sheet.ManageLinkDialog.ManageLinkCallback
import e.g.a.a.g.manage.ManageLinkListener
import java.util.Locale

/**
 * sharedUsers is indexed directly on every call and may hold null entries, which always render as
 * owner rows. readOnly is read again at click time by the team-label listener, so changing it
 * affects rows that are already bound. objId is the shared object's id and is passed with the
 * target id to both manage-link calls.
 */
class SharedWithAdapter2(
    val context: Context,
    val sharedUsers: List<ShareTarget?>,
    var shareCallback: ManageLinkListener?,
    var readOnly: Boolean,
    val manageLinkEnabled: Boolean,
    val objId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays -1 until the first team row is bound, then becomes 111111. The parent header is shown
     * on every bind of the team row that has no team row before it.
     */
    var headerState: Int = -1

    /* ---------------- VIEW TYPES ---------------- */

    override fun getItemViewType(position: Int): Int =
        when (sharedUsers[position]?.userType) {
            // Only a null entry, a null userType or "owner" gives type 0, and only "user" gives
            // type 1. Every other value, including unknown ones, gives type 2 (team). So a null
            // entry can never reach the user or team branches of onBindViewHolder.
            null, "owner" -> 0
            "user" -> 1
            else -> 2
        }

    /* ---------------- CLASS : VIEW HOLDER ---------------- */
    inner class OwnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ManageLinkCallback {

        /**
         * All lookups run once per inflated owner layout. Later binds reuse these references and
         * never search the tree again.
         */
        val nameText: TextView = itemView.findViewById(R.id.tvOwnerName)
        val titleText: TextView = itemView.findViewById(R.id.textView6)
        val ownerIcon: ImageView = itemView.findViewById(R.id.imageView2)
        val subtitleText: TextView = itemView.findViewById(R.id.textView7)
        val divider: View = itemView.findViewById(R.id.line)
        val designationText: TextView = itemView.findViewById(R.id.tvOwnerDesignation)
        val partnerIcon: ImageView = itemView.findViewById(R.id.viewPartner)
        val initialsText: TextView = itemView.findViewById(R.id.tvInitial)
        val manageLinkSubtitle: TextView = itemView.findViewById(R.id.tvManageLinkSubtitle)
        val ownerImage: ImageView = itemView.findViewById(R.id.ivOwnerImage)
        val manageLinkGroup: Group = itemView.findViewById(R.id.manageLinkGroup)
        /**
         * These are the views that the null-owner branch of onBindViewHolder hides. The order must
         * match defaultVisibilities index by index, because the bind restores them pairwise by
         * index.
         */
        val restorableViews = listOf(designationText, ownerIcon, subtitleText, divider, manageLinkSubtitle, initialsText, ownerImage, nameText, titleText, partnerIcon)
        /**
         * Captured in the constructor, before any bind has changed anything. It therefore holds
         * the visibilities from the inflated layout, and a recycled holder can always return to
         * them.
         */
        val defaultVisibilities = restorableViews.map { it.visibility }

        /**
         * Index into permissionLabels: 0 maps to unauth, 1 to view and 2 to download. It is set
         * from the server code in onManageLinkLoaded and optimistically in setPermission. The
         * manage-link dialog receives it as the current choice.
         */
        var permission = 0

        // Permission labels, indexed by permission
        val permissionLabels = arrayOf(
            context.getString(R.string.user_who_have_access),
            context.getString(R.string.everyone_views_latest_versions),
            context.getString(R.string.everyone_view_download_latest_version)
        )

        /**
         * Called through onSelected once the user picks an option in ManageLinkDialog. position
         * indexes sharedUsers to find the target id that is sent with objId.
         */
        fun setPermission(permissionIndex: Int, position: Int) {
            // When offline, the else branch shows a dialog whose positive action calls this method
            // again with the same arguments, so each retry repeats the network check.
            if (ApiClientFactory.isNetworkAvailable(0)) {

                // Turns the index into the server code. For example, 2 gives "download" and 0
                // gives "unauth". Any index other than 1 or 2 also gives "unauth", but it still
                // indexes the label array below.
                val perm = when (permissionIndex) {
                    1 -> "view"
                    2 -> "download"
                    else -> "unauth"
                }

                // The old index is saved before it is overwritten so that the observer can restore
                // both the field and the label if the server rejects the change.
                val previous = permission
                permission = permissionIndex
                // permissionIndex must be 0..2 or this throws ArrayIndexOutOfBoundsException. The
                // label changes before the server replies, and a rejected update restores the
                // previous label.
                manageLinkSubtitle.text = permissionLabels[permissionIndex]

                // The subtitle's context must be a BaseActivity. It serves as the lifecycle owner
                // for observe, so the observer is removed when that activity is destroyed.
                val activity = manageLinkSubtitle.context as BaseActivity

                // With no shareCallback, only the local label and permission change and nothing is
                // sent. The target id is force-unwrapped, so a null entry or id throws here. If
                // updateManageLinkData returns null, no observer is attached and no rollback can
                // happen.
                shareCallback?.let { cb ->
                    cb.updateManageLinkData(
                        sharedUsers[position]?.objtShareTgtId!!,
                        objId,
                        perm
                    )?.observe(activity) { resp ->
                        onPermissionUpdated(this@OwnerViewHolder, resp)
                        // onPermissionUpdated has already shown the error toast for a failed
                        // reply. This block then puts back the index and label saved in previous.
                        // Example: the user switches from 1 to 2 and the reply is not
                        // "IOFFICE_SUCCESS", so permission returns to 1 and the view label is
                        // shown again.
                        if (resp.message != "IOFFICE_SUCCESS") {
                            permission = previous
                            manageLinkSubtitle.text = permissionLabels[previous]
                        }
                    }
                }

            } else {
                // The context passed in here is the adapter's own context, not the subtitle's. It
                // must also be a BaseActivity.
                UiUtils.showCustomDialog(
                    this@SharedWithAdapter2.context as BaseActivity,
                    R.string.notice,
                    R.string.network_connect_error,
                    R.string.Ok,
                    R.string.cancel,
                    { this@OwnerViewHolder.setPermission(permissionIndex, position) },
                    { noop() }
                )
            }
        }

        /**
         * ManageLinkCallback entry point. onManageLinkLoaded passes this holder as the callback to
         * ManageLinkDialog, so a selection there comes back to this row.
         */
        override fun onSelected(v: View?, permissionIndex: Int, position: Int) {
            setPermission(permissionIndex, position)
        }

        /**
         * Used as the cancel action of the offline dialog, so cancelling just closes it.
         */
        private fun noop() {}
    }

    /**
     * The click listeners are attached once, at creation. Each one reads adapterPosition when the
     * click happens, so it follows whatever entry the holder is bound to at that moment.
     */
    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvSharedName)
        val designationText: TextView = itemView.findViewById(R.id.tvSharedUserDesignation)
        val initialsText: TextView = itemView.findViewById(R.id.tvInitial)
        val userImage: ImageView = itemView.findViewById(R.id.ivUserImage)
        val permissionIcon: ImageView = itemView.findViewById(R.id.ivPermissionIndicator)
        val arrowIcon: ImageView = itemView.findViewById(R.id.iv_arrow)
        val partnerIcon: ImageView = itemView.findViewById(R.id.viewPartner)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBarPermission)
        val permissionLayout: LinearLayout = itemView.findViewById(R.id.llPermissionType)
        val teamText: TextView = itemView.findViewById(R.id.spTeam)
        val positionText: TextView = itemView.findViewById(R.id.position_user)

        init {
            // Tapping the team label asks the callback to act on the target, but only when the
            // adapter is not readOnly. The delayed isActive reset runs in both cases.
            teamText.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val baseAct = context as BaseActivity
                    // When updateActive returns false, the handler returns before scheduling the
                    // reset. The flag is then left for whichever click set it to clear it.
                    if (!baseAct.updateActive(baseAct.isActive)) return
                    if (!readOnly) {
                        shareCallback?.onShareTargetAction(
                            v,
                            sharedUsers[adapterPosition]!!,
                            adapterPosition
                        )
                    }
                    // Posts a reset on the tapped view 500 ms later. Clearing isActive reopens the
                    // gate that updateActive checks for the next click, in any handler that uses
                    // it.
                    context.apply {
                        (this as BaseActivity).apply {
                            v.postDelayed(
                                {
                                    isActive = false
                                }, 500
                            )
                        }
                    }
                }
            })
            // Tapping the name selects the target only when a callback exists and the entry has a
            // non-null name. This handler does not check readOnly.
            nameText.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val baseAct = context as BaseActivity
                    if (!baseAct.updateActive(baseAct.isActive)) return
                    shareCallback?.let {
                        sharedUsers[adapterPosition]!!.objtShareTgtNm?.let {
                            shareCallback!!.onShareTargetSelect(
                                v,
                                sharedUsers[adapterPosition]!!
                            )
                        }
                    }
                    context.apply {
                        (this as BaseActivity).apply {
                            v.postDelayed(
                                {
                                    isActive = false
                                }, 500
                            )
                        }
                    }
                }
            })
            // Same behaviour as the name listener, for the initials badge.
            initialsText.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val baseAct = context as BaseActivity
                    if (!baseAct.updateActive(baseAct.isActive)) return
                    shareCallback?.let {
                        sharedUsers[adapterPosition]!!.objtShareTgtNm?.let {
                            shareCallback!!.onShareTargetSelect(
                                v,
                                sharedUsers[adapterPosition]!!
                            )
                        }
                    }
                    context.apply {
                        (this as BaseActivity).apply {
                            v.postDelayed(
                                {
                                    isActive = false
                                }, 500
                            )
                        }
                    }
                }
            })
            // Same behaviour as the name listener, for the profile picture.
            userImage.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val baseAct = context as BaseActivity
                    if (!baseAct.updateActive(baseAct.isActive)) return
                    shareCallback?.let {
                        sharedUsers[adapterPosition]!!.objtShareTgtNm?.let {
                            shareCallback!!.onShareTargetSelect(
                                v,
                                sharedUsers[adapterPosition]!!
                            )
                        }
                    }
                    context.apply {
                        (this as BaseActivity).apply {
                            v.postDelayed(
                                {
                                    isActive = false
                                }, 500
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * Has no listeners at creation; the bind attaches them every time. ivUserImage and ivInfo are
     * not cached here, so the bind finds them with findViewById on each call.
     */
    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvSharedName)
        val designationText: TextView = itemView.findViewById(R.id.tvSharedUserDesignation)
        val permissionIcon: ImageView = itemView.findViewById(R.id.ivPermissionIndicator)
        val teamText: TextView = itemView.findViewById(R.id.spTeam)
        val initialsText: TextView = itemView.findViewById(R.id.tvInitial)
        val positionText: TextView = itemView.findViewById(R.id.position_user)
        val parentText: TextView = itemView.findViewById(R.id.tvSharedWithParent)
        val partnerIcon: ImageView = itemView.findViewById(R.id.viewPartner)
    }

    /* ---------------- CREATE ---------------- */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // The view type picks the layout. Type 0 inflates the owner layout, 2 the team layout,
            // and the else branch covers 1 and any other value with the user layout.
            0 -> OwnerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_shared_with_parent, parent, false)

            )

            2 ->
                TeamViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.shared_with_parent_row, parent, false)
                )


            else ->
                UserViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.shared_with_row, parent, false)
                )
        }

    /* ---------------- BIND ---------------- */

    override fun getItemCount() = sharedUsers.size

    /**
     * The view type is recomputed from the entry, so the cast in each branch matches the holder
     * that onCreateViewHolder built for the same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {

            /* ================= OWNER ================= */

            0 -> {
                val h = holder as OwnerViewHolder
                val shareTarget = sharedUsers[position]
                // The tag is cleared and the outline applied on every owner bind, before any
                // branch runs. A recycled holder therefore does not keep a previous entry's tag.
                h.initialsText.setTag("")
                setRoundedOutline(h.initialsText)

                if (shareTarget != null) {
                    // Undoes any hiding done by an earlier null-entry bind of this holder,
                    // returning each view to its layout visibility.
                    h.restorableViews.forEachIndexed { i, v -> v.visibility = h.defaultVisibilities[i] }

                    // objtShareTgtSectCd is force-unwrapped, so a null section code throws. The
                    // comparison ignores case, so "individual" also matches.
                    if (shareTarget.objtShareTgtSectCd!!.equals("INDIVIDUAL", true)) {

                        h.titleText.text =
                            h.titleText.context.getString(R.string.owner)

                        // Example: company "Acme" with department "Sales" shows "Acme | Sales". An
                        // empty or null company shows only the department, which may itself be
                        // null.
                        h.designationText.text =
                            if (shareTarget.objtShareTgtCopNm.isNullOrEmpty())
                                shareTarget.objtShareTgtDeptNm
                            else
                                shareTarget.objtShareTgtCopNm +
                                        " | " +
                                        shareTarget.objtShareTgtDeptNm

                        h.titleText.visibility = View.VISIBLE
                        h.initialsText.visibility = View.VISIBLE
                        // The picture starts hidden so that the initials badge shows. It becomes
                        // visible only when a photo path exists and the loader fills it.
                        h.ownerImage.visibility = View.INVISIBLE

                        val ownerName = shareTarget.objtShareTgtNm ?: ""
                        // The badge receives the whole name, the same text as the name line.
                        h.initialsText.text = ownerName
                        h.nameText.text = ownerName

                        if (!TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
                            h.ownerImage.visibility = View.VISIBLE

                            ImageFileHelper.loadProfileImage(
                                h.ownerImage,
                                shareTarget.objtShareTgtPhotoFilePathVal,
                                shareTarget.objtShareTgtId,
                                false
                            )
                        }

                    } else {
                        // For a non-individual owner, only the name and picture are set. The title
                        // and designation text are not changed in this branch.
                        h.nameText.text = shareTarget.objtShareTgtNm

                        if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
                            // Without a photo path, the organisation drawable is loaded through
                            // Glide. With a path, the loader is called with true instead of false,
                            // matching how team entries are loaded elsewhere.
                            Glide.with(h.ownerImage.context)
                                .load(R.drawable.ic_body_organization)
                                .into(h.ownerImage)
                        } else {
                            ImageFileHelper.loadProfileImage(
                                h.ownerImage,
                                shareTarget.objtShareTgtPhotoFilePathVal,
                                shareTarget.objtShareTgtId,
                                true
                            )
                        }
                    }

                    // One listener instance is shared by the picture and the name, and it is
                    // rebuilt on every bind with the current entry.
                    val listener = ShareTargetClickListener2(shareTarget, this)
                    h.ownerImage.setOnClickListener(listener)
                    h.nameText.setOnClickListener(listener)

                    /* ---------------- OWNER : MANAGE LINK ---------------- */

                    if (manageLinkEnabled) {

                        // SECTION: hide Manage Link block
                        h.manageLinkGroup.visibility = View.GONE

                        // Must be a BaseActivity. It is the lifecycle owner for the observer and
                        // is passed on to onManageLinkLoaded for view lookup and for showing the
                        // dialog.
                        val activity = h.manageLinkSubtitle.context as BaseActivity

                        if (!readOnly) {
                            // Each bind of a writable owner row asks for the current link setting.
                            // The target id is force-unwrapped, and the position captured here is
                            // the one the dialog later reports back.
                            shareCallback?.let { callback ->
                                callback
                                    .getCurrentManageLink(
                                        shareTarget.objtShareTgtId!!,
                                        objId
                                    )
                                    ?.observe(activity) { response ->
                                        onManageLinkLoaded(
                                            h,
                                            activity,
                                            position,
                                            response
                                        )
                                    }
                            }
                        } else {
                            // Every path in this block leaves manageLinkGroup GONE, and
                            // onManageLinkLoaded sets GONE again.
                            h.manageLinkGroup.visibility = View.GONE
                        }

                    }else{
                        h.manageLinkGroup.visibility = View.GONE
                    }
                } else {
                    // no owner entry: hide the whole owner row
                    h.nameText.text = context.getString(R.string.system_caps)
                    // The non-null branch restores the layout visibility of the views hidden
                    // below if this holder is rebound to a real owner.
                    h.titleText.text = h.titleText.context.getString(R.string.owner)
                    // nameText and titleText are hidden a few lines below as well, so the text
                    // assigned just above does not show while the entry is null.
                    h.designationText.visibility = View.GONE
                    h.ownerIcon.visibility = View.GONE
                    h.subtitleText.visibility = View.GONE
                    h.divider.visibility = View.GONE
                    h.manageLinkSubtitle.visibility = View.GONE
                    h.initialsText.visibility = View.GONE
                    h.ownerImage.visibility = View.GONE
                    h.nameText.visibility = View.GONE
                    h.titleText.visibility = View.GONE
                    h.partnerIcon.visibility = View.GONE
                }
            }
            /* ================= USER ================= */

            1 -> {
                // The force-unwrap cannot fail: a null entry maps to type 0, so it never reaches
                // this branch.
                val h = holder as UserViewHolder
                val shareTarget = sharedUsers[position]!!
                // isOwnerOrCoOwner holds when either static code is "U80OWN". canShare also holds
                // when sharePermission is "U60EDIT". Example: maxAuthCd "U20VIEW" with
                // sharePermission "U60EDIT" gives canShare true.
                val isOwnerOrCoOwner =
                    ShareWithFragment.maxAuthCd == "U80OWN" ||
                            ShareWithFragment.sharePermission == "U80OWN"
                val canShare =
                    isOwnerOrCoOwner ||
                            ShareWithFragment.sharePermission == "U60EDIT"

                // The readOnly colours are set first. For DEPARTMENT entries, the branch further
                // down overwrites both the colour and the background.
                if (!readOnly) {
                    h.teamText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_highlight_color,
                            "default"
                        )
                    )

                    h.teamText.setBackgroundResource(R.drawable.blue_border_background)
                } else {
                    h.teamText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_sub_title_color,
                            "default"
                        )
                    )
                    h.teamText.setBackgroundResource(R.drawable.disable_border_background)
                }

                // permission selector hidden and disabled by default
                h.arrowIcon.visibility = View.GONE
                // Alpha is reset to 1 on every bind so that a recycled holder dimmed for a
                // previous entry does not stay faded. The icon branches below may dim it again.
                h.permissionIcon.alpha = 1f
                h.permissionLayout.isEnabled = false

                // The selector is enabled if maxAuthCd is "U60EDIT" or "U70SHARE", if canShare
                // holds, or if canEditTarget holds. Example: both codes "U40COPY" enables it only
                // on the signed-in user's own row.
                if(ShareWithFragment.maxAuthCd=="U60EDIT"){
                    h.arrowIcon.visibility = View.VISIBLE
                    h.permissionLayout.isEnabled = true
                }
                else if(ShareWithFragment.maxAuthCd=="U70SHARE"){
                    h.arrowIcon.visibility = View.VISIBLE
                    h.permissionLayout.isEnabled  = true
                }
                else if(canShare){
                    h.arrowIcon.visibility = View.VISIBLE
                    h.permissionLayout.isEnabled  = true
                }
                else if(canEditTarget(this,shareTarget.objtShareTgtId.orEmpty())){
                    h.arrowIcon.visibility = View.VISIBLE
                    h.permissionLayout.isEnabled  = true
                }

                // The partner badge shows only when the lower-cased email contains "partner". A
                // missing or empty email hides it. INVISIBLE keeps its space in the layout.
                if (!TextUtils.isEmpty(shareTarget.email)) {
                    val userPartnerEmail = shareTarget.email?.lowercase(Locale.getDefault())
                    if (userPartnerEmail.orEmpty().contains("partner")) {
                        h.partnerIcon.visibility = View.VISIBLE
                    } else {
                        h.partnerIcon.visibility = View.INVISIBLE
                    }
                } else {
                    h.partnerIcon.visibility = View.INVISIBLE
                }

                var isTeam = false
                // A DEPARTMENT entry shows its team scope in place of the designation. The label
                // reads include-subteam when lwrDeptIcluYn is "Y" in any case, otherwise
                // only-this-team.
                if (shareTarget.objtShareTgtSectCd.equals("DEPARTMENT", true)) {
                    h.teamText.visibility = View.VISIBLE
                    h.designationText.visibility = View.INVISIBLE
                    h.teamText.text =
                        if (shareTarget.lwrDeptIcluYn.equals("Y", true)) {
                            context.getString(R.string.includeSubteam)
                        } else {
                            context.getString(R.string.only_this_team)
                        }
                    h.teamText.setTextColor(context.resources.getColor(R.color.white))
                    h.teamText.setBackgroundResource(R.drawable.include_border_gray)
                    isTeam = true
                }
                else {
                    h.teamText.visibility = View.INVISIBLE
                    h.designationText.visibility = View.VISIBLE
                }
                // Example: company empty and department "Sales" gives "Sales". Department empty
                // and company "Acme" gives "Acme". When both are set, only the department shows
                // here, because the company goes to positionText.
                if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm))
                    h.designationText.text = shareTarget.objtShareTgtDeptNm
                else if (TextUtils.isEmpty(shareTarget.objtShareTgtDeptNm))
                    h.designationText.text = shareTarget.objtShareTgtCopNm
                else
                    h.designationText.text = shareTarget.objtShareTgtDeptNm.toString()

                val sharedTgtName = shareTarget.objtShareTgtNm ?: ""

                // Name and position are capped at a third of the screen width, with ellipsis at
                // the end. Team rows use half the width.
                val width = (context.resources.displayMetrics.widthPixels) / 3
                h.nameText.maxWidth = width
                h.positionText.maxWidth = width
                h.nameText.text = sharedTgtName
                h.nameText.ellipsize = TextUtils.TruncateAt.END

                // An empty company still writes its empty or null value. Ellipsize is set only in
                // the other branch, so this path keeps whatever the recycled view already had.
                if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm)) {
                    h.positionText.text = shareTarget.objtShareTgtCopNm
                } else {
                    h.positionText.text = shareTarget.objtShareTgtCopNm.toString()
                    h.positionText.ellipsize = TextUtils.TruncateAt.END
                }

                // No photo: a team shows the organisation drawable, while a person hides the
                // picture and tags the badge with the name, or "" when the name is empty. With a
                // photo, the loader's last argument is true for teams and false for people.
                if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
                    if (isTeam) {
                        h.userImage.visibility = View.VISIBLE
                        Glide.with(h.itemView.context)
                            .load(R.drawable.ic_body_organization)
                            .into(h.userImage)
                    } else {
                        h.userImage.visibility = View.INVISIBLE
                        if (sharedTgtName.isNotEmpty()) {
                            h.initialsText.setTag(shareTarget.objtShareTgtNm ?: "")
                            setRoundedOutline(h.initialsText)
                            // Set the User Icon
                        } else {
                            h.initialsText.setTag("")
                            setRoundedOutline(h.initialsText)
                        }
                    }
                } else {
                    h.userImage.visibility = View.VISIBLE
                    if (isTeam) {
                        ImageFileHelper.loadProfileImage(
                            h.userImage,
                            shareTarget.objtShareTgtPhotoFilePathVal,
                            shareTarget.objtShareTgtId, true
                        )
                    } else {
                        ImageFileHelper.loadProfileImage(
                            h.userImage,
                            shareTarget.objtShareTgtPhotoFilePathVal,
                            shareTarget.objtShareTgtId, false
                        )
                    }
                }
                // The icon follows the target's authCd. When the viewer neither canShare nor
                // passes canEditTarget, the arrow is hidden and the icon is faded to 0.4. Example:
                // "U70SHARE" on someone else's row, seen by a "U20VIEW" viewer, shows a faded
                // can-share icon. Unknown codes show the view icon without changing arrow or
                // alpha.
                when (shareTarget.authCd) {
                    "U80OWN" ->            // O - Owner
                        if (canShare){
                            h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                        }
                        else{
                            if(canEditTarget(this,shareTarget.objtShareTgtId.orEmpty())){
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                            }else{
                                h.arrowIcon.visibility = View.GONE
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                                h.permissionIcon.alpha =0.4f
                            }

                        }


                    "U60EDIT" -> {          // E - Edit
                        if (canShare){
                            h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                        }else{
                            if(canEditTarget(this,shareTarget.objtShareTgtId.orEmpty())){
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                            }else{
                                h.arrowIcon.visibility = View.GONE
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                                h.permissionIcon.alpha =0.4f
                            }

                        }


                    }

                    "U70SHARE" -> {                        // E - Can Share
                        if (canShare){
                            h.permissionIcon.setImageResource(R.drawable.ic_h_20_canshare)
                        }else{
                            if(canEditTarget(this,shareTarget.objtShareTgtId.orEmpty())){
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_canshare)
                            }else{
                                h.arrowIcon.visibility = View.GONE
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_canshare)
                                h.permissionIcon.alpha =0.4f
                            }

                        }
                    }

                    "U40COPY" -> {       // C - Copy
                        if (canShare){
                            h.permissionIcon.setImageResource(R.drawable.ic_h_20_copy__1_)
                        }else{
                            if(canEditTarget(this,shareTarget.objtShareTgtId.orEmpty())){
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_copy__1_)
                            }else{
                                h.arrowIcon.visibility = View.GONE
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_copy__1_)
                                h.permissionIcon.alpha =0.4f
                            }

                        }
                    }

                    "U20VIEW" ->   // V - Can View
                        if (canShare){
                            h.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                        }else{
                            if(canEditTarget(this,shareTarget.objtShareTgtId.orEmpty())){
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                            }else{
                                h.arrowIcon.visibility = View.GONE
                                h.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                                h.permissionIcon.alpha =0.4f
                            }

                        }

                    else ->
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                }


                // A new listener is attached on every bind. When permissionLayout was left
                // disabled above, Android does not deliver taps to it.
                h.permissionLayout.setOnClickListener(ShareDetailClickListener(this,h))
            }

            /* ================= TEAM ================= */

            2 -> {
                val h = holder as TeamViewHolder
                // A null entry never has type 2, so this early return cannot be taken through
                // getItemViewType.
                val shareTarget = sharedUsers[position] ?: return

                // the "shared with parent" header is shown only on the first team row
                if ((0 until position).none { getItemViewType(it) == 2 }) {
                    h.parentText.visibility = View.VISIBLE
                    headerState = 111111
                } else {
                    h.parentText.visibility = View.GONE
                }

                var isTeam = false

                if (shareTarget.objtShareTgtSectCd.equals("DEPARTMENT", true)) {
                    h.teamText.visibility = View.VISIBLE
                    h.designationText.visibility = View.INVISIBLE
                    h.teamText.text =
                        if (shareTarget.lwrDeptIcluYn.equals("Y", true)) {
                            context.getString(R.string.includeSubteam)
                        } else {
                            context.getString(R.string.only_this_team)
                        }
                    // Compares the label just assigned, which gives the same result as testing
                    // lwrDeptIcluYn. Include-subteam gets white text on the gray border;
                    // only-this-team gets the sub-title colour and the disabled border.
                    if(h.teamText.text==context.getString(R.string.includeSubteam)){
                        h.teamText.setTextColor(ContextCompat.getColor(context, R.color.white))
                        h.teamText.setBackgroundResource(R.drawable.include_border_gray)
                    }
                    else{
                        h.teamText.setTextColor(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_text_sub_title_color,
                                "default"
                            )
                        )
                        h.teamText.setBackgroundResource(R.drawable.disable_border_background)
                    }
                    isTeam = true
                } else {
                    h.teamText.visibility = View.INVISIBLE
                    h.designationText.visibility = View.VISIBLE
                }

                // Same picture rules as user rows, except that the badge tag is the upper-cased
                // name. The tag is left unchanged when the name is null or empty.
                if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
                    if (isTeam) {
                        h.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.VISIBLE
                        Glide.with(h.itemView.context)
                            .load(R.drawable.ic_body_organization)
                            .into(h.itemView.findViewById<ImageView>(R.id.ivUserImage))
                    } else {
                        if (shareTarget.objtShareTgtNm != null) {
                            if (shareTarget.objtShareTgtNm!!.isNotEmpty()) {
                                h.initialsText.setTag(shareTarget.objtShareTgtNm!!.uppercase(Locale.getDefault()))
                                setRoundedOutline(h.initialsText)
                            }
                        }
                        h.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.INVISIBLE
                    }
                } else {
                    h.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.VISIBLE
                    if (isTeam) {
                        ImageFileHelper.loadProfileImage(
                            h.itemView.findViewById<ImageView>(R.id.ivUserImage),
                            shareTarget.objtShareTgtPhotoFilePathVal,
                            shareTarget.objtShareTgtId, true
                        )
                    } else {
                        ImageFileHelper.loadProfileImage(
                            h.itemView.findViewById<ImageView>(R.id.ivUserImage),
                            shareTarget.objtShareTgtPhotoFilePathVal,
                            shareTarget.objtShareTgtId, false
                        )
                    }
                }

                if (!TextUtils.isEmpty(shareTarget.email)) {
                    val userPartnerEmail = shareTarget.email?.lowercase(Locale.getDefault()) ?: ""
                    if (userPartnerEmail.contains("partner")) {
                        h.partnerIcon.visibility = View.VISIBLE
                    } else {
                        h.partnerIcon.visibility = View.INVISIBLE
                    }
                } else {
                    h.partnerIcon.visibility = View.INVISIBLE
                }

                // Team rows allow name and position half the screen width, compared with a third
                // on user rows.
                val width = (context.resources.displayMetrics.widthPixels) / 2
                h.nameText.maxWidth = width
                h.positionText.maxWidth = width
                h.nameText.text = shareTarget.objtShareTgtNm
                h.nameText.ellipsize = TextUtils.TruncateAt.END

                if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm)) {
                    h.positionText.text = shareTarget.objtShareTgtCopNm
                } else {
                    h.positionText.text = shareTarget.objtShareTgtCopNm.toString()
                    h.positionText.ellipsize = TextUtils.TruncateAt.END
                }

                // Same precedence as user rows, but the department-only case is written with a
                // leading space.
                if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm))
                    h.designationText.text = shareTarget.objtShareTgtDeptNm
                else if (TextUtils.isEmpty(shareTarget.objtShareTgtDeptNm))
                    h.designationText.text = shareTarget.objtShareTgtCopNm
                else
                    h.designationText.text = " ${shareTarget.objtShareTgtDeptNm}"


                // The name and the initials get different listener classes, both built with this
                // entry. Neither reads adapterPosition, so they stay tied to the entry from this
                // bind.
                h.nameText.setOnClickListener(
                    ShareUserClickListener2(
                        this,
                        h,
                        shareTarget
                    )
                )
                h.initialsText.setOnClickListener(
                    ShareUserSelectListener(
                        this,
                        h,
                        shareTarget
                    )
                )
                // The info button is dimmed when there is no inherited folder path but still gets
                // its listener, so it stays tappable either way.
                if (TextUtils.isEmpty(shareTarget.inheritedFolderPathValNm)) {
                    h.itemView.findViewById<ImageButton>(R.id.ivInfo).alpha = 0.6f
                } else {
                    h.itemView.findViewById<ImageButton>(R.id.ivInfo).alpha = 1f
                }
                h.itemView.findViewById<ImageButton>(R.id.ivInfo).setOnClickListener(
                    FolderShareClickListener(
                        this,
                        shareTarget
                    )
                )

                // Picks the icon by authCd as on user rows. Here the icon is always faded,
                // whatever the viewer's rights, and the row has no selector handling.
                when (shareTarget.authCd) {
                    "U80OWN" ->            // O - Owner
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)

                    "U60EDIT" -> {          // E - Edit
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_edit)
                    }

                    "U70SHARE" -> {                        // E - Can Share
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_canshare)
                    }

                    "U40COPY" -> {       // C - Copy
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_copy__1_)
                    }

                    "U20VIEW" ->    // V - Can View
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)

                    else ->
                        h.permissionIcon.setImageResource(R.drawable.ic_h_20_viewable)
                }
                h.permissionIcon.alpha =0.4f
            }
        }
    }

    companion object {

        /**
         * Called from setPermission's observer before the rollback. Only the exact message
         * "IOFFICE_SUCCESS" suppresses the toast, and a null message also counts as failure.
         */
        fun onPermissionUpdated(holder: OwnerViewHolder, response: ApiResponse<*>) {
            // Only this exact message counts as success. Any other value shows a generic error
            // toast, and the caller restores the previous label.
            if (response.message != "IOFFICE_SUCCESS") {
                ToastHelper.showToast(
                    holder.manageLinkSubtitle.context,
                    R.string.something_went_wrong
                )
            }
        }

        /**
         * Does nothing when the response or its data is null. Otherwise the data must be a
         * ManageLinkModel or the cast throws. position is the one captured at bind time and is
         * handed to the dialog unchanged.
         */
        fun onManageLinkLoaded(
            holder: OwnerViewHolder,
            activity: BaseActivity,
            position: Int,
            response: ApiResponse<*>?
        ) {
            response?.data?.let { data ->
                val model = data as ManageLinkModel

                // Maps the server code back to an index. For example, "download" gives 2 and shows
                // permissionLabels[2]. Any other code, including null, gives 0.
                holder.permission = when (model.incomLinkUnautPermCd) {
                    "view" -> 1
                    "download" -> 2
                    else -> 0
                }

                holder.manageLinkSubtitle.text = holder.permissionLabels[holder.permission]

                holder.manageLinkGroup.visibility = View.GONE

                // The group's member ids are looked up through the activity, not the holder's
                // itemView. Each id therefore resolves to the first matching view in the
                // activity's hierarchy.
                holder.manageLinkGroup.referencedIds.forEach {
                    activity.findViewById<View>(it).setOnClickListener(object : DebouncedClickListener() {
                        override fun onSingleClick(v: View) {
                            if (activity.updateActive(activity.isActive)) {
                                // holder.permission is read when the click happens, so the dialog
                                // opens on the latest confirmed or optimistic choice. Selecting in
                                // the dialog calls back into holder.onSelected.
                                val dialog =
                                    ManageLinkDialog.newInstance(holder.permission, position, holder)

                                dialog.show(activity.supportFragmentManager, dialog.tag)
                                v.postDelayed({ activity.isActive = false }, 500)
                            }
                        }
                    })
                }
            }
        }

        /**
         * Returns true when the target is the signed-in user and the max
         * or share permission is copy, view or edit.
         *
         * @param targetUserId User ID being evaluated
         */
        fun canEditTarget(
            adapter: SharedWithAdapter2,
            targetUserId: String
        ): Boolean {

            // Each flag holds when either maxAuthCd or sharePermission equals its code:
            // hasEditOwner checks "U40COPY", hasView "U20VIEW" and hasEdit "U60EDIT".
            val hasEditOwner =
                ShareWithFragment.maxAuthCd == "U40COPY"
                        || ShareWithFragment.sharePermission == "U40COPY"

            val hasView =
                ShareWithFragment.maxAuthCd == "U20VIEW"
                        || ShareWithFragment.sharePermission == "U20VIEW"

            val hasEdit =
                ShareWithFragment.maxAuthCd == "U60EDIT"
                        || ShareWithFragment.sharePermission == "U60EDIT"

            // The stored token is force-unwrapped, so calling this with no signed-in token throws.
            // An entry with a null id is passed as "", which matches only an empty userId.
            val isSelf =
                TokenHolder.token!!.user.userId == targetUserId

            // Example: maxAuthCd "U20VIEW" on the signed-in user's own row gives true. The same
            // user with only "U70SHARE" or "U80OWN" gives false, and any other user's row always
            // gives false.
            return isSelf && (hasEditOwner || hasView || hasEdit)
        }
    }
}
