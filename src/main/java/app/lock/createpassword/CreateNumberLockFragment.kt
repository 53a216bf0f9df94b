/*
 * Runs the two-step passcode creation screen. One instance takes a six-digit code and passes it to
 * the host through onPasswordSet. A second instance, built with that code as its argument, asks
 * for it again and reports a match through onNumberPasswordConfirmed. PasscodeInputPresenter
 * handles the key input and calls back into the PasswordCallback methods here. This fragment only
 * lights the dots, swaps the title and subtitle texts and shows errors. The argument flags and the
 * passcode read in onViewCreated decide what a finished entry leads to.
 */
package app.lock.createpassword

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.drive.databinding.NumberLockInputBinding
import app.password.PasswordCallback
import app.security.storage.AppPreferences
import app.ui.helper.PasscodeInputPresenter
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.lock.CreateNumberLockModel

class CreateNumberLockFragment : Fragment(), PasswordCallback {

    /**
     * Host activity, set in onAttach and cleared in onDetach. After detach, the safe calls drop
     * any callback.
     */
    private var listener: PasswordEntryListener? = null

    private var presenter: PasscodeInputPresenter? = null
    /**
     * Set only by newInstance(Boolean). When true, create mode accepts a code even if it equals
     * the stored one.
     */
    private var isChangeMode: Boolean = false
    private lateinit var viewDataBindingCreateNumberLock: NumberLockInputBinding
    /**
     * Code from the first step. It is non-null only in the confirming instance, and that alone
     * switches the texts and onPasswordChanged into confirm mode.
     */
    private var firstPassword: String? = null
    /**
     * Null means no passcode is saved yet. In that case a confirmed code is flagged as new and the
     * duplicate check is skipped.
     */
    private var storedPassword: String? = null
    /**
     * Six dot slots, filled in onViewCreated in the order listed there.
     */
    private val indicatorViews: Array<ImageView?> = arrayOfNulls(6)

    interface PasswordEntryListener {
        fun onPasswordSet(password: String)

