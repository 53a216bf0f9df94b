/*
 * Binds a list of DriveItem records into RecyclerView rows that all use one layout, choosing for
 * each row its icon, title colour, date or size line, favourite star, selection state and
 * enablement. Data enters through replaceItems, which also sets the compliance and expiration
 * modes, or through appendItems; both refresh the whole list. onBindViewHolder then reads those
 * modes together with listType, filterLabel, showReset and sortIndex to decide what each row
 * shows, and row 0 also carries a sort header. Taps are passed to the ActionListener as string
 * actions with the row position. Holders are marked non-recyclable while they are attached to the
 * window.
 */
package app.drive.list.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItem
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import app.ui.click.DebouncedClickListener
import app.auth.TokenHolder
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.security.storage.AppPreferences
import app.media.files.DateUtils
import java.util.HashSet
import java.util.Locale

/**
 * A null listener hides the sort header and the timestamp row and clears the row background.
 * listType is mutable because binding row 0 overwrites it with "compliance" or "expiration" when
 * those modes are on, and later binds then see the new value.
 */
class MyFilesAdapter(
    val context: Context?,
    val listener: ActionListener?,
    var listType: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is changed in place by appendItems and replaceItems. Click listeners keep a
     * position and index into this list when the click happens, not when the row was bound.
     */
    var driveItems: ArrayList<DriveItem> = ArrayList()
    /**
     * Shown in the filter text only in compliance or expiration mode. A null value shows the
     * all_types string instead.
     */
    var filterLabel: String? = null
    var showReset: Boolean = false
    /**
     * Set only by replaceItems. It hides the date line and enables the status text and filter
     * header.
     */
    private var complianceMode: Boolean = false
    private var expirationMode: Boolean = false
    var uniqueNames: HashSet<String> = HashSet()
    /**
     * Filled by onLongPress with exactly one name, the name of the long-pressed row.
     */
    val selectedNames: MutableList<String> = ArrayList()
    /**
     * Index into the list returned by DriveListHelper.getSortItems. It is reloaded from
     * preferences for "shared", "own" and "workgroup"; other list types keep the last value, which
     * starts at 8.
     */
    var sortIndex:Int = 8

    // append data
    fun appendItems(newItems: List<DriveItem>) {
        // notifyDataSetChanged rebinds every row, not only the appended range.
        driveItems.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.driveItems.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // The cast holds because onCreateViewHolder only creates ViewHolder.
        val tvHolder: ViewHolder = holder as ViewHolder
        val item: DriveItem = driveItems[position]
        val drive = item.drive
        // A row without drive hides its top area, divider and header and returns without setting
        // any listeners.
        if (drive == null) {
            tvHolder.topLayout.visibility = View.GONE
            tvHolder.dividerView.visibility = View.GONE
            tvHolder.modifyLayout.visibility = View.GONE
        } else {
            tvHolder.topLayout.visibility = View.VISIBLE
            tvHolder.dividerView.visibility = View.VISIBLE
            tvHolder.sharedIcon.visibility = View.GONE
            tvHolder.selectButton.visibility = View.GONE
            tvHolder.moreButton.visibility = View.VISIBLE
            // shareRootMrkNm is shown in preference to objtNm whenever it is non-null.
            tvHolder.fileNameText.text = drive.shareRootMrkNm ?: drive.objtNm
            val objtStatChgUser = item.users
            val objectStatusUserName:String? = objtStatChgUser?.objtStatChgUser?.userNm
            var allVieOnMobile = item.extra
            // Missing extra or viewableOnMobile counts as not allowed, giving alpha 0.5. For
            // folders this value is overwritten further down.
            var allowed:Boolean = allVieOnMobile?.viewableOnMobile ?: false
            var uiAlpha = if (allowed) 1f else 0.5f
            var date: String?

            if (listType.isEmpty() || !complianceMode) {
                date =
                    if (objectStatusUserName != null && objectStatusUserName.isNotBlank()) {
                        DateUtils.formatDisplayDate(drive.objtStatChgDt) + ", " + objectStatusUserName
                    } else {
                        DateUtils.formatDisplayDate(drive.objtStatChgDt)
                    }
            }
            else{
                date = null
            }

            //for folder

            if (drive.objtSectCd.equals("FOLDER")) {
                if (listType == "copyMove" || listType == "copyMoveSub") {
                    tvHolder.favouriteIcon.visibility = View.GONE
                }

                else{
                    // Outside copy/move lists, the star is visible only while permissionsGranted
                    // is false.
                    if(!BaseApplication.permissionsGranted){
                        tvHolder.favouriteIcon.visibility = View.VISIBLE
                    }
                    else{
                        tvHolder.favouriteIcon.visibility = View.GONE
                    }

                }
                var personalizations = item.personalization
               if(personalizations?.preferred != null){
                   Glide.with(context!!)
                       .load(R.drawable.ic_ac_sc_favorite_sel)
                       .into(tvHolder.favouriteIcon)
               }
                else{
                   Glide.with(context!!)
                       .load(R.drawable.ic_list_btn_fav)
                        .into(tvHolder.favouriteIcon)
               }
                val role = item.maxAuthCd
                // maxAuthCd is compared through toString, ignoring case, so a "NONE" role hides
                // the star whatever the earlier branch chose.
                if (role.toString().equals("NONE", ignoreCase = true)) {
                    tvHolder.favouriteIcon.visibility = View.GONE
                }
                var iconRes:Int? = null
                // Order of precedence: a system folder wins over a shared folder, and a shared
                // folder wins over a plain one.
                if (drive.onpstSectCd  == "SYSTFOLDER"){
                    iconRes = R.drawable.ic_folder_system
                }else if(item.sharedCount > 0){
                    iconRes = R.drawable.ic_folder_share
                }else{
                    iconRes = R.drawable.folder
                }
                Glide.with(context)
                    .load(iconRes)
                    .into(tvHolder.typeIcon)
                tvHolder.fileNameText.setTextColor(
                    DriveHelper.getThemeColor(context,
                        R.attr.body_text_title_color, "default"))

                //drive move changes
                if(item.type.equals("copyMove") && !item.isEnabled) {
                    uiAlpha = 0.5f
                    tvHolder.fileNameText.setTextColor(
                        DriveHelper.getThemeColor(context,
                            R.attr.body_home_text_sub_title_color, "default"))
                    allowed = false
                } else {
                    allowed = true
                    uiAlpha = 1f
                }
            }
            //for file
            else {
                tvHolder.favouriteIcon.visibility = View.GONE
                // The size is appended only when a date line exists, giving "<date>, <user> |
                // <formatted size>".
                if (date != null && item.version?.fileSize != null) {
                    date += " | " + DriveListHelper.formatFileSize(item.version?.fileSize!!)
                }

                //share hint
                if (item.sharedCount > 0 ) {
                    tvHolder.sharedIcon.visibility = View.VISIBLE
                }
                val fileName = drive.objtNm ?: ""
                var fileExtension = ""
                // The extension starts after the last dot: "report.final.PDF" gives "pdf".
                // A leading dot (".profile") or a trailing dot ("a.") gives no extension.
                val dotIndex = fileName.lastIndexOf('.')
                if (dotIndex > 0 && dotIndex < fileName.length - 1) {
                    fileExtension = fileName.substring(dotIndex + 1).lowercase(Locale.ROOT)
                }
                // An empty extension, such as from "README" or ".profile", is still passed on to
                // getFileIconRes.
                val iconfile = DriveListHelper.getFileIconRes(fileExtension)
                tvHolder.typeIcon.setImageResource(iconfile)
                if (allowed) {
                    tvHolder.fileNameText.setTextColor(
                    DriveHelper.getThemeColor(
                        context!!,
                        R.attr.body_text_title_color, "default"))
                } else {
                    // For a file that is not viewable on mobile, the share hint is hidden. The
                    // date line is replaced by a message formatted with the user's allowNday, but
                    // only when a date line was built at all.
                    tvHolder.sharedIcon.visibility = View.GONE
                    if (date != null) {
                        date = String.format(context!!.getString(R.string.viewable_on_mobile_not_allowed_message), TokenHolder.user?.allowNday)
                    }
                    tvHolder.fileNameText.setTextColor(
                        DriveHelper.getThemeColor(context!!,
                            R.attr.body_home_text_sub_title_color, "default"))
                }
            }
            // The filter text and reset icon are updated only in these modes; in other modes they
            // keep whatever a recycled view last showed.
            if (complianceMode || expirationMode) {
                var label = filterLabel
                if (label == null) {
                    tvHolder.resetIcon.visibility = View.GONE
                    // Regardless of this fallback, showReset alone decides the reset icon's final
                    // visibility.
                    label = context.getString(R.string.all_types)
                }
                tvHolder.filterSortingText.text = label
                if (showReset) {
                    tvHolder.resetIcon.visibility = View.VISIBLE
                }else{
                    tvHolder.resetIcon.visibility = View.GONE
                }
            }

            // Only the first row carries the header; every other row hides it.
            if (position == 0) {
                if(listener == null){
                    tvHolder.modifyLayout.visibility = View.GONE
                    tvHolder.sortingLayout.visibility = View.GONE
                }

                else if (listType.isEmpty() || !(complianceMode || expirationMode)) {
                    tvHolder.modifyLayout.visibility = View.VISIBLE
                    tvHolder.sortingLayout.visibility = View.GONE // Modify only visible
                } else {
                    tvHolder.modifyLayout.visibility = View.VISIBLE
                    tvHolder.sortingLayout.visibility = View.GONE
                }

                // The preference key equals the list type name, so each of these three lists
                // remembers its own sort choice.
                when (listType) {
                    "shared" -> sortIndex = AppPreferences.getInt(context, "shared")
                    "own" -> sortIndex = AppPreferences.getInt(context, "own")
                    "workgroup" -> sortIndex = AppPreferences.getInt(context, "workgroup")

                }
                // If both modes are on, expiration wins because it is assigned last. The change to
                // listType persists and also affects rows bound after this one.
                if(complianceMode){
                    listType = "compliance"
                }
                if(expirationMode){
                    listType = "expiration"
                }
                // sortIndex must be within the range of the returned list. The chosen label is
                // then mapped by getSortItem to the text and drawable shown in the header.
                val sortItems = DriveListHelper.getSortItems(context, listType)
                val updateSortItems =
                    DriveHelper.getSortItem(context, sortItems[sortIndex].labelText,expirationMode)
                tvHolder.modifyText.text = updateSortItems.labelText
                tvHolder.modifiedImage.setImageDrawable(updateSortItems.drawable)

            } else {
                tvHolder.modifyLayout.visibility = View.GONE
                tvHolder.sortingLayout.visibility = View.GONE
            }
            if (listType.isNotEmpty() && (complianceMode || expirationMode)) {
                val config = item.config
                // Status text is bound only when the row has a config and a listener; otherwise it
                // is hidden.
                if(config != null && listener != null){
                    DriveListHelper.bindFileStatus(
                        context = context,
                        statusTv = tvHolder.statusText,
                        filesTimeStampTV = tvHolder.timestampText,
                        fileConfig = config,
                        showExpiration = expirationMode,
                        showCompliance = complianceMode
                    )
                }
                else{
                    tvHolder.statusText.visibility = View.GONE
                }

            }
            else{
                tvHolder.statusText.visibility = View.GONE
            }

            // The more button stays visible from the earlier line only when multi-select is off, a
            // listener exists, the type is not "copyMove", viewList is true and permissionsGranted
            // is false. actionPolicy and viewList must be non-null here.
            if (!item.isMultiSelectEnabled && listener != null && item.type != "copyMove") {
                val canView = item.actionPolicy?.viewList!!
                if (canView) {
                    if(BaseApplication.permissionsGranted){
                        tvHolder.moreButton.visibility = View.GONE
                    }

                } else {
                    tvHolder.moreButton.visibility = View.GONE
                }
            } else {
                tvHolder.moreButton.visibility = View.GONE
            }

            // The selection background is set only in multi-select with a listener; otherwise the
            // background is left as it was.
            if (item.isMultiSelectEnabled && listener != null) {
                tvHolder.selectButton.visibility = View.VISIBLE
                tvHolder.selectButton.isSelected = driveItems[position].isSelected
                if (driveItems[position].isSelected) {
                    tvHolder.topLayout.setBackgroundColor(
                        DriveHelper.getThemeColor(context,
                            R.attr.body_select_background_color, "default"))
                } else {
                    tvHolder.topLayout.setBackgroundColor(
                        DriveHelper.getThemeColor(context,
                            R.attr.body_background_color, "default"))
                }
            }

            // With a listener in compliance mode on a non-empty list type, the timestamp row is
            // left untouched, because the status binding uses that area.
            if(listener == null){
                tvHolder.timestampLayout.visibility = View.GONE
                tvHolder.topLayout.background = null
            }
            else if (listType.isEmpty() || !complianceMode ){
                tvHolder.timestampText.text = date
                tvHolder.timestampLayout.visibility = View.VISIBLE
            }

            // The divider under the last row is hidden only when a listener exists.
            if (position == driveItems.size - 1 && listener != null) tvHolder.dividerView.visibility = View.GONE
            else tvHolder.dividerView.visibility = View.VISIBLE
            // The same alpha dims the icon, the more button, the title and the timestamp. The
            // status text is dimmed only in compliance mode.
            tvHolder.typeIcon.alpha = uiAlpha
            tvHolder.moreButton.alpha = uiAlpha
            tvHolder.fileNameText.alpha = uiAlpha
            if(complianceMode){
                tvHolder.statusText.alpha = uiAlpha
            }

            tvHolder.timestampText.alpha = uiAlpha
            // allowed also switches off clicks on the row and on the more button, not only the
            // dimming.
            tvHolder.moreButton.isEnabled = allowed
            tvHolder.item1Layout.isEnabled = allowed
            tvHolder.topLayout.isEnabled = allowed
            // hide the favourite icon while a pending intent is set
            if(BaseApplication.pendingIntent != null){
                tvHolder.favouriteIcon.visibility = View.GONE
            }

            // Each listener captures the position at bind time. Every data change calls
            // notifyDataSetChanged, so rows are rebound with fresh positions.
            tvHolder.moreButton.setOnClickListener( MoreClickListener(this, position))
            // Long press is only wired outside multi-select; otherwise any earlier handler is
            // removed.
            if(!driveItems[position].isMultiSelectEnabled )
            tvHolder.item1Layout.setOnLongClickListener(TagLongClickListener(this,position))
            else tvHolder.item1Layout.setOnLongClickListener(null)
            tvHolder.item1Layout.setOnClickListener( DriveItemClickListener(this, position))
            tvHolder.modifyLayout.setOnClickListener { view -> tvHolder.onSortClick(this, position, view) }
            tvHolder.filterSortingText.setOnClickListener(object:DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    listener?.performAction("filter", position)
                }
            })
            tvHolder.resetIcon.setOnClickListener(object:DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    listener?.performAction("reset", position)
                }
            })
            tvHolder.selectButton.setOnClickListener( object :DebouncedClickListener(){

                override fun onSingleClick(v: View) {
                    // objtStatChgDt must be non-null. A date outside the allowed days blocks
                    // selection only for items whose objtSectCd is neither "FOLDER" nor "FILE".
                    val isDateValid = driveItems[position].drive?.objtStatChgDt
                    if (!DriveHelper.isWithinAllowedDays(isDateValid!!)) {
                        if (!driveItems[position].drive?.objtSectCd.equals("FOLDER") && !driveItems[position].drive?.objtSectCd.equals("FILE")) return
                    }
                    listener?.performAction("select", position)
                }
            })
            tvHolder.favouriteIcon.setOnClickListener( object:DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    listener?.performAction("favorites", position)
                    // The star flips based on preferred as read after notifying the listener: a
                    // non-null value shows the unselected icon, a null value shows the selected
                    // one.
                    val personalizations = driveItems[position].personalization
                    // toString on a null preferred yields "null", so this tests for a non-null
                    // value.
                    if (personalizations?.preferred.toString() != "null"){
                        tvHolder.favouriteIcon.setImageResource(R.drawable.ic_list_btn_fav)
                    }

                    else{
                        tvHolder.favouriteIcon.setImageResource(R.drawable.ic_ac_sc_favorite_sel)
                    }

                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row inflates the same layout, and viewType is ignored.
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_my_files, parent, false)
        )
    }

    /**
     * Looks up every row view once, so binding never calls findViewById again.
     */
    internal class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val rootView = view
        var topLayout: ConstraintLayout = view.findViewById(ViewIds.topLayout)
        var fileNameText: TextView = view.findViewById(ViewIds.filesNameTV)
        var typeIcon: ImageView = view.findViewById(ViewIds.typeicon)
        var item1Layout: LinearLayout = view.findViewById(ViewIds.item1)
        var moreButton: ImageView = view.findViewById(ViewIds.more)
        val timestampText: TextView = view.findViewById(ViewIds.filesTimeStampTV)
        val dividerView: View = view.findViewById(ViewIds.divider_view)
        val sharedIcon: ImageView = view.findViewById(ViewIds.sharedfile)
        val favouriteIcon: ImageView = view.findViewById(ViewIds.imgFavourite)
        val modifyLayout: LinearLayout = view.findViewById(ViewIds.modify_layout)
        var selectButton: ImageButton = view.findViewById(ViewIds.selectIv)
        var modifiedImage: ImageView = view.findViewById(ViewIds.modified_image)
        var modifyText: TextView = view.findViewById(ViewIds.modify_text)
        var timestampLayout: LinearLayout = view.findViewById(ViewIds.llTimeStamp)
        var sortingLayout: ConstraintLayout = view.findViewById(ViewIds.type_sorting_cl)
        var resetIcon = view.findViewById<ImageView>(ViewIds.reset)
        var filterSortingText = view.findViewById<TextView>(ViewIds.tvFilterSorting)
        var statusText:TextView = view.findViewById(ViewIds.statusTv)

        companion object {
        @JvmStatic
        fun onLongPress(adapter: MyFilesAdapter, position: Int, view: View): Boolean {
            adapter.selectedNames.clear()
            AppPreferences.saveStringList(adapter.context!!, adapter.selectedNames, "mutablelist")
            adapter.selectedNames.add(adapter.driveItems[position].drive?.objtNm!!)
            adapter.listener?.performAction("long_press", position)
            return true
        }
        }

        fun onSortClick(adapter: MyFilesAdapter, position: Int, view: View) {
            // Only forwards "sort" with the position; the sort label itself is refreshed on the
            // next bind of row 0.
            adapter.listener?.performAction("sort", position)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewHolder) {
            // Attached holders are excluded from recycling, so bound views are not handed to other
            // positions while on screen.
            holder.setIsRecyclable(false)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewHolder) {
            // Recycling is restored on detach so the pool can reuse the holder once it is off
            // screen.
            holder.setIsRecyclable(true)
        }
        super.onViewDetachedFromWindow(holder)
    }
    /**
     * Both modes default to false, so a call with only items clears any compliance or expiration
     * mode.
     */
    fun replaceItems(newItems: List<DriveItem>, isCompliance: Boolean = false, isExpiration: Boolean = false) {
        driveItems.clear()
        driveItems.addAll(newItems)
        this.complianceMode = isCompliance
        this.expirationMode = isExpiration
        notifyDataSetChanged()
    }
}
