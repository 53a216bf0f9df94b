/*
 * Turns a list of DriveItem records into RecyclerView rows that show a name, a type icon, a date
 * line and optional favourite, shared, select and status controls. The owner loads rows with
 * setItems, which also sets the select and sort modes. It sets typeFilter, showReset and sortIndex
 * directly, and onBindViewHolder reads all of these on every bind. Only the row at position 0
 * carries the sort header or the type-filter bar. Taps are forwarded to the ActionListener as
 * action strings together with the row position.
 */
package app.drive.list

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
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.User
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.DateUtils
import java.util.Locale

/**
 * Binding any row that has a drive dereferences context with !!, because both the folder and file
 * branches read theme colours, so context must be non-null whenever such rows exist. An empty
 * listType always builds the date line; a non-empty one together with select or sort mode switches
 * on the filter bar and status text instead.
 */
class FileListAdapter(
    val context: Context?,
    val listener: ActionListener?,
    val listType: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions passed to the listener and read by onSelectClick index into this list, so it must
     * match what is currently displayed.
     */
    var driveItems = ArrayList<DriveItem>()
    /**
     * A null filter shows the localized all-types label in the filter bar.
     */
    var typeFilter: String? = null
    var showReset: Boolean = false
    var isSelectMode: Boolean = false
    var isSortMode: Boolean = false

    /**
     * Index into the list returned by DriveListHelper.getSortItems(context, "recycler"); the
     * default 2 picks its third entry, and it must stay a valid index of that list.
     */
    var sortIndex = 2

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not show. notifyDataSetChanged rebinds every row because the mode flags change how each
     * row is drawn.
     */
    fun setItems(
        items: List<DriveItem>,
        selectMode: Boolean,
        sortMode: Boolean
    ) {
        this.driveItems.clear()
        this.driveItems.addAll(items)
        this.isSelectMode = selectMode
        this.isSortMode = sortMode
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return driveItems.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Marks the holder as not recyclable, so RecyclerView does not put it in its pool for
        // reuse by other positions.
        holder.setIsRecyclable(false)
        (holder as ViewHolder).apply {
            val driveItem = driveItems[position]
            // These start as enabled and fully opaque, are lowered to false and 0.5 for disabled
            // copyMove folders and for files not viewable on mobile, and are applied near the end
            // of the bind.
            var isNotAllowEnabled = true
            var opacity = 1f
            // A row without a drive keeps its space (INVISIBLE rather than GONE) but shows
            // nothing, and none of the later binding runs for it.
            if (driveItem.drive == null) {
                topLayout.visibility = View.INVISIBLE
                divider.visibility = View.GONE
                modifyLayout.visibility = View.GONE
            } else {
                val drive = driveItem.drive!!
                topLayout.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
                // These controls are reset to hidden here and shown again only under the
                // conditions below.
                sharedIcon.visibility = View.GONE
                selectButton.visibility = View.GONE
                moreButton.visibility = View.GONE

                // A null name is replaced with an empty string so the later !! reads of objtNm
                // cannot throw.
                if (drive.objtNm == null) {
                    drive.objtNm = ""
                }

                // A share-root label wins over the object name, and "MyFiles" in any letter case
                // is shown as the localized my_files string.
                val name = run {
                    val original = drive.shareRootMrkNm ?: drive.objtNm!!
                    if (original.equals("MyFiles", ignoreCase = true)) {
                        context!!.getString(R.string.my_files)
                    } else {
                        original
                    }
                }
                nameText.text = name

                // The userNm of objtStatChgUser is appended after the formatted date when it is
                // not blank, giving "<date>, <userNm>".
                val likeCount = driveItem.users?.objtStatChgUser?.userNm

                // Holds the viewableOnMobile flag and defaults to false when extra or the flag is
                // missing. A false value dims and disables file rows.
                var timestampData =
                    driveItem.extra?.viewableOnMobile?.let { driveItem.extra!!.viewableOnMobile }
                        ?: false
                var timeData: String? = null
                // With a non-empty listType in select mode, timeData stays null. That keeps the
                // timestamp row hidden and skips the size suffix and the not-allowed message.
                if (listType.isEmpty() || !isSelectMode) {
                    if (likeCount?.isBlank() == false) {
                        timeData =
                            DateUtils.formatDisplayDate(drive.objtStatChgDt) + ", " + likeCount
                    } else {
                        val time =
                            DateUtils.formatDisplayDate(drive.objtStatChgDt)
                        timeData = time
                    }
                }

                // objtSectCd must be non-null. Any code that contains "FOLDER" takes the folder
                // branch.
                if (drive.objtSectCd!!.contains("FOLDER")) {
                    // The filled favourite icon shows when a preference exists and the outline
                    // icon shows otherwise.
                    if (driveItem.personalization?.preferred != null) {
                        favouriteIcon.visibility = View.VISIBLE
                        favouriteIcon.setImageResource(R.drawable.ic_ac_sc_favorite_sel)

                    } else if (driveItem.personalization?.preferred == null) {
                        favouriteIcon.visibility = View.VISIBLE
                        favouriteIcon.setImageResource(R.drawable.ic_list_btn_fav)
                    }

                    // A null maxAuthCd turns into the string "null" here, so only an actual "NONE"
                    // value hides the favourite icon.
                    if (driveItem.maxAuthCd.toString().equals("NONE", ignoreCase = true)) {
                        favouriteIcon.visibility = View.GONE
                    }
                    // onpstSectCd must be non-null. A system folder keeps its own icon even when
                    // shared, and any other folder gets the shared icon when sharedCount is above
                    // zero.
                    val typeIconRes = when (drive.onpstSectCd!!) {
                        "SYSTFOLDER" -> R.drawable.ic_folder_system
                        else -> {
                            if (driveItem.sharedCount > 0) {
                                R.drawable.ic_folder_share
                            } else {
                                R.drawable.folder
                            }
                        }
                    }
                    typeIcon.setImageResource(typeIconRes)
                    nameText.setTextColor(
                        DriveHelper.getThemeColor(
                            context!!,
                            R.attr.body_text_title_color,
                            "default"
                        )
                    )

                    //Disable the copyMove folder
                    if (driveItem.type == "copyMove" && !driveItem.isEnabled) {
                        // A copyMove folder that is not enabled is dimmed, cannot be tapped and
                        // uses the subtitle colour.
                        opacity = 0.5f
                        isNotAllowEnabled = false
                        nameText.setTextColor(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_home_text_sub_title_color,
                                "default"
                            )
                        )
                    }
                } else {
                    favouriteIcon.visibility = View.GONE
                    // The size is appended only to an existing date line, for example "<date>,
                    // <user> | <formatFileSize result>".
                    if (timeData != null) {
                        driveItem.version?.fileSize?.let { fileSize ->
                            timeData = "$timeData | ${DriveListHelper.formatFileSize(fileSize)}"
                        }
                    }

                    if (driveItem.sharedCount > 0) {
                        sharedIcon.visibility = View.VISIBLE
                    }

                    val name = drive.objtNm!!
                    // dotIndex > 0 skips names that start with a dot, and the upper bound rejects
                    // a trailing dot. "Report.PDF" gives "pdf", while ".profile" and "notes." give
                    // "", which is then passed to getFileIconRes.
                    val dotIndex = name.lastIndexOf('.')
                    val extension =
                        if (dotIndex > 0 && dotIndex < name.length - 1) {
                            name.substring(dotIndex + 1).lowercase(Locale.ROOT)
                        } else ""

                    typeIcon.setImageResource(DriveListHelper.getFileIconRes(extension))

                    if (timestampData) {
                        nameText.setTextColor(
                            DriveHelper.getThemeColor(
                                context!!,
                                R.attr.body_text_title_color,
                                "default"
                            )
                        )
                    } else {
                        // A file not viewable on mobile loses its shared icon, is dimmed and
                        // disabled, and its date line becomes the not-allowed message formatted
                        // with allowNday of the current TokenHolder user, or null when there is no
                        // user.
                        sharedIcon.visibility = View.GONE
                        opacity = 0.5f
                        isNotAllowEnabled = false
                        if (timeData != null) {
                            val msg = context!!.getString(R.string.viewable_on_mobile_not_allowed_message)
                            val user: User? = app.auth.TokenHolder.user
                            timeData = String.format(msg,user?.allowNday)
                        }
                        nameText.setTextColor(
                            DriveHelper.getThemeColor(
                                context!!,
                                R.attr.body_home_text_sub_title_color,
                                "default"
                            )
                        )


                    }
                }

                // The filter bar text is the current typeFilter. The final visibility of the reset
                // icon follows showReset alone, because the check below overrides the GONE set for
                // a null filter.
                if (isSelectMode || isSortMode) {
                    var text = typeFilter
                    if (typeFilter == null) {
                        resetIcon.visibility = View.GONE
                        text = context!!.getString(R.string.all_types)
                    }
                    filterText.text = text
                    if (showReset) {
                        resetIcon.visibility = View.VISIBLE
                    } else {
                        resetIcon.visibility = View.GONE
                    }
                }

                // Only the first row hosts the header. Without a listener both header parts are
                // hidden; a non-empty listType in select or sort mode shows the filter bar; any
                // other case shows the sort header.
                if (position == 0) {
                    when {
                        listener == null -> {
                            modifyLayout.visibility = View.GONE
                            typeSortingLayout.visibility = View.GONE
                        }
                        listType.isNotEmpty() && (isSelectMode || isSortMode) -> {
                            modifyLayout.visibility = View.GONE
                            typeSortingLayout.visibility = View.VISIBLE
                        }
                        else -> {
                            modifyLayout.visibility = View.VISIBLE
                            typeSortingLayout.visibility = View.GONE
                        }
                    }
                    // The header label comes from the sort item at sortIndex. With the default 2,
                    // the third entry's labelText is passed to getSortItem, which supplies the
                    // text and drawable shown.
                    val sortItems = DriveListHelper.getSortItems(context!!, "recycler")
                    val sortItem = DriveHelper.getSortItem(context,
                        sortItems[sortIndex].labelText,
                        false)
                    modifyText.text = sortItem.labelText
                    modifiedIcon.setImageDrawable(sortItem.drawable)
                } else {
                    modifyLayout.visibility = View.GONE
                    typeSortingLayout.visibility = View.GONE
                }

                // Status text is bound only in select or sort mode with a non-empty listType, a
                // config on the item and a listener; in every other case it is hidden.
                if (listType.isNotEmpty() && (isSelectMode || isSortMode)) {
                    val fileConfig = driveItem.config
                    if (fileConfig != null && listener != null) {
                        DriveListHelper.bindFileStatus(
                            context,
                            statusText,
                            timeStampText,
                            fileConfig,
                            isSortMode,
                            isSelectMode
                        )
                    } else {
                        statusText.visibility = View.GONE
                    }
                } else {
                    statusText.visibility = View.GONE
                }

                // When a policy exists on a row that is not multi-select and has a listener,
                // viewList is read with !! unless the type is copyMove, so it must be non-null
                // there.
                if (driveItem.actionPolicy != null) {
                    if (driveItem.isMultiSelectEnabled || listener == null) {
                        moreButton.visibility = View.GONE
                    } else {
                        if (driveItem.type == "copyMove" || !driveItem.actionPolicy?.viewList!!) {
                            moreButton.visibility = View.GONE
                        }
                    }
                }

                // The highlight needs both multi-select and a listener. Other rows that reach the
                // else branch at the timestamp step lose their background afterwards.
                if (driveItem.isMultiSelectEnabled && (listener != null)) {
                    selectButton.visibility = View.VISIBLE
                    // The select button's selected state mirrors the item's isSelected flag.
                    selectButton.isSelected = driveItems[position].isSelected
                    if (driveItems[position].isSelected) {
                        topLayout.setBackgroundColor(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_select_background_color,
                                "default"
                            )
                        )
                    } else {
                        topLayout.setBackgroundColor(
                            DriveHelper.getThemeColor(
                                context,
                                R.attr.body_background_color,
                                "default"
                            )
                        )
                    }
                }

                // The timestamp row shows only with a listener and non-empty text; otherwise the
                // row background is cleared as well, unless the highlight above was applied.
                if (listener != null && timeData != null && timeData!!.isNotEmpty()) {
                    // This is the same condition under which timeData was built, so any non-empty
                    // timeData reaching here is shown.
                    if (listType.isEmpty() || !isSelectMode) {
                        timeStampText.text = timeData
                        timeStampLayout.visibility = View.VISIBLE
                    }
                } else {
                    timeStampLayout.visibility = View.GONE
                    if (!(driveItem.isMultiSelectEnabled && listener != null)) {
                        topLayout.background = null
                    }
                }
                // The divider under the last row is dropped only when a listener is present.
                if (position == driveItems.size - 1 && listener != null) {
                    divider.visibility = View.GONE
                } else {
                    divider.visibility = View.VISIBLE
                }
                // The dimming from the disabled cases is applied to the icon, buttons and texts.
                // Status text is dimmed only in select mode.
                typeIcon.alpha = opacity
                moreButton.alpha = opacity
                nameText.alpha = opacity
                if (isSelectMode)
                    statusText.alpha = opacity
                timeStampText.alpha = opacity
                moreButton.isEnabled = false
                // Both the info area and the row container follow the same enabled flag.
                infoLayout.isEnabled = isNotAllowEnabled
                topLayout.isEnabled = isNotAllowEnabled
                // Each lambda captures the position at bind time and sends that value to the
                // listener.
                infoLayout.setOnClickListener { onItemClick(position) }
                modifyLayout.setOnClickListener { onSortClick(position) }
                filterText.setOnClickListener { onFilterClick(position) }
                resetIcon.setOnClickListener { onResetClick(position) }
                selectButton.setOnClickListener { onSelectClick(position) }
            }
        }
    }

    /**
     * Every view type inflates the same list_my_files row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_my_files, parent, false)
        )
    }

    /**
     * Being an inner class lets the holder reach the adapter's listener. Every view is looked up
     * once, when the holder is created.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val root: View = view


        var topLayout: ConstraintLayout = root.findViewById(ViewIds.topLayout)
        var nameText: TextView = root.findViewById(ViewIds.filesNameTV)
        var typeIcon: ImageView = root.findViewById(ViewIds.typeicon)
        var infoLayout: LinearLayout = root.findViewById(ViewIds.item1)
        var moreButton: ImageView = root.findViewById(ViewIds.more)
        val timeStampText: TextView = root.findViewById(ViewIds.filesTimeStampTV)
        val divider: View = root.findViewById(ViewIds.divider_view)
        val sharedIcon: ImageView = root.findViewById(ViewIds.sharedfile)
        val favouriteIcon: ImageView = root.findViewById(ViewIds.imgFavourite)
        val modifyLayout: LinearLayout = root.findViewById(ViewIds.modify_layout)
        var selectButton: ImageButton = root.findViewById(ViewIds.selectIv)
        var modifiedIcon: ImageView = root.findViewById(ViewIds.modified_image)
        var modifyText: TextView = root.findViewById(ViewIds.modify_text)
        var timeStampLayout: LinearLayout = root.findViewById(ViewIds.llTimeStamp)
        var typeSortingLayout: ConstraintLayout =
            root.findViewById(ViewIds.type_sorting_cl)
        var resetIcon: ImageView = root.findViewById(ViewIds.reset)
        var filterText: TextView = root.findViewById(ViewIds.tvFilterSorting)
        var statusText: TextView = root.findViewById(ViewIds.statusTv)

        /**
         * A tap on the info area sends "item_click", and a tap on the header sends "sort", each
         * with the bound position.
         */
        fun onItemClick(position: Int) {
            listener?.performAction("item_click", position)
        }

        fun onSortClick(position: Int) {
            listener?.performAction("sort", position)
        }
    }

    /**
     * The filter text sends "filter" and the reset icon sends "reset", each with the bound
     * position.
     */
    private fun onFilterClick(position: Int) {
        listener?.performAction("filter", position)
    }

    private fun onResetClick(position: Int) {
        listener?.performAction("reset", position)
    }

    // Only folders or items changed within the allowed period can be selected
    private fun onSelectClick(position: Int) {
        if (driveItems[position].drive == null){
            return
        }else{
            if (!(DriveHelper.isWithinAllowedDays(driveItems[position].drive?.objtStatChgDt!!) || driveItems[position].drive!!.objtSectCd!!.contains("FOLDER"))){
                return
            }
        }
        listener?.performAction("select", position)
    }

}
