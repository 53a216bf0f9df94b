/*
 * A settings screen with one toggle bound to the "app_wifi_settings" preference, which defaults to
 * true. updateToggleState loads the toggle before the change listener is registered. Turning the
 * toggle on saves at once. Turning it off first shows an alert, and the action code the dialog
 * returns decides whether the preference is restored to true or set to false. The companion
 * functions only forward to the page instance.
 */
package com.lansabex.brity.drive.fragment.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences
import app.download.ui.DriveItemActionsFragment

class UploadDownloadSettingsPage : DriveItemActionsFragment() {

    companion object {
        fun refreshToggleState(page: UploadDownloadSettingsPage) {
            page.updateToggleState()
        }

        fun onBackClicked(page: UploadDownloadSettingsPage) {
            page.navigateBack()
        }

        fun onWifiToggleChanged(page: UploadDownloadSettingsPage, button: CompoundButton?, isChecked: Boolean) {
            // Switching off needs confirmation; switching on is saved without a prompt.
            if (!isChecked) {

                page.showAlertDialog(
                        null, page.getString(R.string.note_app_wifi_setting_disable),
                        null,
                        null,
                        object : ActionHandler {

                            // Any other action code saves nothing, so the toggle shows off while
                            // the stored value is unchanged.
                            override fun performAction(action: Int) {
                                // 1002 turns the setting back on and resets the toggle, 1001 stores the new value
                                when (action) {
                                    1002 -> {
                                        page.context?.let {
                                            AppPreferences.setBooleanValue(it, "app_wifi_settings", true)
                                        }
                                        // Re-reading the stored true checks the toggle again. That
                                        // change fires the listener with true, which stores true
                                        // once more through the else branch.
                                        refreshToggleState(page)
                                    }

                                    1001 -> {
                                        page.context?.let {
                                            AppPreferences.setBooleanValue(it, "app_wifi_settings", isChecked)
                                        }
                                    }
                                }
                            }

                        }
                )
            } else {
                page.context?.let {
                    AppPreferences.setBooleanValue(it, "app_wifi_settings", isChecked)
                }
            }
        }
    }

    fun updateToggleState() {
        // A detached fragment has no context and shows true, which matches the preference default.
        requireView().findViewById<ToggleButton>(R.id.toggleOnOff)?.isChecked = context?.let {
            AppPreferences.getBooleanValue(
                it,
                "app_wifi_settings", true
            )
        } ?: true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? DashboardActivity)?.setBottomViewVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mFragment = this
        return inflater.inflate(R.layout.fragment_upload_download_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.file_transfer_settings)
        // This runs before the listener below is attached, so loading a stored false does not open
        // the confirmation alert.
        updateToggleState()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackClicked(this)
        }

        requireView().findViewById<ToggleButton>(R.id.toggleOnOff).setOnCheckedChangeListener { button, isChecked ->
            onWifiToggleChanged(this, button, isChecked)
        }
    }

    /**
     * Unlike onAttach's safe cast, this cast throws if the host is not a DashboardActivity.
     */
    fun navigateBack() {
        context
        (context as DashboardActivity).navigateUp()
    }
}
