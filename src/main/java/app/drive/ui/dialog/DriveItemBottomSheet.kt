/*
 * Shows a bottom sheet of actions for one drive item and reports the chosen action to its host.
 * onAttach takes the host listener, and onCreate reads the position, the item and the calling
 * screen name from the arguments. onViewCreated shows or hides each action row based on the item's
 * actionPolicy, its object type, the calling screen and stored preferences. Every row tap sends a
 * fixed action key with the item position to the listener and then dismisses the sheet; download
 * and external share check the network first. onStart and the show listener both force the sheet
 * fully expanded.
 */
package app.drive.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.drive.Drive

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import e.g.a.a.g.callback.ActionListener
import app.network.api.ApiClientFactory
import app.security.storage.AppPreferences
import app.media.files.UiUtils
import app.device.identity.DriveListHelper

import java.util.Locale

class DriveItemBottomSheet : BottomSheetDialogFragment() {
    /**
     * This value is sent unchanged with every action, and the value 987654321 also hides the
     * details row and the public link row.
     */
    private var itemPosition = -1
    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var mRootView: View? = null
    private var actionCallback: ActionListener? = null
    private var item: DriveItem? = null
    private lateinit var mFragment: String
    /**
     * The parent fragment is used before the hosting activity, and whichever is used must
     * implement ActionListener or the cast throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionCallback = if (parentFragment != null) {
            parentFragment as ActionListener
        } else {
            context as ActionListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
        // item and mFragment are set only when arguments exist, and onViewCreated reads both, so
        // the sheet must be created with arguments holding "item" and "mFragment".
        if (arguments != null) {
            itemPosition = requireArguments().getInt("itemPosition")
            item = requireArguments().getSerializable("item") as DriveItem
            mFragment = arguments?.getString("mFragment")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.dialog_bottom_sheet, container, false)
        return mRootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every close, whether by action, tap or back, lets the next sheet open.
        SuperBaseActivity.isBottomSheetOpen = false
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen with a transparent background, so only the sheet layout is
        // drawn.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The root view's parent is the container the dialog wraps the content in;
        // BottomSheetBehavior.from throws if that view's layout params carry no
        // BottomSheetBehavior.
        val bottomSheet = mRootView?.parent as View
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        mBottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupSheet runs each time the dialog is shown and repeats the expansion with a
        // full-screen peek height.
        dialog?.setOnShowListener {
            setupSheet(view, this@DriveItemBottomSheet, it)
        }

        val drive = item?.drive
        val isFrequent = item?.personalization?.preferred != null
        val actionPolicy = item?.actionPolicy
        // sharedCount!! requires a non-null item with a shared count, and the value only chooses
        // the folder icon.
        val share = item?.sharedCount!!
        if (drive != null) {
            // shareRootMrkNm is preferred over objtNm as the title. When neither is set, the name,
            // details and versions rows stay as the layout set them.
            if (drive.shareRootMrkNm != null) {
                view.findViewById<TextView>(R.id.document_name).text = drive.shareRootMrkNm
                view.findViewById<LinearLayout>(R.id.itemdetails).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.lin_versions).visibility = View.VISIBLE
                setDocumentIcon(view, drive, share)
            } else if (drive.objtNm != null) {
                view.findViewById<TextView>(R.id.document_name).text = drive.objtNm
                view.findViewById<LinearLayout>(R.id.itemdetails).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.lin_versions).visibility = View.VISIBLE
                setDocumentIcon(view, drive, share)
            }
        }

        // These screen rules run after the name block and can hide the details row it just showed,
        // for example on any non-Home screen at position 987654321.
        if (mFragment == "HomeFragment") {
            view.findViewById<LinearLayout>(R.id.itemdetails).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.lin_info_history).visibility = View.GONE
        } else {
            if (itemPosition == 987654321) {
                view.findViewById<LinearLayout>(R.id.itemdetails).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.lin_info_history).visibility = View.VISIBLE
            }
        }

        if (actionPolicy != null) {
            // manageShare takes precedence: it labels the row Share and can add external sharing,
            // which needs a non-folder, download status "Y" and download permission. viewShareList
            // alone only labels the row with who the item is shared with.
            if (actionPolicy.manageShare) {
                view.findViewById<TextView>(R.id.share_ico).text = getString(R.string.Share)
                view.findViewById<LinearLayout>(R.id.lin_share).visibility = View.VISIBLE
                if (drive?.objtSectCd != "FOLDER" && AppPreferences.getDownloadStatus() == "Y" && actionPolicy.download
                ) { // not a folder and external download allowed
                    view.findViewById<LinearLayout>(R.id.lin_share_externally).visibility =
                        View.VISIBLE
                }
            } else if (actionPolicy.viewShareList) {
                view.findViewById<TextView>(R.id.share_ico).text =
                    getString(R.string.user_shared_with)
                view.findViewById<LinearLayout>(R.id.lin_share).visibility = View.VISIBLE
            }

            if (actionPolicy.copy) {
                view.findViewById<LinearLayout>(R.id.lin_copy).visibility = View.VISIBLE
            }
            // The public link row stays hidden at position 987654321 even when the policy allows
            // it.
            if (actionPolicy.createPublicLink && itemPosition != 987654321) {
                view.findViewById<LinearLayout>(R.id.lin_create_public_link).visibility =
                    View.VISIBLE
            }
            if (actionPolicy.delete) {
                view.findViewById<LinearLayout>(R.id.lin_delete).visibility = View.VISIBLE
            }

            // The retention row needs the policy flag, the Workgroups screen and a
            // getFlcmAvailable value of "Y", all at once.
            if (actionPolicy.changeWorkgroupDate) {
                if (mFragment == "WorkgroupsFragment") {
                    if (AppPreferences.getFlcmAvailable().equals("Y")) {
                        view.findViewById<LinearLayout>(R.id.lin_change_retention_period).visibility =
                            View.VISIBLE
                    }
                }
            }


            if (actionPolicy.move) {
                view.findViewById<LinearLayout>(R.id.lin_move).visibility = View.VISIBLE
            }
            if (actionPolicy.rename) {
                view.findViewById<LinearLayout>(R.id.lin_rename).visibility = View.VISIBLE
            }
            if (actionPolicy.viewInLinkUrl) {
                view.findViewById<LinearLayout>(R.id.lin_copylink).visibility = View.VISIBLE
            }
            // This check comes after the rename check, so the Shared Files screen hides rename
            // even when the policy allows it.
            if (mFragment == "SharedFilesFragment") {
                view.findViewById<LinearLayout>(R.id.lin_rename).visibility = View.GONE
            }
        }
        if (drive != null) {
            // A null object type hides the versions row even if the name block made it visible.
            // Folders reuse the row for the frequent toggle, and files use it for version history.
            if (drive.objtSectCd == null) {
                view.findViewById<LinearLayout>(R.id.lin_versions).visibility = View.GONE
            } else if (drive.objtSectCd!! == "FOLDER") {
                // isFrequent is true when personalization.preferred is non-null, so the row offers
                // removal; otherwise it offers adding.
                if (isFrequent) {
                    view.findViewById<TextView>(R.id.versions_ico).text =
                        getString(R.string.remove_from_frequent)
                    view.findViewById<ImageView>(R.id.img_versions)
                        .setBackgroundResource(R.drawable.ic_bottom_sheet_unfavorite_folder)
                } else {
                    view.findViewById<TextView>(R.id.versions_ico).text =
                        getString(R.string.add_as_frequent)
                    view.findViewById<ImageView>(R.id.img_versions)
                        .setBackgroundResource(R.drawable.ic_bottom_sheet_favorite_folder)
                }
                if (item?.personalization != null) {
                    view.findViewById<LinearLayout>(R.id.lin_versions).visibility = View.VISIBLE
                }

            } else if (drive.objtSectCd == "FILE") {
                view.findViewById<TextView>(R.id.versions_ico).text =
                    getString(R.string.version_history)
                view.findViewById<ImageView>(R.id.img_versions)
                    .setBackgroundResource(R.drawable.ic_bottom_sheet_version_history_icon)
                // actionPolicy is dereferenced only when download status is "Y". A file with a
                // null policy keeps the download row hidden.
                if (AppPreferences.getDownloadStatus() == "Y" && actionPolicy?.download == true
                ) {
                    view.findViewById<LinearLayout>(R.id.lin_download).visibility = View.VISIBLE
                }
            }
        }
        // Listeners are set on every row whatever its visibility, since a hidden row cannot be
        // tapped. Tapping the outer llParent area closes the sheet without sending an action.
        view.findViewById<LinearLayout>(R.id.llParent).setOnClickListener { onDismissClicked() }
        view.findViewById<LinearLayout>(R.id.lin_download).setOnClickListener { onDownloadClicked() }
        view.findViewById<LinearLayout>(R.id.lin_copy).setOnClickListener { onCopyClicked() }
        view.findViewById<LinearLayout>(R.id.lin_move).setOnClickListener { onMoveClicked() }
        view.findViewById<LinearLayout>(R.id.lin_change_retention_period)
            .setOnClickListener { onChangeRetentionClicked() }
        view.findViewById<LinearLayout>(R.id.lin_info_history)
            .setOnClickListener { onInfoHistoryClicked() }
        view.findViewById<LinearLayout>(R.id.lin_share_externally)
            .setOnClickListener { onShareExternallyClicked() }
        view.findViewById<LinearLayout>(R.id.lin_rename).setOnClickListener { onRenameClicked() }
        view.findViewById<LinearLayout>(R.id.lin_delete).setOnClickListener { onDeleteClicked() }
        view.findViewById<LinearLayout>(R.id.lin_copylink).setOnClickListener { onCopyLinkClicked() }
        view.findViewById<LinearLayout>(R.id.lin_create_public_link)
            .setOnClickListener { onCreatePublicLinkClicked() }
        view.findViewById<LinearLayout>(R.id.lin_share).setOnClickListener { onShareClicked() }
        view.findViewById<LinearLayout>(R.id.lin_versions)
            .setOnClickListener { onVersionHistoryClicked() }

    }

    /**
     * Each handler below sends its fixed key with itemPosition to the host and then dismisses. A
     * null listener only dismisses.
     */
    private fun onChangeRetentionClicked() {

        actionCallback?.performAction("change-request", itemPosition)
        dismiss()
    }

