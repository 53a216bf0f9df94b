/*
 * Shows the screen-lock settings page: a toggle that turns the app lock on or off, plus rows for
 * changing the lock type and the passcode. Each click starts a lock or passcode activity with a
 * request code. onActivityResult then maps that code and the result onto three things: the stored
 * preferences, the SessionStore passcode state, and the visibility of the lock rows. The field
 * lockEnabled and the toggle's checked state are re-synced from AppPreferences in onViewCreated,
 * onResume and each result branch.
 */
package com.lansabex.brity.drive.fragment.lock

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.passcode.CreateLockActivity
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypeActivity
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypesActivity
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import app.ui.helper.SsoAgentManager
import app.auth.SessionStore
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences

class ScreenLockSettingFragment : DriveItemActionsFragment() {

    /**
     * Mirrors the stored screen-lock setting. onToggleClicked reads it to choose between verifying
     * before turning the lock off and starting passcode setup to turn it on.
     */
    private var lockEnabled = false
    /**
     * Set only when FingerprintManagerCompat can be created and queried in onViewCreated,
     * otherwise null.
     */
    private var fingerprintHelper : FingerprintManagerCompat? = null

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE and applies it to the password row, the type row,
     * their separator views and the header together. It uses requireView, so call it only while
     * the fragment's view exists.
     */
    fun setLockViewsVisibility(visible : Int){
        requireView().findViewById<View>(ViewIds.viewSLP).visibility = visible
        requireView().findViewById<LinearLayout>(ViewIds.screenLockPassword).visibility = visible

        requireView().findViewById<View>(ViewIds.viewSLT).visibility = visible
        requireView().findViewById<LinearLayout>(ViewIds.screenLockType).visibility = visible

        requireView().findViewById<LinearLayout>(ViewIds.headerView).visibility = visible
    }

    /**
     * The request codes are 10 (toggle off), 11 (change password), 12 (change type) and 13. Codes
     * 14 and 1001 are started here but have no branch, so their results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Turning the lock off takes effect only after the lock activity returns RESULT_OK. On
        // cancel the toggle is forced back on, overriding the ToggleButton's own flip from the
        // click.
        if (requestCode == 10 ){
            if(resultCode == RESULT_OK){
                // All passcode state is cleared along with the flag: the password-set flag, the
                // session passcode, the letter mode and fingerprint use (0).
                lockEnabled = false
                requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = false
                AppPreferences.setScreenLockSetting(requireContext(), false)
                AppPreferences.setPasswordSet(requireContext(), false)
                SessionStore.setPassCode(null)
                SessionStore.setUseLetter(false)
                AppPreferences.setFingerprintUse(BaseApplication.getAppContext(), 0)
                setLockViewsVisibility(View.INVISIBLE)
            }else{
                lockEnabled = true
                requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = true
                AppPreferences.setScreenLockSetting(requireContext(), true)
                setLockViewsVisibility(View.VISIBLE)
            }
        }else if (requestCode == 11 ){
            if(resultCode == RESULT_OK){
                    val createIntent = Intent(requireContext(), CreateLockActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("fromLogin", false).putExtra(
                        Intent.EXTRA_TEXT, SessionStore.getUseLetter())
                    startActivityForResult(createIntent, 14)
            }
        }else if(12 == requestCode){
            if(resultCode == RESULT_OK) {
                // With the agent connected, numeric mode and no stored app passcode, the passcode
                // and fingerprint use are reset and the single-type picker opens with fromLogin
                // true. Every other case opens the multi-type picker.
                if(SsoAgentManager.isAgentConnected() && !SessionStore.getUseLetter() && TextUtils.isEmpty(
                        AppPreferences.getAppPasscode(BaseApplication.getAppContext()))) {
                    SessionStore.setPassCode(null)
                    AppPreferences.setFingerprintUse(requireContext(), 0)
                    val intent = Intent()
                    intent.setClass(requireContext(), PassCodeTypeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra("fromLogin", true)
                    startActivityForResult(intent, 1001)
                }else {
                    startActivity(
                        Intent(requireContext(), PassCodeTypesActivity::class.java).putExtra(
                            "fromLogin", false
                        ).putExtra("~", true)
                    )
                }
            }
        }else if(requestCode == 13){
            if(resultCode == RESULT_OK){
                lockEnabled = true
                requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = true
                AppPreferences.setScreenLockSetting(requireContext(), true)
                setLockViewsVisibility(View.VISIBLE)
            }else{
                lockEnabled = false
                requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = false
                AppPreferences.setScreenLockSetting(requireContext(), false)
                setLockViewsVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * The host must be a DashboardActivity, or the cast throws ClassCastException. The bottom view
     * is hidden for as long as this page is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.settings_layout, container, false)
    }

    /**
     * The label checks fingerprint first. For example, fingerprint use 2 shows the fingerprint
     * label even when letter mode is on; otherwise letter mode chooses alphanumeric over numeric.
     */
    override fun onResume() {
        super.onResume()
        if (AppPreferences.getFingerprintUse(requireContext()) == 2) {
            requireView().findViewById<TextView>(ViewIds.tvTypeOfScreenLock).setText(R.string.fingerprint)
        } else if (SessionStore.getUseLetter()) {
            requireView().findViewById<TextView>(ViewIds.tvTypeOfScreenLock).setText(R.string.passcode_type_option_alphanumeric)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTypeOfScreenLock).setText(R.string.passcode_type_option_numeric)
        }

