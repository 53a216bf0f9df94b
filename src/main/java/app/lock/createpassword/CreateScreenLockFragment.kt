/*
 * Shows a two-step screen for creating an app passcode and hands the final value to the host
 * activity. In the first step, a TextWatcher on confirmPasswordInput checks the entry against four
 * rules as the user types, marks each rule met or unmet, and enables the secondary button only
 * when all four hold. Pressing that button runs onDoneClick, which rejects an entry equal to the
 * stored passcode and otherwise switches to a confirm step with newPasswordInput and its own
 * watcher. In the confirm step, onDoneClick compares the two entries and, if they match, calls
 * PasswordConfirmListener with the entry passed through CipherUtil.sha256Base64. The isConfirmStep
 * flag decides which step onDoneClick runs, and originalPassword holds the stored passcode used by
 * the duplicate check.
 */
package app.lock.createpassword

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.device.identity.DriveHelper
import app.drive.databinding.ResetPasswordBaseBinding
import app.security.storage.AppPreferences
import app.security.storage.CipherUtil
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import java.util.regex.Pattern

class CreateScreenLockFragment : Fragment() {
    /**
     * Callback the hosting activity must implement; onAttach rejects any other host.
     */
    interface PasswordConfirmListener {
        /**
         * password is the confirmed entry after CipherUtil.sha256Base64, and isNewPassword is true
         * when no passcode was stored when the view was created.
         */
        fun onPasswordConfirmed(password: String?, isNewPassword: Boolean)
    }

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException, so
     * view code must run from onViewCreated on.
     */
    lateinit var binding: ResetPasswordBaseBinding

    /**
     * Read from the fragment arguments in onCreate; when true, onDoneClick skips the check against
     * the stored passcode.
     */
    var isEditMode = false
    private var listener: PasswordConfirmListener? = null
    /**
     * Loaded from AppPreferences in onViewCreated; null means no passcode exists yet, which skips
     * the duplicate check and makes isNewPassword true.
     */
    var originalPassword: String? = null
    /**
     * False while the first entry is typed; onDoneClick sets it to true after a valid first entry,
     * and from then on each press runs the comparison branch instead.
     */
    var isConfirmStep = false

    /**
     * Fails fast with a RuntimeException if the host activity cannot receive the confirmed
     * passcode.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PasswordConfirmListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }



    /**
     * Hides the keyboard while the fragment is created; onViewCreated later asks for it again once
     * the input exists to take focus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.window?.decorView?.clearFocus()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Without arguments isEditMode keeps its default of false, as when the fragment is built
        // directly instead of through newInstance.
        arguments?.let {
            isEditMode = requireArguments().getBoolean(ARG_PARAM1)
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_char_lock, container, false)

        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clearing the listener means a done press arriving after detach calls nothing, because
     * onDoneClick calls it through a null-safe let.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Wires the buttons and the first input, then shows the keyboard on confirmPasswordInput so
     * the user can type the first entry at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here, not in onCreate, so each new view sees the passcode stored at that moment.
        this.originalPassword = AppPreferences.getAppPasscode(BaseApplication.instance)
        binding.confirmPasswordLayout.clearFocus()

        binding.confirmPasswordInput.clearFocus()

        binding.toolbarInclude.title.setText(R.string.create_screen_lock_passcode_title)
        binding.ruleText1.setText(R.string.create_screen_lock_passcode_title)
        binding.toolbarInclude.icon.setOnClickListener {onBackClick(it) }
        // The done button starts disabled; only the watcher enables it once the first entry passes
        // every rule.
        binding.secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.disable_button_textcolor))
        binding.secondaryButton.setEnabled(false)
        binding.secondaryButton.setOnClickListener {onDoneClick(it)}
        // Leaves the screen through the activity's back handling, with repeated taps filtered by
        // DebouncedClickListener.
        binding.primaryButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                activity?.onBackPressed()
            }
        })

        // Update password strength when the password text changes.
        binding.confirmPasswordInput.addTextChangedListener(PasswordTextWatcher(binding.confirmPasswordInput))
        // Reverses the hidden-keyboard mode set in onCreate, now that the input is ready for
        // focus.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        binding.confirmPasswordInput.requestFocus()


    }



    /**
     * The toolbar icon leaves the screen the same way as the primary button, but without
     * debouncing.
     */
    private fun onBackClick(view: View?) {
        // finish activity
        activity?.onBackPressed()
    }