    private fun onInfoHistoryClicked() {
        actionCallback?.performAction("info_history", itemPosition)
        dismiss()
    }

    /**
     * The sheet is dismissed whether or not the network check passes. On failure, only the notice
     * dialog appears and no action is sent.
     */
    private fun onShareExternallyClicked() {
        if (checkNetwork()) {
            actionCallback?.performAction("share_externally", itemPosition)
        }
        dismiss()
    }

    private fun onRenameClicked() {
        actionCallback?.performAction("rename", itemPosition)
        dismiss()
    }

    private fun onDeleteClicked() {
        actionCallback?.performAction("delete", itemPosition)
        dismiss()
    }

    private fun onCopyLinkClicked() {
        actionCallback?.performAction("copy_link", itemPosition)
        dismiss()
    }

    private fun onCreatePublicLinkClicked() {
        actionCallback?.performAction("create_public_link", itemPosition)
        dismiss()
    }

    private fun onShareClicked() {
        actionCallback?.performAction("share", itemPosition)
        dismiss()
    }

    private fun onVersionHistoryClicked() {
        actionCallback?.performAction("version_history", itemPosition)
        dismiss()
    }

    private fun onDismissClicked() {
        dismiss()
    }

    private fun onDownloadClicked() {
        if (checkNetwork()) {
            actionCallback?.performAction("download", itemPosition)
        }
        dismiss()
    }

