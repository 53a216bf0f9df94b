/*
 * Lets the user pick one of three night-mode options and saves it in AppPreferences as a theme
 * name plus an option string. onCreate checks the radio that matches the stored option, then wires
 * the group to onThemeChecked and the Apply view to onApplyClick. Both are companion functions
 * that take the activity as an argument. onThemeChecked only toggles Apply, while onApplyClick
 * writes the preferences, sets two static flags and restarts this activity with its own intent.
 * Views are looked up through a per-instance cache.
 */
package com.lansabex.brity.drive.activity.common

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.res.view.ids.ViewIds
import app.drive.common.listeners.ThemeClickListener
import e.g.a.a.gesture.GestureTouchListener
import app.media.files.UiUtils
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment

class ThemeSettingsActivity : BaseActivity() {

    companion object{

        /**
         * Guards against calling finish a second time while the activity is already closing; the
         * back callback uses it.
         */
        fun finishIfNotFinishing(activity: ThemeSettingsActivity) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }


        fun onThemeChecked(
            activity: ThemeSettingsActivity,
            group: RadioGroup,
            checkedId: Int

        ) {
            // RadioGroup reports -1 when no button is checked, for example after clearCheck, so
            // there is no choice to compare.
            if (checkedId <= -1)
                return

            // Any id other than the two night buttons, rbOff included, maps to the off option.
            val newThemeOption = when (checkedId) {
                R.id.rbAlwaysNightMode -> "night_theme_mode"
                R.id.rbDeviceNightMode -> "device_theme_mode"
                else -> "off_theme_mode"
            }
            // The stored option is matched with contains, not equality. If "night_theme_mode" is
            // stored, a tap on rbDeviceNightMode gives "device_theme_mode", which is not
            // contained, so Apply turns on; tapping rbAlwaysNightMode again turns it back off.
            activity.`_$_findCachedViewById`(ViewIds.tvApplyTheme)?.isEnabled =
                !AppPreferences.getThemeOption(activity).contains(newThemeOption)
                // Apply is enabled only when the choice differs from the stored option. Alpha is
                // full when enabled and 0.6 otherwise, matching its start in onCreate.
                if (activity.`_$_findCachedViewById`(ViewIds.tvApplyTheme)!!.isEnabled)
                    activity.`_$_findCachedViewById`(ViewIds.tvApplyTheme)!!.alpha = 1.0f
                else
                    activity.`_$_findCachedViewById`(ViewIds.tvApplyTheme)!!.alpha = 0.6f
        }

        fun onApplyClick(
            activity: ThemeSettingsActivity,
            view : View
        ) {
            // Each branch writes both the theme name and the option string; an unknown or missing
            // checked id falls back to the same values as rbOff.
            when ((activity.`_$_findCachedViewById`(ViewIds.rgThemeSettings) as RadioGroup).checkedRadioButtonId) {
                R.id.rbAlwaysNightMode -> {
                    AppPreferences.setTheme(activity, "Theme_Dark_White")
                    AppPreferences.setThemeOption(activity, "night_theme_mode")
                }

                R.id.rbDeviceNightMode -> {
                        // Device mode is resolved once, from the system setting at the moment of
                        // the tap, so the saved theme name stays fixed until Apply is pressed
                        // again.
                        if (UiUtils.isSystemDarkMode(activity)) {
                            AppPreferences.setTheme(
                                activity,
                                "Theme_Dark_White"
                            )
                        } else {
                            AppPreferences.setTheme(
                                activity,
                                "Theme_Light"
                            )

                        }
                        AppPreferences.setThemeOption(activity, "device_theme_mode")
                    }

                    R.id.rbOff -> {
                        AppPreferences.setTheme(activity, "Theme_Light")
                        AppPreferences.setThemeOption(activity, "off_theme_mode")
                    }
                    else -> {
                        AppPreferences.setTheme(activity, "Theme_Light")
                        AppPreferences.setThemeOption(activity, "off_theme_mode")
                }
            }
            // These static flags are set before the restart so they are already in place when
            // other screens next read them.
            FolderDetailFragment.needsRefresh = 1
            SuperBaseActivity.isLocked = true
            // The intent is taken before finish so the same screen, with the same extras, starts
            // again; passing 0, 0 to overridePendingTransition suppresses the switch animation.
            val intent = activity.intent
            activity.finish()
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

    }

    /**
     * Caches found views by id. A lookup that returns null is not stored, so it is retried on the
     * next call.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    fun `_$_findCachedViewById`(i: Int): View? {
        return viewCache[i] ?: run {
            findViewById<View>(i)?.also { view ->
                viewCache[i] = view
            }
        }
    }

    /**
     * Enabled from construction, so once it is registered in onCreate every back press goes to
     * finishIfNotFinishing.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = finishIfNotFinishing(this@ThemeSettingsActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Font scale is pinned to 1.0 and applied before setContentView, so the layout is inflated
        // after the scale change.
        val fontScale = 1.0f
        applyFontScale(resources.configuration, fontScale)

        setContentView(R.layout.activity_theme_settings)
        findViewById<LinearLayout>(R.id.rootTheme).setOnTouchListener(GestureTouchListener(this, null))

        `_$_findCachedViewById`(ViewIds.ivBack)?.visibility = View.VISIBLE
        (`_$_findCachedViewById`(ViewIds.toolbar_title) as TextView?)?.text = getString(R.string.night_mode_settings)

        // Restores the radios from the stored option: "night" is tested before "device", and any
        // other value, including an empty one, checks Off.
        when {
            AppPreferences.getThemeOption(this).contains("night_theme_mode") -> {
                (`_$_findCachedViewById`(ViewIds.rbAlwaysNightMode) as RadioButton).isChecked = true
                (`_$_findCachedViewById`(ViewIds.rbDeviceNightMode) as RadioButton).isChecked = false
                (`_$_findCachedViewById`(ViewIds.rbOff) as RadioButton).isChecked = false
            }
            AppPreferences.getThemeOption(this).contains("device_theme_mode") -> {
                (`_$_findCachedViewById`(ViewIds.rbDeviceNightMode) as RadioButton).isChecked = true
                (`_$_findCachedViewById`(ViewIds.rbAlwaysNightMode) as RadioButton).isChecked = false
                (`_$_findCachedViewById`(ViewIds.rbOff) as RadioButton).isChecked = false
            }
            else -> {
                (`_$_findCachedViewById`(ViewIds.rbOff) as RadioButton).isChecked = true
                (`_$_findCachedViewById`(ViewIds.rbDeviceNightMode) as RadioButton).isChecked = false
                (`_$_findCachedViewById`(ViewIds.rbAlwaysNightMode) as RadioButton).isChecked = false
            }
        }

        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        `_$_findCachedViewById`(ViewIds.ivBack)?.setOnClickListener(ThemeClickListener(this))

        // Apply starts disabled. The change listener is attached only after the radios were set
        // from the stored option, so restoring them does not run onThemeChecked.
        `_$_findCachedViewById`(ViewIds.tvApplyTheme)?.isEnabled = false
        `_$_findCachedViewById`(ViewIds.tvApplyTheme)?.alpha = 0.6f

        (`_$_findCachedViewById`(ViewIds.rgThemeSettings) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            onThemeChecked(this,group, checkedId)
        }

        // The !! makes Apply required in the layout; if it is missing, onCreate throws here.
        `_$_findCachedViewById`(ViewIds.tvApplyTheme)!!.setOnClickListener {
            onApplyClick(this,it)
        }

    }


}
