/*
 * Shows the unlock keypad. Each digit button adds a digit to passwordNumberLock and lights the
 * next of six dots. At six digits, PasswordVerifyTask checks the entry. On success it closes
 * through the host's ActionCloseListener. On failure it shows an error, counts the failure and
 * resets the buffer, the dots and currentIndex. That task reads and rewrites this fragment's
 * public fields, so both must agree on them. The arguments choose between the settings flow and
 * other flows, which differ in how the subtitle starts and in what Cancel does.
 */
package app.lock.createpassword

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.res.view.ids.ViewIds
import app.auth.PassCodeManager
import e.g.a.a.g.callback.ActionCloseListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity

class NumberLockFragment : Fragment(), View.OnClickListener {

    /**
     * Digits typed so far. PasswordVerifyTask replaces it with a new builder when it resets the
     * input.
     */
    var passwordNumberLock = StringBuilder()
    val indicatorViews: Array<ImageView?> = arrayOfNulls(6)
    /**
     * Slot of the last lit dot, where -1 means none. Digit presses and deletes keep it equal to
     * the buffer length minus one.
     */
    var currentIndex = -1
    /**
     * Read by PasswordVerifyTask as well, which colours the subtitle red on failure only in this
     * flow.
     */
    var isFromSettings = false
    var listener: ActionCloseListener? = null
    /**
     * When true, Cancel closes every activity of the task and clears PassCodeManager's lock-shown
     * flag instead of going back.
     */
    private var isFromResume = false


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActionCloseListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Cancel and Delete are handled first and return, so neither can add a digit.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.selectTextViewCancel) {
            if (isFromResume) {
                requireActivity().finishAffinity()
                PassCodeManager.getInstance().isLockActivityShown = false
            } else
                requireActivity().onBackPressed()
            return
        }
        if (view.id == R.id.selectImageButtonDelete) {
            // Drops the last digit and unlights its dot. With an empty buffer or index -1, nothing
            // changes.
            if (!TextUtils.isEmpty(passwordNumberLock.toString()) && currentIndex != -1) {
                passwordNumberLock.deleteCharAt(passwordNumberLock.toString().length - 1)
                indicatorViews[currentIndex]!!.isSelected = false
                currentIndex--
            }
            return
        }
        // Once six digits are in, further presses are ignored until the task's reset empties the
        // buffer.
        if (passwordNumberLock.length < 6) {
            // On the first digit of a new entry, the subtitle is restored. Outside settings it
            // goes back to hidden error text. In settings the normal prompt and colour replace any
            // failure message.
            if (passwordNumberLock.isEmpty()) {
                if (!isFromSettings) {
                    requireView().findViewById<View>(ViewIds.tvSubTitle)
                        .also { (it as TextView).setText(getString(R.string.confirm_screen_lock_passcode_mismatch_error_nl)) }
                    requireView().findViewById<View>(ViewIds.tvSubTitle)
                        .also { (it as TextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_color)) }
                    requireView().findViewById<View>(ViewIds.tvSubTitle)
                        .also { it.visibility = View.GONE }

                } else {
                    requireView().findViewById<View>(ViewIds.tvSubTitle)
                        .also { (it as TextView).setText(getString(R.string.enter_screen_lock_passcode_message)) }
                    requireView().findViewById<View>(ViewIds.tvSubTitle)
                        .also { (it as TextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.cellwe_font_black_100_color)) }
                }
            }
            // Each listed digit button adds its digit and moves currentIndex forward by one.
            when (view.id) {
                R.id.selectTextViewEight -> {
                    passwordNumberLock.append("8")
                    ++currentIndex
                }
                R.id.selectTextViewFive -> {
                    passwordNumberLock.append("5")
                    ++currentIndex
                }
                R.id.selectTextViewFour -> {
                    passwordNumberLock.append("4")
                    ++currentIndex
                }
                R.id.selectTextViewNine -> {
                    passwordNumberLock.append("9")
                    ++currentIndex
                }
                R.id.selectTextViewOne -> {
                    passwordNumberLock.append("1")
                    ++currentIndex
                }
                R.id.selectTextViewSeven -> {
                    passwordNumberLock.append("7")
                    ++currentIndex
                }
                R.id.selectTextViewSix -> {
                    passwordNumberLock.append("6")
                    ++currentIndex
                }
                R.id.selectTextViewThree -> {
                    passwordNumberLock.append("3")
                    ++currentIndex
                }
                R.id.selectTextViewTwo -> {
                    passwordNumberLock.append("2")
                    ++currentIndex
                }
                R.id.selectTextViewZero -> {
                    passwordNumberLock.append("0")
                    ++currentIndex
                }
            }
            // Lights the dot for the digit just added.
            indicatorViews[currentIndex]!!.isSelected = true
            if (passwordNumberLock.toString().length == 6)
                // Verification starts once, on the sixth digit. The task also reads
                // passwordNumberLock directly.
                PasswordVerifyTask(this).execute(passwordNumberLock.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing key reads as false.
            isFromSettings = requireArguments().getBoolean("from_setting")
            isFromResume = requireArguments().getBoolean("from_resume")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Plain inflation. Views are looked up by ViewIds in onViewCreated.
        return inflater.inflate(R.layout.fragment_number_lock, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Settings shows the enter prompt in normal colour. Other flows preset the error text and
        // colour but hide the subtitle, so a failed check only has to make it visible.
        if (isFromSettings) {
            requireView().findViewById<TextView>(ViewIds.tvSubTitle)
                ?.setText(getString(R.string.enter_screen_lock_passcode_message))
            requireView().findViewById<TextView>(ViewIds.tvSubTitle)
                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.cellwe_font_black_100_color))

        } else {
            requireView().findViewById<TextView>(ViewIds.tvSubTitle)
                ?.setText(getString(R.string.confirm_screen_lock_passcode_mismatch_error_nl))
            requireView().findViewById<TextView>(ViewIds.tvSubTitle)
                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_color))
            requireView().findViewById<TextView>(ViewIds.tvSubTitle)?.visibility = View.GONE
        }
        // Slot i holds the (i+1)th dot, which matches currentIndex as digits are added.
        indicatorViews[0] = requireView().findViewById(ViewIds.inputImageViewOne)
        indicatorViews[1] = requireView().findViewById(ViewIds.inputImageViewTwo)
        indicatorViews[2] = requireView().findViewById(ViewIds.inputImageViewThree)
        indicatorViews[3] = requireView().findViewById(ViewIds.inputImageViewFour)
        indicatorViews[4] = requireView().findViewById(ViewIds.inputImageViewFive)
        indicatorViews[5] = requireView().findViewById(ViewIds.inputImageViewSix)
        // All keypad, Cancel and Delete clicks go to onClick.
        requireView().findViewById<View>(ViewIds.selectTextViewOne).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewTwo).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewThree).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewFour).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewFive).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewSix).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewSeven).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewEight).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewNine).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewZero).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectTextViewCancel).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.selectImageButtonDelete).setOnClickListener(this)
        // Forgot password shows the sign-in-again alert of the host activity.
        requireView().findViewById<View>(ViewIds.tvForgotPassword)
            .setOnClickListener { onForgotPasswordClick(it) }
    }



    /**
     * The cast requires the host to be a BaseActivity.
     */
    private fun showSignInAgain() {
        (context as BaseActivity).showSignInAgainAlert()
    }

    private fun onForgotPasswordClick(view: View) {
        showSignInAgain()
    }

    companion object {
        /**
         * The keys match the ones onCreate reads.
         */
        fun newInstance(fromSetting: Boolean, fromResume: Boolean) = NumberLockFragment().apply {
            arguments = Bundle().apply {
                putBoolean("from_setting", fromSetting)
                putBoolean("from_resume", fromResume)
            }
        }
    }

}