        fun onNumberPasswordConfirmed(password: String, isNewPassword: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement PasswordEntryListener, or attaching fails with a
        // RuntimeException.
        if (context is PasswordEntryListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match the ones newInstance writes. A missing key reads as false or null,
        // which gives plain create mode.
        if (arguments != null) {
            isChangeMode = requireArguments().getBoolean("param2")
            firstPassword = requireArguments().getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter gets this fragment as its callback and a fresh model, so input starts
        // empty each time the view is created.
        viewDataBindingCreateNumberLock = DataBindingUtil.inflate(
            inflater, R.layout.fragment_create_number_lock, container, false
        )
        val numberLockModel = CreateNumberLockModel()
        presenter = PasscodeInputPresenter(this, numberLockModel)
        viewDataBindingCreateNumberLock.viewModel = presenter
        viewDataBindingCreateNumberLock.subTitleView.setText(R.string.create_screen_lock_passcode_message)
        return viewDataBindingCreateNumberLock.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title and subtitle both depend only on whether a first code was passed in.
        viewDataBindingCreateNumberLock.subTitleView.setText(
            if (firstPassword == null) {
                R.string.create_screen_lock_passcode_message
            } else {
                R.string.confirm_screen_lock_passcode_message
            }
        )
        viewDataBindingCreateNumberLock.titleView.setText(
            if (firstPassword == null) {
                R.string.create_screen_lock_passcode_title
            } else {
                R.string.confirm_screen_lock_passcode_title
            }
        )

        // Slot 0 is dotThree, slot 1 dotSix, and so on, so the dots light on screen in this
        // mapping's order rather than in the order of the field names.
        indicatorViews[0] = viewDataBindingCreateNumberLock.dotThree
        indicatorViews[1] = viewDataBindingCreateNumberLock.dotSix
        indicatorViews[2] = viewDataBindingCreateNumberLock.dotFive
        indicatorViews[3] = viewDataBindingCreateNumberLock.dotTwo
        indicatorViews[4] = viewDataBindingCreateNumberLock.dotOne
        indicatorViews[5] = viewDataBindingCreateNumberLock.dotFour

        // Read on each view creation, so the duplicate check and the new flag use the value saved
        // at that point.
        storedPassword = AppPreferences.getAppPasscode(BaseApplication.getInstance())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Runs after each digit. At six digits, confirm mode reports a match through
     * onNumberPasswordConfirmed, flagged as new when no passcode was stored. Create mode passes the code
     * on unless the duplicate rule below refuses it.
     */
    override fun onPasswordChanged(index: Int, password: StringBuilder, enteredPassword: String) {
        // Index 6 has no slot of its own, so slot 5 is lit after 500 ms. Indexes 0 to 5 light
        // their own slot at once.
        if (index == 6) {
            Handler(Looper.getMainLooper()).postDelayed({
                this.selectIndicator(index - 1)
            }, 500)

        } else {
            indicatorViews[index]?.isSelected = true
        }
        // Completion is judged by the buffer length, not by index.
        if (password.length == 6) {
            if (firstPassword != null) {
                if (firstPassword == enteredPassword) {
                    listener?.onNumberPasswordConfirmed(enteredPassword, storedPassword == null)
                } else {
                    // On a mismatch, the error appears after 500 ms and the input is cleared.
                    // firstPassword stays, so the user confirms again against the same code.
                    Handler(Looper.getMainLooper()).postDelayed({
                        this.showMismatchError()
                    }, 500L)
                }
            } else {
                // Example: with storedPassword equal to the typed string, change mode still calls
                // onPasswordSet. Outside change mode the same entry shows the duplicate error.
                if (isChangeMode || storedPassword == null) {
                    listener?.onPasswordSet(enteredPassword)
                } else {
                    if (storedPassword != enteredPassword) {
                        listener?.onPasswordSet(enteredPassword)
                    } else {
                        Handler(Looper.getMainLooper()).postDelayed({
                            showDuplicateError()
                        }, 500L)

                    }
                }
            }
        }
    }


    /**
     * Each digit puts back the normal subtitle text, which replaces any error text left by
     * showMismatchError or showDuplicateError.
     */
    override fun onDigitEntered(index: Int) {
        viewDataBindingCreateNumberLock.subTitleView.setText(
            if (firstPassword == null) R.string.create_screen_lock_passcode_message
            else R.string.confirm_screen_lock_passcode_message
        )
    }

    /**
     * Unlights the slot of the digit that was removed.
     */
    override fun onDigitRemoved(index: Int) {
        indicatorViews[index]?.isSelected = false
    }

    override fun onPasswordComplete() {
        activity?.onBackPressed()
    }

    private fun selectIndicator(index: Int) {
            indicatorViews[index]?.isSelected = true
    }

    /**
     * The order is: empty the model's buffer, unlight every dot through onPasswordCleared, then
     * reset the counter. presenter!! needs onCreateView to have run.
     */
    private fun showMismatchError() {
        viewDataBindingCreateNumberLock.subTitleView.setText(R.string.confirm_screen_lock_passcode_mismatch_error_nl)
        viewDataBindingCreateNumberLock.subTitleView.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.error_color
            )
        )
        presenter!!.model.resetPassword()
        presenter!!.view.onPasswordCleared()
        presenter!!.model.resetPasswordCounter()
    }

    /**
     * Same reset steps as showMismatchError, with the duplicate message instead.
     */
    private fun showDuplicateError() {
        viewDataBindingCreateNumberLock.subTitleView.setText(R.string.create_screen_lock_password_duplicate_error)
        viewDataBindingCreateNumberLock.subTitleView.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.error_color
            )
        )
        presenter!!.model.resetPassword()
        presenter!!.view.onPasswordCleared()
        presenter!!.model.resetPasswordCounter()
    }

    /**
     * Unlights all six slots. Empty slots are skipped by the safe call.
     */
    override fun onPasswordCleared() {
        for (imageView in indicatorViews) {
            imageView?.isSelected = false
        }
    }

    companion object {

        private val TAG = CreateNumberLockFragment::class.java.simpleName

        /** The first step: a new passcode, or a change of the stored one. */
        fun newInstance(isChangeMode: Boolean) = CreateNumberLockFragment().apply {
            // "param2" is read back in onCreate as isChangeMode.
            arguments = Bundle().apply { putBoolean("param2", isChangeMode) }
        }

        /** The confirming step for the passcode entered first. */
        fun newInstance(firstPassword: String) = CreateNumberLockFragment().apply {
            // "param1" is read back in onCreate as firstPassword.
            arguments = Bundle().apply { putString("param1", firstPassword) }
        }
    }
}
