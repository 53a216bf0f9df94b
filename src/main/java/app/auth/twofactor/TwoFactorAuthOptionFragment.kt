/*
 * Lets the user choose SMS or mail for two-factor verification. onCreate reads the raw "knoxmail"
 * and "phone" arguments, and onActivityCreated masks them into the binding. Tapping an option
 * builds a TwoFactorVerificationFragment from the raw values, the masked values and a page type,
 * then replaces LoginActivity's full-page frame with it. SMS taps show an alert instead when no
 * phone is stored; mail taps go ahead without a check.
 */
package app.auth.twofactor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity

import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import app.drive.databinding.VerificationBaseBinding

class TwoFactorAuthOptionFragment : DriveItemActionsFragment() {
    var knoxMail: String? = null
    var phone: String? = null
    var emailMask: String? = null
    var phoneMask: String? = null
    /**
     * This is assigned in onCreateView, which runs before onActivityCreated writes mailText and
     * smsText into it.
     */
    lateinit var twoFactorAuthOptionBinding: VerificationBaseBinding
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The masked phone goes into the binding's mailText; the masked mail goes into smsText.
        if(!phone.isNullOrEmpty()) {
            // Hide the last four digits of the phone number
            phoneMask = phone!!.mask(phone!!.length - 4, phone!!.length)
            twoFactorAuthOptionBinding.mailText=phoneMask
        } else{
            // With no phone, the slot shows the no_info_reg string, and phoneMask stays null.
            twoFactorAuthOptionBinding.mailText=getString(R.string.no_info_reg)
        }
        // With no mail, emailMask stays null and smsText is left untouched, so the next page
        // receives a null "email_mask".
        if(!knoxMail.isNullOrEmpty()){
            val email = knoxMail!!.split("@")
            // Keep only the first two characters of the mail id
            emailMask = ( email[0].mask(2, email[0].length) +'@'+ email[1] )
            twoFactorAuthOptionBinding.smsText=emailMask
        }
    }
    /**
     * This runs before onActivityCreated, so the raw values are ready when the masks are built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            knoxMail = getString("knoxmail")
            phone = getString("phone")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without a parent and not attached; the fragment manager attaches
        // the returned root.
        twoFactorAuthOptionBinding=DataBindingUtil.inflate(inflater, R.layout.fragment_two_factor_auth_option, null, false)
        return twoFactorAuthOptionBinding.root
    }

    override fun onResume() {
        super.onResume()
        (context as LoginActivity).hideKeyboard(view?.findViewById<EditText>(ViewIds.idInputEditTextView),
            view?.findViewById<EditText>(ViewIds.pwdInputEditTextView))
    }
    /**
     * Three SMS views share one handler rule and two mail views share another, so a tap anywhere
     * on a row behaves the same.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.toolbar_title).text = getString(R.string.factor_2_verification)
        requireView().findViewById<ImageView>(ViewIds.ivBack).visibility=View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { onBackClicked(it) }
        requireView().findViewById<ImageView>(ViewIds.ivSmsIcon).setOnClickListener { onSmsIconClicked(it) }
        requireView().findViewById<ConstraintLayout>(ViewIds.clSMSVerification).setOnClickListener { onSmsLayoutClicked(it) }
        requireView().findViewById<TextView>(ViewIds.tvSMSVal).setOnClickListener { onSmsValClicked(it) }
        requireView().findViewById<ConstraintLayout>(ViewIds.clMailVerification).setOnClickListener { onMailLayoutClicked(it) }
        requireView().findViewById<TextView>(ViewIds.tvMailVal).setOnClickListener { onMailValClicked(it) }
        (context as LoginActivity).hideKeyboard(requireView().findViewById<EditText>(ViewIds.idInputEditTextView),
            requireView().findViewById<EditText>(ViewIds.pwdInputEditTextView))
    }

    /**
     * This does nothing when the host isn't LoginActivity. The keys "knoxmail", "phone",
     * "page_type", "phone_mask" and "email_mask" are the contract with
     * TwoFactorVerificationFragment. The masks are null if this is called before
     * onActivityCreated.
     */
    fun openVerification(pageType : String){
        if(context is LoginActivity){
            val toFragment = TwoFactorVerificationFragment()
            val bundle = Bundle()
            bundle.putString("knoxmail", knoxMail)
            bundle.putString("phone", phone)
            bundle.putString("page_type", pageType)
            bundle.putString("phone_mask", phoneMask)
            bundle.putString("email_mask", emailMask)
            toFragment.arguments = bundle
            (context as LoginActivity).replaceFragment(
                (context as LoginActivity).findViewById<FrameLayout>(ViewIds.full_page_fl),
                R.id.full_page_fl, toFragment
            )
        }
    }
    /**
     * The back arrow defers to the activity's own back handling.
     */
    private fun onBackClicked(view: View?){
        if(context is LoginActivity){
            (context as LoginActivity).onBackPressed()
        }
    }

    /**
     * The three SMS handlers are identical, so any change to the missing-phone rule has to be made
     * in all three.
     */
    private fun onSmsIconClicked(view: View?){
        if (phone.isNullOrEmpty()){
            showAlertDialog(null ,getString(R.string.no_mobile_reg),null,null, null)
        }else{
            openVerification("sms")
        }
    }
    private fun onSmsLayoutClicked(view: View?){
        if (phone.isNullOrEmpty()){
            showAlertDialog(null ,getString(R.string.no_mobile_reg),null,null, null)
        }else{
            openVerification("sms")
        }
    }
    private fun onSmsValClicked(view: View?){
        if (phone.isNullOrEmpty()){
            showAlertDialog(null ,getString(R.string.no_mobile_reg),null,null, null)
        }else{
            openVerification("sms")
        }
    }

    /**
     * The page type "knoxmail" marks the mail path for the verification fragment.
     */
    private fun onMailLayoutClicked(view: View?){
        openVerification("knoxmail")
    }
    private fun onMailValClicked(view: View?){
        openVerification("knoxmail")
    }

}