    /**
     * Runs one of two steps depending on isConfirmStep. In the first step, it either shows the
     * duplicate error or moves to the confirm step. In the confirm step, it either shows a
     * mismatch error or reports the passcode to the listener.
     */
    private fun onDoneClick(view: View?) {
        if (isConfirmStep) {
            // 前端校验两次密码
            val firstPassword: String = binding.confirmPasswordInput.getText().toString().trim { it <= ' ' }
            // Trimming uses the predicate it <= ' ', so spaces and control characters at both ends
            // are removed before the two entries are compared.
            val secondPassword: String = binding.newPasswordInput.getText().toString().trim { it <= ' ' }

            // On a mismatch, only the second entry is cleared. The empty text then reaches the
            // confirm watcher, which disables the button until the user types again.
            if (firstPassword != secondPassword) {
                binding.newPasswordInput.setText("")
                binding.newPasswordLayout.setError(
                    getString(
                        R.string.confirm_screen_lock_password_mismatch_error)
                )
                return
            }

            listener?.let {


                // The same trimmed second entry is passed through CipherUtil.sha256Base64 before
                // being handed on. The second argument is true only when no passcode was stored
                // when the view was created.
                it.onPasswordConfirmed(CipherUtil.sha256Base64(binding.newPasswordInput.text.toString().trim { it <= ' ' }),  originalPassword == null)
            }
        } else {
            // Check for password duplicate
            if (originalPassword != null && isEditMode==false) {
                // Compared untrimmed, but the first-field watcher strips spaces as they are typed,
                // so the text has no spaces here.
                val currentPassword = binding.confirmPasswordInput.getText().toString()
                // The stored passcode is kept in encrypted form, so the new entry is passed
                // through CipherUtil.sha256Base64 before comparing. This check only applies when a
                // passcode exists and the screen is not in edit mode.
                if (originalPassword == CipherUtil.sha256Base64(currentPassword)) {
                    // On a duplicate, the button is disabled and the error is shown. The four
                    // met-rule icons are hidden, and the first field is cleared. Clearing fires
                    // the watcher with empty text, which shows every rule as unmet but leaves the
                    // hint text alone, because the hint is reset only for non-empty text; the
                    // error therefore stays visible.
                    binding.secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.disable_button_textcolor))
                    binding.secondaryButton.setEnabled(false)
                    // display error message
                    binding.passwordHintView.setText(R.string.create_screen_lock_password_duplicate_error)
                    binding.passwordHintView.setTextColor(
                        ContextCompat.getColorStateList(requireContext(),
                            R.color.error_color
                        )
                    )
                    binding.ruleGroup.setVisibility(View.VISIBLE)
                    binding.ruleIcon8.setVisibility(View.GONE)
                    binding.ruleIcon6.setVisibility(View.GONE)
                    binding.ruleIcon9.setVisibility(View.GONE)
                    binding.ruleIcon7.setVisibility(View.GONE)
                    binding.confirmPasswordInput.setText("")
                    return
                }
            }

            // Past the duplicate check, the rule list is hidden because the confirm step does not
            // check rules.
            binding.ruleGroup.setVisibility(View.GONE)
            binding.ruleIcon8.setVisibility(View.GONE)
            binding.ruleIcon6.setVisibility(View.GONE)
            binding.ruleIcon9.setVisibility(View.GONE)
            binding.ruleIcon7.setVisibility(View.GONE)
            // The same button now finishes the flow instead of advancing, since isConfirmStep is
            // set next.
            binding.secondaryButton.setText(R.string.Done)
            // 切换到确认密码阶段，显示相应的提示
            isConfirmStep = true
            binding.confirmPasswordLayout.setVisibility(View.VISIBLE)
            // The first entry stays visible but disabled, so it cannot be changed while it is
            // being confirmed; onDoneClick still reads it for the comparison.
            binding.confirmPasswordLayout.setClickable(false)
            binding.confirmPasswordLayout.setEnabled(false)
            binding.newPasswordLayout.setVisibility(View.VISIBLE)
            // The end icon on the second field stays hidden until its watcher sees non-empty text.
            binding.newPasswordLayout.setEndIconVisible(false)