    private fun onCopyClicked() {
        actionCallback?.performAction("copy", itemPosition)
        dismiss()
    }

    private fun onMoveClicked() {
        actionCallback?.performAction("move", itemPosition)
        dismiss()
    }

    /**
     * Folders choose the system, shared or plain icon in that order, so a SYSTFOLDER folder shows
     * the system icon even when shared. Other types get an icon chosen from their file extension.
     */
    fun setDocumentIcon(view: View, drive: Drive, sharedCount: Int) {
        if (drive.objtSectCd == "FOLDER") {
            if (drive.onpstSectCd != null && drive.onpstSectCd == "SYSTFOLDER") {
                view.findViewById<ImageView>(R.id.document_image)
                    .setImageResource(R.drawable.ic_folder_system)
            } else if (sharedCount > 0) {
                view.findViewById<ImageView>(R.id.document_image)
                    .setImageResource(R.drawable.ic_folder_share)
            } else {
                view.findViewById<ImageView>(R.id.document_image)
                    .setImageResource(R.drawable.folder)
            }
        } else {
            // lower-cased extension after the last dot, or empty
            val objtNm = drive.objtNm!!
            // The name read above must be non-null for every non-folder, even when the title came
            // from shareRootMrkNm.
            val dotIndex = objtNm.lastIndexOf('.')
            // A leading or trailing dot gives no extension. "Report.PDF" has dotIndex 6 and yields
            // "pdf", while ".profile" has dotIndex 0 and "notes." has its dot at the last index,
            // so both yield "". Locale.ROOT keeps the lower-casing independent of the device
            // language.
            val extension = if (dotIndex > 0 && dotIndex < objtNm.length - 1) {
                objtNm.substring(dotIndex + 1).toLowerCase(Locale.ROOT)
            } else {
                ""
            }
            view.findViewById<ImageView>(R.id.document_image).setImageResource(
                DriveListHelper.getFileIconRes(
                    extension
                )
            )
        }
    }

    /**
     * When ApiClientFactory reports no network, this shows a notice with two no-op buttons on the
     * current activity and returns false. That activity must be non-null and a BaseActivity.
     */
    fun checkNetwork(): Boolean {
        if (!ApiClientFactory.isNetworkAvailable(0)) {
            val activity = BaseApplication.currentActivity as BaseActivity?

            UiUtils.showCustomDialog(
                activity!!, R.string.notice, R.string.network_connect_error,
                R.string.Ok, R.string.cancel, {

                }, {

                }
            )
            return false
        }
        return true
    }

    companion object {
        /**
         * Works on llParent, whose layout params must carry a BottomSheetBehavior. The peek height
         * becomes the full screen height in pixels, for example 2400 on a 2400-pixel-tall display,
         * or 0 when the fragment has no activity. The state is then set to expanded, so the sheet
         * opens at full height.
         */
        private fun setupSheet(view: View, fragment: DriveItemBottomSheet, di: DialogInterface) {
            val d = view.findViewById<LinearLayout>(R.id.llParent)
            val bottomSheetBehavior = BottomSheetBehavior.from(
                d
            )
            val activity = fragment.activity
            val screenHeight: Int = if (activity != null) {
                val resources = activity.resources
                val displayMetrics = resources?.displayMetrics
                if (displayMetrics != null) {
                    displayMetrics.heightPixels
                } else {
                    0
                }
            } else {
                0
            }
            bottomSheetBehavior.setPeekHeight(screenHeight)
            BottomSheetBehavior.from(
                d
            ).setState(
                BottomSheetBehavior.STATE_EXPANDED
            )
        }
    }
}
