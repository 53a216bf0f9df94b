/*
 * Shows a passcode entry screen and checks the typed code before letting the host close it. The
 * host, bound as an ActionCloseListener in onAttach, gets onClose on a match, and gets onAction
 * once the persisted failure count reaches five. A text watcher strips spaces and enables the
 * confirm button. Its click runs confirmClicked, which asks the SSO agent first and then compares
 * against the passcode read from AppPreferences in onViewCreated.
 */
package app.lock.createpassword

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.auth.SessionStore
import e.g.a.a.g.callback.ActionCloseListener
import app.drive.databinding.CodeInputBinding
import app.security.storage.AppPreferences
import app.ui.helper.SsoAgentManager
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication

class PasscodeFragment : Fragment() {

    /**
     * Compared in confirmClicked with the sha256Base64 value of the typed code. When it is null,
     * that comparison is skipped.
     */
    private var storedPassword: String? = null

    var binding: CodeInputBinding? = null
    private var listener: ActionCloseListener? = null
    /**
     * Becomes true after the first mismatch. From then on the button enables only at six or more
     * characters instead of on any non-empty input.
     */
    private var isSettingNewPassword = false
    var fromSettings = false

    /**
     * The host must implement ActionCloseListener or attaching throws. onDetach clears the
     * reference so no callback reaches a detached host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActionCloseListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Reads the flag that newInstance stores under "from_setting". When it is true, onViewCreated
     * shows the subtitle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            fromSettings = requireArguments().getBoolean("from_setting")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_char_lock, container, false
        )
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Reloads the stored passcode each time the view is created. The confirm button starts grey
     * and disabled, and only the text watcher enables it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storedPassword =
            AppPreferences.getAppPasscode(BaseApplication.getInstance())
        binding!!.confirmButton.setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.disable_button_textcolor
            )
        )
        binding!!.confirmButton.isEnabled = false
        binding!!.etCodeInputSet.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s)) {
                    updateSubmitButton(false)
                    binding!!.codeInputLayout.isEndIconVisible = false
                } else {
                    // Replacing the text fires this watcher again, and the second pass finds no
                    // space. For example, "12 34" settles as "1234" with the cursor moved to its
                    // end.
                    if (s.toString().contains(" ")) {
                        binding!!.etCodeInputSet.setText(
                            Regex(" ").replace(
                                s.toString(),
                                ""
                            )
                        )
                        binding!!.etCodeInputSet.setSelection(binding!!.etCodeInputSet.text!!.toString().length)
                    }
                    if (isSettingNewPassword) {
                        binding!!.codeInputLayout.isEndIconVisible = true

                        if (s.toString().length >= 6) {
                            updateSubmitButton(true)
                        } else {
                            updateSubmitButton(false)
                        }
                        binding!!.codeInputLayout.isErrorEnabled = false
                    } else {
                        // Before any mismatch, any non-empty code, even one character, enables
                        // confirm.
                        binding!!.codeInputLayout.isErrorEnabled = false
                        binding!!.codeInputLayout.isEndIconVisible = true
                        updateSubmitButton(true)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        binding!!.confirmButton.setOnClickListener {
            confirmClicked()
        }

        binding!!.etCodeInputSet.requestFocus()
        if (fromSettings) {
            binding!!.subtitleView.visibility = View.VISIBLE
        }

        binding!!.forgotPasswordView.setOnClickListener {
            backButtonClicked()
        }
    }

    /**
     * Keeps colour and enabled state in step: white when enabled, grey otherwise.
     */
    private fun updateSubmitButton(isEnabled: Boolean) {
        binding!!.confirmButton.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isEnabled) R.color.white else R.color.disable_button_textcolor
            )
        )
        binding!!.confirmButton.isEnabled = isEnabled
    }

    private fun backButtonClicked() {
        (context as BaseActivity).showSignInAgainAlert()
    }

    /**
     * Hides the keyboard, then decides a match in two steps. A match from the agent skips the
     * local comparison.
     */
    private fun confirmClicked() {
        val code = binding!!.etCodeInputSet.text!!.toString()
        val imm =
            (requireContext() as BaseActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding!!.etCodeInputSet.windowToken, 0)

        var matched = false
        // With a connected agent, the code is hashed with the device serial id and checked by the
        // agent. A null agent or any exception counts as no match.
        if (SsoAgentManager.isAgentConnected()) {
            val agent = SsoAgentManager.agent
            matched = try {
                agent?.let {
                    AppLogger.debug(
                        "SSOAgentManager",
                        "checkMatchLockPassword()"
                    )
                    val serialId = SsoAgentManager.getSerialId()
                    val hashKey = app.security.storage.CipherUtil.buildDeviceHash(
                        code, serialId
                    )
                    agent.checkMatchLockPassword(hashKey)
                } ?: false
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                false
            }
        }

        // This is the fallback when the agent did not confirm the code.
        if (!matched && storedPassword != null && storedPassword == app.security.storage.CipherUtil.sha256Base64(
                code
            )
        ) {
            matched = true
        }

        if (matched) {
            listener?.onClose()
        } else {
            // The failure count lives in SessionStore, so it outlasts this fragment. With four
            // earlier failures, this attempt stores 5 and triggers onAction.
            val failedCount = SessionStore.getPassCodeFailedCount() + 1
            SessionStore.setPassCodeFailedCount(failedCount)

            // notify the host after five failed attempts
            if (5 <= failedCount) {
                listener?.onAction()
            }

            // Clearing the text also runs the watcher's empty branch, which hides the end icon.
            isSettingNewPassword = true
            binding!!.etCodeInputSet.hint = getString(R.string.screenLock_newPassPlaceholder)
            binding!!.codeInputLayout.error =
                getString(R.string.confirm_screen_lock_passcode_mismatch_error)
            binding!!.etCodeInputSet.setText("")
            updateSubmitButton(false)
        }
    }

    companion object {
        /**
         * Passes fromSetting through arguments so onCreate can read it back after recreation.
         */
        fun newInstance(fromSetting: Boolean) = PasscodeFragment().apply {
            arguments = Bundle().apply { putBoolean("from_setting", fromSetting) }
        }
    }
}