            binding.newPasswordInput.requestFocus()
            // requestFocus alone may not raise the keyboard, so showSoftInput asks the input
            // method to show it for the second field.
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.newPasswordInput, 0)


            // Disabled again because the second field is empty; its watcher enables the button on
            // the first non-space character.
            binding.secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.disable_button_textcolor))
            binding.secondaryButton.setEnabled(false)
            binding.ruleText1.setText(R.string.confirm_screen_lock_passcode_title)
            binding.passwordHintView.setText(R.string.confirm_screen_lock_passcode_message)


            // The watcher is attached here, not in onViewCreated, so the second field gets no rule
            // handling before the confirm step begins.
            binding.newPasswordInput.addTextChangedListener(PasswordTextWatcher(binding.newPasswordInput))
        }
    }
    companion object {
        private const val ARG_PARAM1 = "param1"

        /**
         * Stores the edit-mode flag under ARG_PARAM1, where onCreate reads it back, so the flag
         * survives the fragment being recreated from its arguments.
         */
        fun newInstance(isEditMode: Boolean) = CreateScreenLockFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_PARAM1, isEditMode) }
        }
    }

    /**
     * Inner class so it can reach binding and the fragment's context. It picks its behaviour from
     * the id of the EditText it watches.
     */
    inner class PasswordTextWatcher(
        private val editText: EditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Do nothing
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Do nothing
        }

        /**
         * All work happens after the edit. Calls to setText on the same field from inside this
         * method fire it again with the new text.
         */
        override fun afterTextChanged(s: Editable) {
            when (editText.id) {
                R.id.etCodeInputSet -> {
                    // 处理set password text watcher
                    binding.confirmPasswordInput.setActivated(s.length > 0)
                    binding.confirmPasswordInput.setSelected(false)

                    val password = s.toString()
                    // The normal hint replaces any duplicate or earlier message only once there is
                    // text, so an error shown on an empty field stays until the user types.
                    if (!TextUtils.isEmpty(password)) {
                        binding.confirmPasswordLayout.setErrorEnabled(false)
                        binding.passwordHintView.text = getString(R.string.create_screen_lock_passcode_message)
                    }

                    // Looks for any character repeated three times in a row. For "ab111c" it finds
                    // it at index 2. With fewer than three characters, the range 0 until len - 2
                    // is empty and the flag stays false.
                    var hasRepeatLetter = false
                    val len = password.length
                    for (i in 0 until len - 2) {
                        if (len > 2 && password[i] == password[i + 1] && password[i + 1] == password[i + 2]) {
                            hasRepeatLetter = true
                            break
                        }
                    }

                    // Spaces are removed by rewriting the field, which fires this watcher again
                    // with the clean text. This pass returns so the rules are not checked against
                    // the old text.
                    if (password.contains(" ")) {
                        binding.confirmPasswordInput.setText(
                            Regex(" ")
                                .replace(binding.confirmPasswordInput.text.toString(), "")
                        )
                        binding.confirmPasswordInput.setSelection(binding.confirmPasswordInput.text.toString().length)
                        return
                    }

                    // Stays false for empty text, which keeps the button disabled in the final
                    // block.
                    var isRuleValid = false

                    if (!TextUtils.isEmpty(binding.confirmPasswordInput.text.toString())) {
                        // 检查是否同时包含字母和数字
                        val containsDigitsAndLetters: Boolean =
                            Pattern.compile(".*[a-zA-Z]+.*").matcher(password?:"").matches() && Pattern.compile(".*\\d.*")
                                .matcher(password?:"").matches()
                        // Same value as containsDigitsAndLetters, so the ruleText4 row shows
                        // letters and digits together.
                        val containsLetters = containsDigitsAndLetters


                        // Elvis binds tighter than comparison, so this is a length check from 6 to
                        // 12 inclusive. Here 12 characters pass and 13 fail. At this point it
                        // reflects length only.
                        isRuleValid = password?.length ?: 0 >= 6 && (password?.length ?: 0) < 13

                        // Stays false for passwords of five characters or fewer, because the scan
                        // below only runs on longer ones.
                        var hasNumber = false

                        var sequentialNumbers = false
                        // 计算连续序数字的中的数字个数
                        var count = 0

                        // Counts adjacent pairs of digits where each is one more than the last.
                        // Two such pairs in a row mean three ascending digits. For "ab1234", the
                        // pairs 1-2 and 2-3 bring count to 2 at index 3, which sets
                        // sequentialNumbers. For "ab1357", every step is 2, so count resets.
                        if (password.length > 5) {
                            // 遍历密码中的每两个字符
                            for (i in password.indices) {
                                val firstChar = password.substring(i, i + 1)
                                // The last character is paired with itself, so the difference is 0
                                // and no run can continue past the end.
                                val secondChar: String =
                                    if (i == password.length - 1) firstChar else password.substring(
                                        i + 1, i + 2
                                    )
                                var firstNum: Int
                                var secondNum: Int
                                try {
                                    firstNum = firstChar.toInt()
                                    secondNum = secondChar.toInt()
                                } catch (nfe: NumberFormatException) {
                                    // A pair with any non-digit resets the run, so "12a3" never
                                    // reaches a count of 2.
                                    count = 0
                                    continue
                                }

                                // 如果两个字符是连续序数字，则计数加一
                                if (secondNum - firstNum == 1) {
                                    // Only a difference of exactly +1 extends the run. A
                                    // descending pair such as 3 then 2 gives -1 and resets the
                                    // count.
                                    count++
                                } else {
                                    count = 0
                                }

                                // 连续递增的数字达到3位时视为不合规
                                if (count >= 2) {
                                    sequentialNumbers = true
                                    break
                                }
                            }
                            // True only when the scan ran and found no run of three ascending
                            // digits.
                            hasNumber = !sequentialNumbers
                        }

                        // The button requires all four rules: length, letters with digits, no
                        // triple repeat, and no ascending digit run.
                        val enableEditFiledEndIcon = isRuleValid && containsDigitsAndLetters && !hasRepeatLetter && hasNumber


                        if (binding.ruleText3 != null) {
                            // Each rule row is shown either in the highlight colour with its met
                            // icon or in the subtitle colour with its unmet icon. The paired icons
                            // switch between VISIBLE and INVISIBLE, so the row keeps its layout
                            // space.
                            if (isRuleValid) {
                                binding.ruleText3.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_highlight_color,
                                        "default"
                                    )
                                )

                                binding.ruleIcon7.setVisibility(View.VISIBLE)
                                binding.ruleIcon2.setVisibility(View.INVISIBLE)
                            } else {
                                binding.ruleText3.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_sub_title_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon7.setVisibility(View.INVISIBLE)
                                binding.ruleIcon2.setVisibility(View.VISIBLE)
                            }

                            if (containsLetters) {
                                binding.ruleText4.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_highlight_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon8.setVisibility(View.VISIBLE)
                                binding.ruleIcon3.setVisibility(View.INVISIBLE)
                            } else {
                                binding.ruleText4.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_sub_title_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon8.setVisibility(View.INVISIBLE)
                                binding.ruleIcon3.setVisibility(View.VISIBLE)
                            }
                            if (!hasRepeatLetter) {
                                binding.ruleText5.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_highlight_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon9.setVisibility(View.VISIBLE)
                                binding.ruleIcon4.setVisibility(View.INVISIBLE)
                            } else {
                                binding.ruleText5.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_sub_title_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon9.setVisibility(View.INVISIBLE)
                                binding.ruleIcon4.setVisibility(View.VISIBLE)
                            }
                            if (hasNumber) {
                                binding.ruleText2.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_highlight_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon6.setVisibility(View.VISIBLE)
                                binding.ruleIcon1.setVisibility(View.INVISIBLE)
                            } else {
                                binding.ruleText2.setTextColor(
                                    DriveHelper.getThemeColor(
                                        requireContext(),
                                        R.attr.body_text_sub_title_color,
                                        "default"
                                    )
                                )
                                binding.ruleIcon6.setVisibility(View.INVISIBLE)
                                binding.ruleIcon1.setVisibility(View.VISIBLE)
                            }
                        }

                        // Overwritten only after the rule rows are coloured, so ruleText3 shows
                        // the length rule alone while the button below uses all four rules.
                        isRuleValid = enableEditFiledEndIcon
                    } else {
                        // With empty text every rule row shows as unmet, and isRuleValid stays
                        // false.
                        if (binding.ruleText3 != null) {
                            binding.ruleText3.setTextColor(
                                DriveHelper.getThemeColor(
                                    requireContext(),
                                    R.attr.body_text_sub_title_color,
                                    "default"
                                )
                            )
                            binding.ruleIcon7.setVisibility(View.INVISIBLE)
                            binding.ruleIcon2.setVisibility(View.VISIBLE)


                            binding.ruleText4.setTextColor(
                                DriveHelper.getThemeColor(
                                    requireContext(),
                                    R.attr.body_text_sub_title_color,
                                    "default"
                                )
                            )
                            binding.ruleIcon8.setVisibility(View.INVISIBLE)
                            binding.ruleIcon3.setVisibility(View.VISIBLE)

                            binding.ruleText5.setTextColor(
                                DriveHelper.getThemeColor(
                                    requireContext(),
                                    R.attr.body_text_sub_title_color,
                                    "default"
                                )
                            )
                            binding.ruleIcon9.setVisibility(View.INVISIBLE)
                            binding.ruleIcon4.setVisibility(View.VISIBLE)

                            binding.ruleText2.setTextColor(
                                DriveHelper.getThemeColor(
                                    requireContext(),
                                    R.attr.body_text_sub_title_color,
                                    "default"
                                )
                            )
                            binding.ruleIcon6.setVisibility(View.INVISIBLE)
                            binding.ruleIcon1.setVisibility(View.VISIBLE)

                        }

                    }

                    if (isRuleValid) {
                        // context!! is used here; this runs from text changes on the view, while
                        // the fragment is attached.
                        binding.secondaryButton.setTextColor(ContextCompat.getColor(context!!, R.color.toolbar_background_color_myfiles))
                        binding.secondaryButton.setEnabled(true)
                        binding.ruleIcon5.setVisibility(View.VISIBLE)

                        // 移除结尾图标并隐藏密码
                        binding.confirmPasswordLayout.endIconDrawable = null
                        // When all rules pass, the toggle icon is removed and the text is masked.
                        binding.confirmPasswordInput.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                        // Puts the cursor at the end of the text, or at 0 if there is no text, so
                        // typing continues after the last character.
                        binding.confirmPasswordInput.setSelection(
                            binding.confirmPasswordInput.text?.let {
                                it.length
                            } ?: 0
                        )
                    } else {
                        // While any rule fails, the button is disabled and the toggle end icon is
                        // set again.
                        binding.secondaryButton.setTextColor(ContextCompat.getColor(context!!, R.color.disable_button_textcolor))
                        binding.secondaryButton.setEnabled(false)
                        binding.ruleIcon5.setVisibility(View.INVISIBLE)

                        // 设置切换图标
                        binding.confirmPasswordLayout.endIconDrawable = ContextCompat.getDrawable(
                            context!!,
                            R.drawable.ic_edit_text_toggle
                        )
                    }

                }

                R.id.etCodeInputConfirm -> {

                    // 处理 etCodeInputConfirm 的逻辑
                    if (TextUtils.isEmpty(s)) {
                        // An empty second entry hides its end icon and disables the done button,
                        // for example after a mismatch cleared it.
                        binding.newPasswordLayout.setEndIconVisible(false)
                        binding.secondaryButton.setTextColor(ContextCompat.getColor(context!!, R.color.disable_button_textcolor))
                        binding.secondaryButton.setEnabled(false)
                    } else {
                        if (s.toString().contains(" ")) {
                            // As in the first field, the spaces are stripped and the rewrite fires
                            // this watcher again with the clean text, which then enables the
                            // button. The cursor is moved to the end of the text.
                            binding.newPasswordInput.setText(
                                Regex(" ")
                                    .replace(binding.newPasswordInput.text.toString(), "")
                            )
                            binding.newPasswordInput.setSelection(binding.newPasswordInput.text.toString().length)
                        } else {
                            // Any non-empty, space-free text enables the done button. Whether the
                            // two entries match is checked only in onDoneClick. This branch also
                            // clears any mismatch error left on the layout.
                            binding.newPasswordLayout.setEndIconVisible(true)
                            binding.secondaryButton.setTextColor(ContextCompat.getColor(context!!, R.color.toolbar_background_color_myfiles))
                            binding.secondaryButton.setEnabled(true)

                            // Hide error message if it is displayed currently.
                            binding.newPasswordLayout.setErrorEnabled(false)

                        }

                    }

                }
            }
        }
    }

}