        // Re-syncs from the preference on every resume, so changes made in PassCodeTypesActivity,
        // which is started without a result, show up on return.
        if(AppPreferences.isScreenLockSetting(requireContext())){
            requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = true
            lockEnabled = true
            setLockViewsVisibility(View.VISIBLE)
        }else{
            lockEnabled = false
            requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = false
            setLockViewsVisibility(View.INVISIBLE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.toolbar_title).text = getString(R.string.screenLockSettings)

        // Probe the fingerprint service; on any failure no helper is kept
        try {
            fingerprintHelper = FingerprintManagerCompat.from(requireContext())
            // Read only so that a missing or failing fingerprint service throws here and leaves
            // the helper null.
            fingerprintHelper!!.isHardwareDetected
        } catch (e: Exception) {
            fingerprintHelper = null
        }

        // onResume runs after this and repeats the sync, so a disabled lock ends up with INVISIBLE
        // rows rather than GONE.
        if(AppPreferences.isScreenLockSetting(requireContext())){
            requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = true
            lockEnabled = true
            setLockViewsVisibility(View.VISIBLE)
        }else{
            lockEnabled = false
            requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).isChecked = false
            setLockViewsVisibility(View.GONE)
        }
        // Listeners forward to companion handlers with this fragment passed explicitly.
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            onBackClicked(this, it)
        }

        requireView().findViewById<LinearLayout>(ViewIds.screenLockType).setOnClickListener {
            onScreenLockTypeClicked(this, it)
        }
        requireView().findViewById<LinearLayout>(ViewIds.screenLockPassword).setOnClickListener {
            onPasswordClicked(this, it)
        }
        requireView().findViewById<ToggleButton>(ViewIds.screenLockToggleButton).setOnClickListener {
            onToggleClicked(this, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        private fun onBackClicked(fragment: ScreenLockSettingFragment, view: View) {
            (fragment.context as DashboardActivity).handleBackPress(false);
        }

        /**
         * EXTRA_TEXT true marks the type-change path; the result arrives as request 12.
         */
        private fun onScreenLockTypeClicked(fragment: ScreenLockSettingFragment, view: View) {
            val createIntent = (fragment.context as BaseActivity).intentForLockActivity().putExtra(
                Intent.EXTRA_TEXT, true
            )
            fragment.startActivityForResult(createIntent, 12)
        }

        /**
         * With the SSO agent connected, the password change is handed to the agent and no result
         * comes back here. Exceptions from that call are printed and swallowed.
         */
        private fun onPasswordClicked(fragment: ScreenLockSettingFragment, view: View) {
            if (SsoAgentManager.isAgentConnected()) {
                try {
                    val agent = SsoAgentManager.agent
                    if (agent != null) {
                        AppLogger.debug("SSOAgentManager", "requestChangeLockScreen()")
                        agent.requestChangeLockScreen()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                val createIntent = (fragment.context as BaseActivity).intentForLockActivity()
                fragment.startActivityForResult(createIntent, 11)
            }
        }

        /**
         * Reads lockEnabled, not the toggle's new checked state. An enabled lock goes through
         * verification (request 10); a disabled one opens the type picker directly.
         */
        private fun onToggleClicked(fragment: ScreenLockSettingFragment, view: View) {
            if(fragment.lockEnabled){
                val createIntent = (fragment.context as BaseActivity).intentForLockActivity()
                fragment.startActivityForResult(createIntent, 10)
            }else{
                fragment.startActivity(
                    Intent(fragment.context, PassCodeTypesActivity::class.java)
                        .putExtra("fromLogin", false)
                        .putExtra(
                            Intent.EXTRA_TEXT,
                            true))
            }
        }
    }
}
