/*
 * Binds a list of ShareTarget entries into a RecyclerView as three row kinds, chosen per entry by
 * userType: an owner header row, inherited parent share rows, and directly shared user or team
 * rows. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the entry to handleOwnerData, handleParentData or handleUserData. Clicks
 * go to the ManageLinkListener in actions or to separate listener classes. Many handlers pass
 * through the BaseActivity isActive flag via updateActive and clear it 500 ms later. The owner row
 * can load and change the link permission through LiveData from actions and a ManageLinkDialog,
 * and ShareToPeopleFragment.maxAuthCode decides whether user rows offer the permission arrow.
 */
package app.share.adapter

import app.media.files.setInitial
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
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.auth.TokenHolder
import e.g.a.a.g.manage.ManageLinkListener
import app.sheet.ManageLinkDialog
import app.media.files.ImageFileHelper
import app.media.files.UiUtils
import app.device.identity.DriveHelper
import app.network.api.ApiClientFactory
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import com.bumptech.glide.Glide
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.privacy.ShareToPeopleFragment
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.manage.ManageLinkModel
import java.util.Locale

/**
 * context must be a BaseActivity, because the click handlers and the offline dialog cast it
 * unconditionally. sharedUsers is indexed by adapter position and also gives the item count.
 * objectId goes with every manage-link request. readOnly is read both at bind time and at click
 * time, so changing it affects a row at its next bind or its next click.
 */
