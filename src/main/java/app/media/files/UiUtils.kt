/*
 * Builds and shows bottom-sheet dialogs, picks theme-dependent empty-state icons, applies a theme
 * and reports free external storage. The shared `dialog` field holds the sheet currently on
 * screen: each show method dismisses the previous sheet before creating a new one. A dismiss
 * listener clears the field only when the sheet being dismissed is still the current one.
 * showConfirmDialog routes button presses to an ActionHandler through performNegative and
 * performPositiveDelayed. Dark-mode checks combine the stored theme option with the system night
 * flag and drive the icon choice.
 */
package app.media.files

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionHandler
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.ui.click.DebouncedClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.InitBaseActivity

object UiUtils {
    @JvmField
    val TAG: String = UiUtils::class.java.simpleName
    @JvmField
    var dialog: BottomSheetDialog? = null
    @JvmStatic
    fun showCustomDialog(
        context: Activity?,
        titleId: Int,
        messageId: Int,
        positiveButtonResId: Int,
        negativeButtonResId: Int,
        positiveAction: Runnable?,
        negativeAction: Runnable?
    ) {
        // Logs a warning and returns without showing anything when there is no activity or no
        // resources to resolve strings from.
        if (context == null || context.resources == null) {
            AppLogger.warn(TAG, "context or getResources is null. ignore action")
            return
        }
        // A resource id of -1 means "no text" for the title and both buttons, and the null result
        // hides that view further down; messageId has no such check and is always resolved.
        val title =
            if (titleId != -1) context.resources.getString(titleId) else null
        val pBtnText =
            if (positiveButtonResId != -1) context.resources.getString(positiveButtonResId) else null
        val negativeBtnText =
            if (negativeButtonResId != -1) context.resources.getString(negativeButtonResId) else null
        // Closes any sheet left from an earlier call so only one is tracked; the field is then
        // replaced with the new sheet.
        dialog?.dismiss()
        dialog = BottomSheetDialog(
            context,
            0
        )
        // The identity check keeps a dismiss callback from an older sheet from clearing the
        // reference to a newer one created afterwards.
        dialog?.setOnDismissListener { d -> if (dialog === d) dialog = null }
        // Captures this exact instance so the button listeners close the sheet they belong to,
        // even if a later call has replaced `dialog`.
        val sheet = dialog
        // Not cancelable, so the back key and outside touches do not close it; it closes through
        // its buttons or when another show call replaces it.
        dialog!!.setCancelable(false)
        dialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        dialog?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Opens fully expanded so the whole message and both buttons are visible without dragging.
        dialog?.behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        dialog?.findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
        dialog?.findViewById<TextView>(ViewIds.dialogTextview)
            ?.text = context.resources.getString(messageId)

        // The positive button is shown only when a label was resolved; otherwise it is removed
        // from the layout.
        if (pBtnText != null) {
            dialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.visibility = View.VISIBLE
            dialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.text = pBtnText
        } else {
            dialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.visibility = View.GONE
        }

        dialog?.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
        if (title != null) {
            dialog?.findViewById<TextView>(ViewIds.dialogTitle)?.text = title
        } else {
            dialog?.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
        }
        if (negativeBtnText != null) {
            dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility = View.VISIBLE
            dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.text = negativeBtnText
        } else {
            dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility = View.GONE
        }
        // The listener is attached even when the button was hidden above, so it matters only when
        // a label was given.
        dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)
            ?.setOnClickListener(object : DebouncedClickListener() {
                // This sheet itself is dismissed here, after the caller's action has run.
                public override fun onSingleClick(v: View) {
                    negativeAction?.run()
                    sheet?.dismiss()
                }
            })
        dialog?.findViewById<Button>(ViewIds.dialogPositiveButton)
            ?.setOnClickListener(object : DebouncedClickListener() {
                // Runs the caller's positive action first, then dismisses the captured sheet,
                // matching the negative button's order.
                public override fun onSingleClick(v: View) {
                    positiveAction?.run()
                    sheet?.dismiss()
                }
            })