class SharedWithAdapter(
    val context: Context,
    val sharedUsers: List<ShareTarget>,
    var actions: ManageLinkListener?,
    var listener: OnShareItemClickListener?,
    var readOnly: Boolean,
    val manageLinkEnabled: Boolean,
    val objectId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holder for directly shared rows. Its listeners are set once in init and find their entry
     * through adapterPosition when clicked, so a recycled holder acts on whichever entry it shows
     * at that moment.
     */
    inner class SharedRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tvSharedName)
        val positionTitle = itemView.findViewById<TextView>(R.id.position_user)
        val designation = itemView.findViewById<TextView>(R.id.tvSharedUserDesignation)
        val permissionContainer = itemView.findViewById<LinearLayout>(R.id.llPermissionType)
        val teamLabel = itemView.findViewById<TextView>(R.id.spTeam)
        val userImage = itemView.findViewById<ImageView>(R.id.ivUserImage)
        val permissionIcon = itemView.findViewById<ImageView>(R.id.ivPermissionIndicator)
        val rowLayout = itemView.findViewById<LinearLayout>(R.id.cons_layout)
        val initials = itemView.findViewById<TextView>(R.id.tvInitial)
        val arrowIcon = itemView.findViewById<ImageView>(R.id.iv_arrow)
        val progressBarPermission = itemView.findViewById<ProgressBar>(R.id.progressBarPermission)
        val viewPartner = itemView.findViewById<ImageView>(R.id.viewPartner)

        init {
            teamLabel.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // The action runs only when updateActive accepts the current isActive value.
                    // The delayed post clears isActive half a second later. Because the flag lives
                    // on the activity, this gate is shared with every other handler that uses it.
                    if ((context as BaseActivity).updateActive(context.isActive)) {
                        // The team label changes the target only when the adapter is editable.
                        // readOnly is checked at click time, not bind time.
                        if (readOnly.not())
                            actions?.onShareTargetAction(v, sharedUsers[adapterPosition], adapterPosition)
                        v.postDelayed({ context.isActive = false }, 500)
                    }
                }
            })
            name.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    if ((context as BaseActivity).updateActive(context.isActive)) {
                        // Selection is forwarded only when the target has a non-null name. The
                        // apply receiver is not used and serves only as that null check.
                        sharedUsers[adapterPosition].objtShareTgtNm?.apply {
                            actions?.onShareTargetSelect(v, sharedUsers[adapterPosition])
                        }
                        v.postDelayed({ context.isActive = false }, 500)
                    }
                }
            })
            initials.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    if ((context as BaseActivity).updateActive(context.isActive)) {
                        // Same gate and name check as the name label, so tapping the initials
                        // leads to the same selection callback.
                        sharedUsers[adapterPosition].objtShareTgtNm?.apply {
                            actions?.onShareTargetSelect(v, sharedUsers[adapterPosition])
                        }
                        v.postDelayed({ context.isActive = false }, 500)
                    }
                }
            })
            userImage.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    if ((context as BaseActivity).updateActive(context.isActive)) {
                        // The avatar image uses the same gate and name check, making the name,
                        // initials and image one tap target.
                        sharedUsers[adapterPosition].objtShareTgtNm?.apply {
                            actions?.onShareTargetSelect(v, sharedUsers[adapterPosition])
                        }
                        v.postDelayed({ context.isActive = false }, 500)
                    }
                }
            })
        }
    }

    /**
     * Holder for the owner header row. It is also the ManageLinkCallback given to the dialog it
     * opens, so a chosen index comes back through onSelected into applyPermission for this same
     * row.
     */
    inner class OwnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ManageLinkDialog.ManageLinkCallback {
        val ownerIcon = itemView.findViewById<ImageView>(R.id.imageView2)
        val ownerInitials = itemView.findViewById<TextView>(R.id.tvInitial)
        val ownerImage = itemView.findViewById<ImageView>(R.id.ivOwnerImage)
        val divider: View = itemView.findViewById(R.id.line)
        val ownerDesignation = itemView.findViewById<TextView>(R.id.tvOwnerDesignation)
        val ownerName = itemView.findViewById<TextView>(R.id.tvOwnerName)
        val ownerRole = itemView.findViewById<TextView>(R.id.textView6)
        val ownerSubtitle = itemView.findViewById<TextView>(R.id.textView7)
        val manageLinkSubtitle = itemView.findViewById<TextView>(R.id.tvManageLinkSubtitle)
        val manageLinkGroup: Group = itemView.findViewById(R.id.manageLinkGroup)
        val viewPartner: ImageView? = itemView.findViewById(R.id.viewPartner)

        /**
         * Index into permissionData, in the range 0 to 2. It is set from the server value in
         * showManageLinkDetails and from the user's choice in applyPermission. The dialog receives
         * it as the preselected option.
         */
        var currentPermissionIndex = 0
        /**
         * The order must match the code mapping used in applyPermission and showManageLinkDetails:
         * index 0 is unauth, 1 is view, 2 is download.
         */
        val permissionData = arrayOf(
            context.getString(R.string.user_who_have_access),
            context.getString(R.string.everyone_views_latest_versions),
            context.getString(R.string.everyone_view_download_latest_version)
        )

        /**
         * Sends the chosen link permission for the target at position. selectedIndex must lie
         * between 0 and 2, since it indexes permissionData directly. When the network check fails,
         * nothing is changed and a retry dialog is shown instead.
         */
        fun applyPermission(selectedIndex: Int, position: Int) {
            if (ApiClientFactory.isNetworkAvailable(0)) {
                // Example: selectedIndex 2 sends "download" and 1 sends "view". Index 0, or any
                // other value, sends "unauth".
                val auth = when (selectedIndex) {
                    1 -> "view"
                    2 -> "download"
                    else -> "unauth"
                }
                // The subtitle and index change before the request is sent. A failed response only
                // shows a toast and leaves the new choice displayed.
                currentPermissionIndex = selectedIndex
                manageLinkSubtitle.text = permissionData[selectedIndex]

                val activity = manageLinkSubtitle.context as BaseActivity
                // When actions is null, no request is made, but the row still shows the new
                // choice. A null target id is sent as an empty string.
                actions?.let { callback ->
                    val apiResponseLiveData =
                        callback.updateManageLinkData(sharedUsers[position].objtShareTgtId ?: "", objectId, auth)
                    // Observed with the activity as lifecycle owner, so the observer is removed
                    // when the activity is destroyed.
                    apiResponseLiveData?.observe(
                        activity,
                        Observer<ApiResponse<*>> { response ->
                            if (response.message != "IOFFICE_SUCCESS") {
                                ToastHelper.showToast(
                                    manageLinkSubtitle.context,
                                    R.string.something_went_wrong
                                )
                            }
                        }
                    )
                }
            } else {
                // The positive button calls applyPermission again with the same arguments, which
                // repeats the network check. The negative button does nothing.
                UiUtils.showCustomDialog(
                    context as BaseActivity,
                    R.string.notice,
                    R.string.network_connect_error,
                    R.string.Ok,
                    R.string.cancel,
                    { applyPermission(selectedIndex, position) },
                    {
                    }
                )
            }
        }

        /**
         * Fills the manage-link section from a loaded response and wires the group's views to open
         * the permission dialog. It is called from the observer that handleOwnerData registers.
         */
        fun showManageLinkDetails(
            activity: BaseActivity,
            position: Int,
            apiResponse: ApiResponse<*>?
        ) {
            // A null response or null data leaves the section as handleOwnerData set it, which is
            // hidden.
            apiResponse?.data?.let { obj ->
                val data = obj as ManageLinkModel
                // Example: "download" gives index 2 and "view" gives 1. A null or unknown code
                // gives 0, the first permissionData entry.
                currentPermissionIndex = when (data.incomLinkUnautPermCd) {
                    "download" -> 2
                    "view" -> 1
                    else -> 0
                }
                manageLinkSubtitle.text = permissionData[currentPermissionIndex]
                manageLinkGroup.visibility = View.VISIBLE
                // Each referenced id is looked up through activity.findViewById, not itemView, so
                // it resolves to the first view with that id in the activity's whole hierarchy.
                manageLinkGroup.referencedIds?.forEach { id ->
                    activity.findViewById<View?>(id)?.setOnClickListener(object : DebouncedClickListener() {
                        override fun onSingleClick(v: View) {
                            if (activity.updateActive(activity.isActive)) {
                                // currentPermissionIndex is read when the view is clicked, so the
                                // dialog preselects the latest applied choice, not the value at
                                // bind time.
                                ManageLinkDialog.newInstance(
                                    currentPermissionIndex,
                                    position,
                                    this@OwnerViewHolder
                                ).apply {
                                    show(activity.supportFragmentManager, tag)
                                }
                                v.postDelayed({ activity.isActive = false }, 500)
                            }
                        }
                    })
                }
            }
        }

        /**
         * Dialog result entry point. It applies the chosen index to the row position that the
         * dialog was opened with.
         */
        override fun onSelected(v: View?, permissionIndex: Int, position: Int) {
            applyPermission(permissionIndex, position)
        }
    }

    /**
     * Holder for inherited share rows. It sets no listeners itself; handleParentData attaches new
     * ones on every bind, and it looks up the ivUserImage view at bind time.
     */
    inner class SharedParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tvSharedName)
        val positionTitle = itemView.findViewById<TextView>(R.id.position_user)
        val designation = itemView.findViewById<TextView>(R.id.tvSharedUserDesignation)
        val infoButton = itemView.findViewById<ImageView>(R.id.ivInfo)
        val teamLabel = itemView.findViewById<TextView>(R.id.spTeam)
        val permissionIcon = itemView.findViewById<ImageView>(R.id.ivPermissionIndicator)
        val parentLabel = itemView.findViewById<TextView>(R.id.tvSharedWithParent)
        val initials = itemView.findViewById<TextView>(R.id.tvInitial)
        val viewPartner = itemView.findViewById<ImageView>(R.id.viewPartner)
    }

    /**
     * Callback shape for a row click, carrying the position, the target, the permission indicator
     * view and the container view.
     */
    interface OnShareItemClickListener {
        fun onItemClick(position: Int, shareTarget: ShareTarget, shareType: ImageView, view: LinearLayout)
    }

    /**
     * One row per entry. The owner, parent and user rows all come from the same list.
     */
    override fun getItemCount(): Int {
        return sharedUsers.size
    }

    /**
     * View type codes. ROW_OWNER is also the type for entries whose userType is null.
     */
    companion object {
        private const val ROW_USER: Int = 1
        private const val ROW_PARENT: Int = 2
        private const val ROW_OWNER: Int = 0

        /**
         * Returns true only when the signed-in user's id equals objtShareTgtId and maxAuthCode is
         * exactly "U40COPY" or "U20VIEW". handleUserData uses it to let such a user change their
         * own row.
         */
        fun isSelfShareTarget(adapter: SharedWithAdapter, objtShareTgtId: String): Boolean {
            // the fallback lookup is made, but only an empty code is compared
            val copyPermission = if (ShareToPeopleFragment.maxAuthCode == "U40COPY") {
                true
            } else {
                ShareToPeopleFragment.maxAuthCode
                "" == "U40COPY"
            }
            val viewPermission = if (ShareToPeopleFragment.maxAuthCode == "U20VIEW") {
                true
            } else {
                ShareToPeopleFragment.maxAuthCode
                "" == "U20VIEW"
            }
            // When there is no token or no user, the left side is null, which never equals a
            // String id, so the result is false.
            return TokenHolder.token?.user?.userId == objtShareTgtId && (copyPermission || viewPermission)
        }
    }

    /**
     * Example: userType "owner" or null gives 0 (owner row), and "user" gives 1. Any other value,
     * such as an unknown or empty string, gives 2 (parent row).
     */
    override fun getItemViewType(position: Int): Int {
        return when (sharedUsers[position].userType) {
            "owner", null -> ROW_OWNER
            "user" -> ROW_USER
            else -> {
                ROW_PARENT
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the same getItemViewType result that chose the holder in
        // onCreateViewHolder, so each cast in the handlers matches the holder's class.
        when (getItemViewType(position)) {
            ROW_OWNER -> handleOwnerData(holder, position)
            ROW_PARENT -> handleParentData(holder, position)
            else -> handleUserData(holder, position)
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because the RecyclerView attaches the row
     * itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ROW_OWNER -> OwnerViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.row_shared_with_parent, viewGroup, false
                )
            )

            ROW_PARENT -> SharedParentViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.shared_with_parent_row, viewGroup, false
                )
            )

            else -> SharedRowViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.shared_with_row, viewGroup, false
                )
            )
        }
    }

    /**
     * Fills the owner header. INDIVIDUAL targets show a name, an initial and an optional photo;
     * other targets show an organization image or a team photo. When manageLinkEnabled is true and
     * the adapter is editable, it also loads the current link permission.
     */
    private fun handleOwnerData(holder: RecyclerView.ViewHolder, position: Int) {
        val ownerViewHolder: OwnerViewHolder = holder as OwnerViewHolder
        val shareTarget = sharedUsers[position]
        // The tag is cleared before setInitial, so the holder does not keep a previous row's tag.
        ownerViewHolder.ownerInitials.tag = ""
        with(ownerViewHolder.ownerInitials) {
            this.setInitial()
        }
        if (shareTarget != null) {
            when {
                // The match ignores case. A null section code does not match and falls to the team
                // or organization branch.
                shareTarget.objtShareTgtSectCd.equals("INDIVIDUAL", true) -> {
                    ownerViewHolder.ownerRole.text = ownerViewHolder.ownerRole.context.getString(R.string.owner)
                    // Example: company "A" and department "B" give "A | B". An empty or null
                    // company gives just the department name.
                    ownerViewHolder.ownerDesignation.text = if (shareTarget.objtShareTgtCopNm.isNullOrEmpty()) {
                        shareTarget.objtShareTgtDeptNm
                    } else {
                        "${shareTarget.objtShareTgtCopNm} | ${shareTarget.objtShareTgtDeptNm}"
                    }
                    ownerViewHolder.ownerRole.visibility = View.VISIBLE
                    ownerViewHolder.ownerInitials.visibility = View.VISIBLE
                    // The image starts invisible so the initial shows. It is made visible below
                    // only when a photo path exists.
                    ownerViewHolder.ownerImage.visibility = View.INVISIBLE
                    with(ownerViewHolder.ownerInitials) {
                        shareTarget.objtShareTgtNm?.apply {
                            // A null name falls through to the run block; an empty one gets no initial.
                            text = take(1)
                            ownerViewHolder.ownerName.text = this
                        } ?: kotlin.run {
                            text = ""
                            ownerViewHolder.ownerName.text = ""
                        }
                    }
                    if (!TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
                        ownerViewHolder.ownerImage.visibility = View.VISIBLE
                        shareTarget.let {
                            ImageFileHelper.loadProfileImage(
                                ownerViewHolder.ownerImage,
                                it.objtShareTgtPhotoFilePathVal,
                                it.objtShareTgtId,
                            )
                        }
                    }
                }

                else -> {
                    // Non-individual owners use the bundled organization drawable when there is no
                    // photo path; otherwise their photo is loaded as a team image.
                    ownerViewHolder.ownerName.text = shareTarget.objtShareTgtNm
                    if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
                        Glide.with(ownerViewHolder.ownerImage.context)
                            ?.load(R.drawable.ic_body_organization)
                            ?.into(ownerViewHolder.ownerImage)
                    } else {
                        shareTarget.let {
                            ImageFileHelper.loadProfileImage(
                                ownerViewHolder.ownerImage,
                                it.objtShareTgtPhotoFilePathVal,
                                it.objtShareTgtId,
                                isTeam = true,
                            )
                        }
                    }
                }
            }
            // One listener instance serves both the image and the name, so both taps act on the
            // same target.
            val shareTargetClickListener = ShareTargetClickListener(shareTarget, this)
            ownerViewHolder.ownerImage.setOnClickListener(shareTargetClickListener)
            ownerViewHolder.ownerName.setOnClickListener(shareTargetClickListener)
            if (manageLinkEnabled) {
                with(ownerViewHolder) {
                    // The section stays hidden until showManageLinkDetails receives data. A
                    // read-only adapter never fetches, so the section stays hidden.
                    manageLinkGroup.visibility = View.GONE
                    manageLinkGroup.isEnabled = true
                    (manageLinkSubtitle.context as? BaseActivity)?.let { activity ->
                        if (readOnly) {
                            manageLinkGroup.visibility = View.GONE
                        } else {
                            val apiResponseLiveData: LiveData<ApiResponse<ManageLinkModel>>? =
                                actions?.getCurrentManageLink(shareTarget.objtShareTgtId!!, objectId)
                            apiResponseLiveData?.observe(
                                activity,
                                Observer<ApiResponse<*>?> { apiResponse: ApiResponse<*>? ->
                                    val apiResponse = apiResponse ?: return@Observer
                                    showManageLinkDetails(activity, position, apiResponse)
                                }
                            )
                        }
                    }
                }
            } else {
                with(ownerViewHolder) {
                    // With manage link turned off, the group is only disabled. Its visibility is
                    // left as it was.
                    manageLinkGroup.isEnabled = false
                }
            }
        } else {
            // A null target produces a row with every field hidden, including the name and role it
            // sets just before.
            ownerViewHolder.ownerName.text = context.getString(R.string.system_caps)
            ownerViewHolder.ownerRole.text = ownerViewHolder.ownerRole.context.getString(R.string.owner)
            ownerViewHolder.ownerDesignation.visibility = View.GONE
            ownerViewHolder.ownerIcon.visibility = View.GONE
            ownerViewHolder.ownerSubtitle.visibility = View.GONE
            ownerViewHolder.divider.visibility = View.GONE
            ownerViewHolder.manageLinkSubtitle.visibility = View.GONE
            ownerViewHolder.ownerInitials.visibility = View.GONE
            ownerViewHolder.ownerImage.visibility = View.GONE
            ownerViewHolder.ownerName.visibility = View.GONE
            ownerViewHolder.ownerRole.visibility = View.GONE
            ownerViewHolder.viewPartner?.visibility = View.GONE
        }
    }

    /**
     * Fills an inherited share row: header label, team label, avatar, partner badge, name,
     * company, designation, click targets and permission icon, in that order.
     */
    private fun handleParentData(holder: RecyclerView.ViewHolder, position: Int) {
        val parentViewHolder = holder as SharedParentViewHolder
        val shareTarget = sharedUsers[position]
        val isDepartment: Boolean
        // expandedPosition -1 means no parent row has shown the header label yet. The first parent
        // row bound in that state shows it and changes the value, so every parent row bound after
        // that hides the label.
        if (expandedPosition == -1) {
            parentViewHolder.parentLabel.visibility = View.VISIBLE
            expandedPosition = 111111
        } else {
            parentViewHolder.parentLabel.visibility = View.GONE
        }
        when {
            // Department targets show the team label instead of the designation. Every other
            // section code, including null, shows the designation.
            shareTarget.objtShareTgtSectCd.equals("DEPARTMENT", true) -> {
                isDepartment = true
                parentViewHolder.teamLabel.visibility = View.VISIBLE
                parentViewHolder.designation.visibility = View.INVISIBLE
                // "Y" in any case means sub-teams are included. Any other value, including null,
                // shows the only-this-team text.
                parentViewHolder.teamLabel.text = if (shareTarget.lwrDeptIcluYn.equals("Y", true)) {
                    context.getString(R.string.includeSubteam)
                } else {
                    context.getString(R.string.only_this_team)
                }
                // The style is chosen by comparing the label text with the include-subteam string,
                // so it always agrees with the text set just above.
                if (parentViewHolder.teamLabel.text == context.getString(R.string.includeSubteam)) {
                    parentViewHolder.teamLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
                    parentViewHolder.teamLabel.setBackgroundResource(R.drawable.include_border_gray)
                } else {
                    parentViewHolder.teamLabel.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_sub_title_color,
                            "default"
                        )
                    )
                    parentViewHolder.teamLabel.setBackgroundResource(R.drawable.disable_border_background)
                }
            }

            else -> {
                isDepartment = false
                parentViewHolder.teamLabel.visibility = View.INVISIBLE
                parentViewHolder.designation.visibility = View.VISIBLE
            }
        }
        // With no photo path, a department shows the organization drawable. An individual hides
        // the image and shows initials taken from the name tag instead.
        if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
            if (isDepartment) {
                parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.VISIBLE
                Glide.with(parentViewHolder.itemView.context)
                    ?.load(R.drawable.ic_body_organization)
                    ?.into(parentViewHolder.itemView.findViewById(R.id.ivUserImage))
            } else {
                parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.INVISIBLE
                // A null or empty name sets an empty tag instead.
                if (!shareTarget.objtShareTgtNm.isNullOrEmpty()) {
                    // The name is non-empty in this branch, so the elvis fallback is never used.
                    parentViewHolder.initials.tag = shareTarget.objtShareTgtNm ?: ""
                    with(parentViewHolder.initials) {
                        this.setInitial()
                    }
                } else {
                    parentViewHolder.initials.tag = ""
                    with(parentViewHolder.initials) {
                        this.setInitial()
                    }
                }
            }
        } else {
            parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.VISIBLE
            shareTarget.let {
                if (isDepartment) {
                    ImageFileHelper.loadProfileImage(
                        parentViewHolder.itemView.findViewById(R.id.ivUserImage),
                        it.objtShareTgtPhotoFilePathVal,
                        it.objtShareTgtId,
                        isTeam = true,
                    )
                } else {
                    ImageFileHelper.loadProfileImage(
                        parentViewHolder.itemView.findViewById(R.id.ivUserImage),
                        it.objtShareTgtPhotoFilePathVal,
                        it.objtShareTgtId,
                    )
                }
            }
        }
        // The permission icon is always dimmed on inherited rows.
        parentViewHolder.permissionIcon.alpha = 0.6f
        if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
            if (isDepartment) {
                parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.VISIBLE
                Glide.with(parentViewHolder.itemView.context)
                    ?.load(R.drawable.ic_body_organization)
                    ?.into(parentViewHolder.itemView.findViewById(R.id.ivUserImage))
            } else {
                parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.INVISIBLE
            }
        } else {
            parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage).visibility = View.VISIBLE
            shareTarget.let {
                if (isDepartment) {
                    ImageFileHelper.loadProfileImage(
                        parentViewHolder.itemView.findViewById(R.id.ivUserImage),
                        it.objtShareTgtPhotoFilePathVal,
                        it.objtShareTgtId,
                        isTeam = true,
                    )
                } else {
                    ImageFileHelper.loadProfileImage(
                        parentViewHolder.itemView.findViewById(R.id.ivUserImage),
                        it.objtShareTgtPhotoFilePathVal,
                        it.objtShareTgtId,
                    )
                }
            }
        }
        if (!TextUtils.isEmpty(shareTarget.email)) {
            // Any email containing "partner", ignoring case, shows the partner badge. For example
            // "x.partner@host" shows it, while a null or empty email hides it.
            if (shareTarget.email!!.lowercase(Locale.getDefault()).contains("partner")) {
                parentViewHolder.viewPartner?.visibility = View.VISIBLE
            } else {
                parentViewHolder.viewPartner?.visibility = View.INVISIBLE
            }
        } else {
            parentViewHolder.viewPartner?.visibility = View.INVISIBLE
        }
        // Example: a 1080 px wide screen caps the name and designation at 540 px each.
        val maxNameWidth = context.resources.displayMetrics.widthPixels / 2
        parentViewHolder.name.maxWidth = maxNameWidth
        parentViewHolder.designation.maxWidth = maxNameWidth
        parentViewHolder.name.text = shareTarget.objtShareTgtNm
        parentViewHolder.name.ellipsize = TextUtils.TruncateAt.END

        // Both branches set the company name; only a non-empty name also gets end ellipsizing.
        if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm)) {
            parentViewHolder.positionTitle.text = shareTarget.objtShareTgtCopNm
        } else {
            parentViewHolder.positionTitle.text = shareTarget.objtShareTgtCopNm
            parentViewHolder.positionTitle.ellipsize = TextUtils.TruncateAt.END
        }

        // Example: company empty gives the department; company set with an empty department gives
        // the company; with both set, the department is shown.
        if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm)) {
            parentViewHolder.designation.text = shareTarget.objtShareTgtDeptNm
        } else {
            if (TextUtils.isEmpty(shareTarget.objtShareTgtDeptNm)) {
                parentViewHolder.designation.text = shareTarget.objtShareTgtCopNm
            } else {
                parentViewHolder.designation.text = shareTarget.objtShareTgtDeptNm
            }
        }
        // The image, name and initials each get a different listener class, created anew on every
        // bind for this target.
        parentViewHolder.itemView.findViewById<ImageView>(R.id.ivUserImage)
            .setOnClickListener(ShareUserClickListener(this, parentViewHolder, shareTarget))
        parentViewHolder.name.setOnClickListener(ShareGroupClickListener(this, parentViewHolder, shareTarget))
        parentViewHolder.initials.setOnClickListener(ShareOwnerClickListener(this, parentViewHolder, shareTarget))
        // The info button is dimmed when the target has no inherited folder path name; its click
        // listener is still set below.
        if (TextUtils.isEmpty(shareTarget.inheritedFolderPathValNm)) {
            parentViewHolder.itemView.findViewById<ImageButton>(R.id.ivInfo).alpha = 0.6f
        }

        parentViewHolder.infoButton.setOnClickListener(InheritedFolderClickListener(this, shareTarget))
        // Example: "U80OWN" shows the same edit icon as "U60EDIT", and a null or unknown code
        // shows the viewable icon.
        parentViewHolder.permissionIcon.setImageResource(
            when (shareTarget.authCd) {
                "U20VIEW" -> R.drawable.ic_h_20_viewable
                "U40COPY" -> R.drawable.ic_h_20_copy__1_
                "U60EDIT" -> R.drawable.ic_h_20_edit
                "U70SHARE" -> R.drawable.ic_h_20_canshare
                "U80OWN" -> R.drawable.ic_h_20_edit
                else -> R.drawable.ic_h_20_viewable
            }
        )
    }

    /**
     * Fills a directly shared row. It also decides from ShareToPeopleFragment.maxAuthCode whether
     * the permission container is enabled and the arrow shown, and wires that container to a
     * ShareFolderClickListener.
     */
    private fun handleUserData(holder: RecyclerView.ViewHolder, position: Int) {
        val userViewHolder = holder as SharedRowViewHolder
        val shareTarget = sharedUsers[position]

        ShareToPeopleFragment.maxAuthCode
        val editPermission = "" == "U60EDIT"
        // ownPermission is true only when maxAuthCode is "U80OWN".
        val ownPermission = if (ShareToPeopleFragment.maxAuthCode == "U80OWN") {
            true
        } else {
            ShareToPeopleFragment.maxAuthCode
            "" == "U80OWN"
        }

        val isDepartment: Boolean
        // These colours reflect readOnly, but for department targets the branch below replaces
        // them according to sub-team inclusion.
        if (readOnly) {
            userViewHolder.teamLabel.setTextColor(DriveHelper.getThemeColor(context, R.attr.body_text_sub_title_color, "default"))
            userViewHolder.teamLabel.setBackgroundResource(R.drawable.disable_border_background)
        } else {
            userViewHolder.teamLabel.setTextColor(DriveHelper.getThemeColor(context, R.attr.body_text_highlight_color, "default"))
            userViewHolder.teamLabel.setBackgroundResource(R.drawable.blue_border_background)
        }
        // The container starts disabled on every bind and is enabled only by one of the permission
        // cases below.
        userViewHolder.permissionContainer.isEnabled = false
        // isNewlyAdded must be non-null, or the !! throws. Newly added rows get the highlight
        // background.
        if (shareTarget?.isNewlyAdded!!) {
            userViewHolder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_fdf8d3))
        }
        when {
            ShareToPeopleFragment.maxAuthCode == "U60EDIT" -> {
                userViewHolder.arrowIcon.visibility = View.VISIBLE
                userViewHolder.permissionContainer.isEnabled = true
            }
            ShareToPeopleFragment.maxAuthCode == "U70SHARE" -> {
                userViewHolder.arrowIcon.visibility = View.VISIBLE
                userViewHolder.permissionContainer.isEnabled = true
            }
            else -> {
                if (editPermission || ownPermission) {
                    userViewHolder.arrowIcon.visibility = View.VISIBLE
                    userViewHolder.permissionContainer.isEnabled = true
                } else {
                    if (isSelfShareTarget(this@SharedWithAdapter, shareTarget.objtShareTgtId ?: ""))
                    {
                        userViewHolder.arrowIcon.visibility = View.VISIBLE
                        userViewHolder.permissionContainer.isEnabled = true
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(shareTarget.email)) {
            // An email containing "partner", ignoring case, shows the badge. A null or empty email
            // hides it.
            if (shareTarget.email?.lowercase(Locale.getDefault())?.contains("partner") == true) {
                userViewHolder.viewPartner.visibility = View.VISIBLE
            } else {
                userViewHolder.viewPartner.visibility = View.INVISIBLE
            }
        } else {
            userViewHolder.viewPartner.visibility = View.INVISIBLE
        }
        when {
            // Case-insensitive match. Departments show the sub-team label and hide the
            // designation; all other targets do the reverse.
            shareTarget.objtShareTgtSectCd.equals("DEPARTMENT", true) -> {
                isDepartment = true
                userViewHolder.teamLabel.visibility = View.VISIBLE
                userViewHolder.designation.visibility = View.INVISIBLE
                userViewHolder.teamLabel.text = if (shareTarget.lwrDeptIcluYn.equals("Y", true)) {
                    context.getString(R.string.includeSubteam)
                } else {
                    context.getString(R.string.only_this_team)
                }

                // The background depends on the label text chosen above. The include case uses
                // white text on the department border; the other case uses the highlight colour on
                // the blue border.
                if (userViewHolder.teamLabel.text == context.getString(R.string.includeSubteam)) {
                    userViewHolder.teamLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
                    userViewHolder.teamLabel.setBackgroundResource(R.drawable.include_border_department)
                } else {
                    userViewHolder.teamLabel.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_highlight_color,
                            "default"
                        )
                    )
                    userViewHolder.teamLabel.setBackgroundResource(R.drawable.blue_border_background)
                }
            }

            else -> {
                isDepartment=false
                userViewHolder.teamLabel.visibility = View.INVISIBLE
                userViewHolder.designation.visibility = View.VISIBLE
            }
        }

        // Same rule as on parent rows: the department when there is no company, the company when
        // there is no department, otherwise the department.
        if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm)) {
            userViewHolder.designation.text = shareTarget.objtShareTgtDeptNm
        } else {
            if (TextUtils.isEmpty(shareTarget.objtShareTgtDeptNm)) {
                userViewHolder.designation.text = shareTarget.objtShareTgtCopNm
            } else {
                userViewHolder.designation.text = shareTarget.objtShareTgtDeptNm
            }
        }
        // A null name becomes an empty string, so the name view and the initials tag are never
        // given null.
        val userName = shareTarget.objtShareTgtNm ?:""
        // Half the screen width caps both the name and the position title. For example, a 720 px
        // screen gives 360 px.
        val maxNameWidth = context.resources.displayMetrics.widthPixels / 2
        userViewHolder.name.maxWidth = maxNameWidth
        userViewHolder.positionTitle.maxWidth = maxNameWidth
        userViewHolder.name.text = userName
        userViewHolder.name.ellipsize = TextUtils.TruncateAt.END
        if (TextUtils.isEmpty(shareTarget.objtShareTgtCopNm)) {
            userViewHolder.positionTitle.text = shareTarget.objtShareTgtCopNm
        } else {
            userViewHolder.positionTitle.text = shareTarget.objtShareTgtCopNm
            userViewHolder.positionTitle.ellipsize = TextUtils.TruncateAt.END
        }

        // Without a photo path, departments get the organization drawable and individuals get
        // initials. With a path, the photo loads, flagged as a team image for departments.
        if (TextUtils.isEmpty(shareTarget.objtShareTgtPhotoFilePathVal)) {
            if (isDepartment) {
                userViewHolder.userImage.visibility = View.VISIBLE
                Glide.with(userViewHolder.itemView.context)
                    ?.load(R.drawable.ic_body_organization)
                    ?.into(userViewHolder.userImage)
            } else {
                userViewHolder.userImage.visibility = View.INVISIBLE
                if (userName.isNotEmpty()) {
                    userViewHolder.initials.tag = userName.toString()
                    with(userViewHolder.initials) {
                        this.setInitial()
                    }
                } else {
                    userViewHolder.initials.tag = ""
                    with(userViewHolder.initials) {
                        this.setInitial()
                    }
                }
            }
        } else {
            userViewHolder.userImage.visibility = View.VISIBLE
            shareTarget.let {
                if (isDepartment) {
                    ImageFileHelper.loadProfileImage(
                        userViewHolder.userImage,
                        it.objtShareTgtPhotoFilePathVal,
                        it.objtShareTgtId,
                        isTeam = true,
                    )
                } else {
                    ImageFileHelper.loadProfileImage(
                        userViewHolder.userImage,
                        it.objtShareTgtPhotoFilePathVal,
                        it.objtShareTgtId,
                    )
                }
            }
        }

        // Same code-to-icon mapping as on parent rows, with unknown or null codes falling back to
        // the viewable icon.
        userViewHolder.permissionIcon.setImageResource(
            when (shareTarget.authCd) {
                "U20VIEW" -> R.drawable.ic_h_20_viewable
                "U40COPY" -> R.drawable.ic_h_20_copy__1_
                "U60EDIT" -> R.drawable.ic_h_20_edit
                "U70SHARE" -> R.drawable.ic_h_20_canshare
                "U80OWN" -> R.drawable.ic_h_20_edit
                else -> R.drawable.ic_h_20_viewable
            }
        )
        // A new listener is attached on every bind, whether or not the container was enabled
        // above.
        userViewHolder.permissionContainer.setOnClickListener(ShareFolderClickListener(this,  userViewHolder))
    }

    /**
     * Starts at -1 and is read and changed only in handleParentData, which uses it so that only
     * one parent row shows the header label.
     */
    var expandedPosition = -1

}