        if (!dialog!!.isShowing) {
            dialog?.show()
        }
    }

    @JvmStatic
    fun showConfirmDialog(
        activity: InitBaseActivity,
        title: String?,
        msg: String?,
        pBtnText: String?,
        negativeBtnText: String?,
        actionHandler: ActionHandler?
    ) {
        // The previous sheet is dismissed and cleared before the thread check, so a call from a
        // background thread still drops the old reference before throwing.
        dialog?.dismiss()
        dialog = null

        // Throws IllegalStateException on any thread other than the main looper's.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            throw IllegalStateException("Do call this function in main thread!!")
        }

        dialog = BottomSheetDialog(
            activity,
            0
        )
        dialog?.setOnDismissListener { d -> if (dialog === d) dialog = null }
        dialog!!.setCancelable(false)
        dialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        // Uses safe calls on the window here, so a sheet without a window simply keeps its default
        // width.
        dialog?.window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
        dialog?.findViewById<TextView>(ViewIds.dialogTextview)?.text = msg
        // The text is set even when null, and this method never changes the positive button's
        // visibility, so it keeps the layout's default.
        dialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.text = pBtnText
        dialog?.behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        dialog?.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
        if (title != null) {
            dialog?.findViewById<TextView>(ViewIds.dialogTitle)?.text = title
        } else {
            dialog?.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
        }
        // The negative button is shown only when a label is given; the text below is assigned
        // either way.
        if (negativeBtnText != null) {
            dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility = View.VISIBLE
        } else {
            dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility = View.GONE
        }

        dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.text = negativeBtnText
        // The negative press reports to the handler right away and then dismisses.
        dialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.setOnClickListener { v: View? ->
            performNegative(
                actionHandler, v
            )
        }
        // The positive press is posted to the main looper, so the handler runs on a later loop
        // pass instead of inside the click.
        dialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.setOnClickListener { v: View? ->
            performPositiveDelayed(
                actionHandler, v
            )
        }


        // Skips showing when the activity is finishing, so no sheet is attached to a closing
        // window.
        if (!dialog!!.isShowing && !activity.isFinishing) {
            dialog?.show()
        }
    }

    @JvmStatic
    fun isSystemDarkMode(activity: Activity): Boolean {
        // Masks uiMode down to its night bits and compares them with the "night yes" value.
        return (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    // 1001 is reported for the positive button
    fun performPositive(actionHandler: ActionHandler?) {
        // Dismisses whatever sheet `dialog` currently references before reporting; the negative
        // path reports first and dismisses after.
        dialog?.dismiss()
        actionHandler?.performAction(1001)
    }

    fun performPositiveDelayed(actionHandler: ActionHandler?, view: View?) {
        // Even with a zero delay, the posted call waits until the current main-thread message, the
        // click, has finished.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ performPositive(actionHandler) }, 0)
    }

    // 1002 is reported for the negative button
    fun performNegative(actionHandler: ActionHandler?, view: View?) {
        // Code 1002 goes to the handler before the tracked sheet is dismissed.
        actionHandler?.performAction(1002)
        dialog?.dismiss()
    }

    fun isDarkModeEnabled(activity: Activity): Boolean {
        // True for the stored "night_theme_mode", or for "device_theme_mode" when the system is in
        // night mode; for example, "device_theme_mode" with the system in day mode gives false.
        return ((AppPreferences.getThemeOption(activity).equals(
            "night_theme_mode"
        ) || (AppPreferences.getThemeOption(activity).equals(
            "device_theme_mode"
        ) && isSystemDarkMode(activity))))
    }

    @JvmStatic
    fun getNoDataIconResId(activity: Activity, type: String): Int {
        // Stays 0 for any type not listed, so an unknown type such as "trash" returns 0 rather
        // than a drawable.
        var resId = 0
        // Each listed type picks its dark or light drawable from isDarkModeEnabled, which reads
        // preferences on every call.
        when (type) {
            "share_to_me_work" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_share_to_me_work_group
                } else {
                    R.drawable.ic_no_data_light_share_to_me_work_group
                }
            }

            "search" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_search
                } else {
                    R.drawable.ic_no_data_light_search
                }
            }

            "manage_request" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_manage_request
                } else {
                    R.drawable.ic_no_data_light_manage_request
                }
            }

            "my_files" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_my_files
                } else {
                    R.drawable.ic_no_data_light_my_files
                }
            }

            "home_recent" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_home_recent
                } else {
                    R.drawable.ic_no_data_light_home_recent
                }
            }

            "home_favorites" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_home_favorites
                } else {
                    R.drawable.ic_no_data_light_home_favorites
                }
            }

            "notification" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_notification
                } else {
                    R.drawable.ic_no_data_light_notification
                }
            }

            "no_data_non_compliance" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_non_compliance_dark
                } else {
                    R.drawable.ic_no_data_non_compliance_light
                }
            }

            "no_data_share_to_me" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_dark_share_to_me
                } else {
                    R.drawable.ic_no_data_light_share_to_me
                }
            }

            "no_data_to_be_expired" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_no_data_to_be_expired_dark
                } else {
                    R.drawable.ic_no_data_to_be_expired_light
                }
            }

            "no_internet" -> {
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_dark_no_internet
                } else {
                    R.drawable.ic_light_no_internet
                }
            }

            "nodeletedfiles" -> {
                // same icon for both themes
                resId = if (isDarkModeEnabled(activity)) {
                    R.drawable.ic_img_empty_bin
                } else {
                    R.drawable.ic_img_empty_bin
                }
            }

            else -> {}
        }
        return resId
    }

    fun applyTheme(context: Context, theme: String?) {
        // Only the exact string "Theme_Dark_White" selects the dark style; any other value,
        // including null, applies the light one.
        if (theme == "Theme_Dark_White") {
            context.setTheme(R.style.Theme_Dark_White)
        } else {
            context.setTheme(R.style.Theme_Light)
        }
        // A null theme is not stored, so the saved preference keeps its earlier value even though
        // the light style was just applied.
        if (theme != null) {
            AppPreferences.setTheme(context, theme)
        }
    }

    @JvmStatic
    fun availableExternalMemorySize(): Long {
        var availableSize: Long
        // Returns 0 when external storage is not mounted, so callers see no free space instead of
        // an exception.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            AppLogger.error("CommonUtil", "getAvailableExternalMemorySize: 0")
            return 0
        } else {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // Free bytes are the available block count times the block size; for example, 1000
            // blocks of 4096 bytes give 4,096,000.
            availableSize = availableBlocks * blockSize
            AppLogger.error("CommonUtil", "getAvailableExternalMemorySize: $availableSize")
        }
        return availableSize
    }
}
