/*
 * Drives the two-step submit button of SetNewPasswordFragment. The first click, while
 * confirmVisible is false, locks and masks the first password field and reveals the confirmation
 * row. It also sets the second button's state from the confirm field. The next click compares the
 * two fields. On a match it loads codeId and userId from AppPreferences, then either sends the
 * reset request or, when checkNetworkConnection(0) returns false, hands submitRunnable to
 * runWhenActive. On a mismatch it sets showMismatch and shows the error border and message.
 */
package app.auth.forgotpassword

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.ImageView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.helper.widget.DriveEditText
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import app.security.storage.AppPreferences

class PasswordConfirmListener(private val fragment: SetNewPasswordFragment) :
    DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // In this class confirmVisible is set only in the else branch below, so the first click
        // takes that branch and later clicks compare the fields.
        if (fragment.confirmVisible) {
            val enterPassword = fragment.view?.findViewById<DriveEditText>(ViewIds.enterthepassword)!!
            val confirmenterPassword =
                fragment.view?.findViewById<DriveEditText>(ViewIds.pwdInputEditTextViewConfirm)!!

            // Compares the full text of both fields as strings, so two empty fields also count as
            // a match.
            if (enterPassword.getText().toString() == confirmenterPassword.getText().toString()) {
                // The cast throws if the fragment's context is not a LoginActivity, including when
                // the context is null.
                val mCodeID =
                    AppPreferences.getPrefValue(fragment.getContext() as LoginActivity, "codeId")
                // A missing preference becomes an empty string, so codeId is assigned an empty
                // string rather than null.
                if (mCodeID != null) {
                    fragment.codeId = mCodeID
                } else {
                    fragment.codeId = ""
                }
                val mUserId =
                    AppPreferences.getPrefValue(fragment.getContext() as LoginActivity, "userId")
                if (mUserId != null) {
                    fragment.userId = mUserId
                } else {
                    fragment.userId = ""
                }
                if (fragment.checkNetworkConnection(0)) {
                        // The confirm field's text is sent; at this point it equals the first
                        // field's text.
                        fragment.requestPasswordReset(fragment.codeId,
                        fragment.view?.findViewById<DriveEditText>(ViewIds.pwdInputEditTextViewConfirm)!!
                            .getText().toString(),fragment.userId)
                } else {
                    // Without a connection no request is made here; submitRunnable is passed to
                    // runWhenActive instead.
                    fragment.runWhenActive(fragment.submitRunnable)
                }
            } else {
                fragment.showMismatch = true
                val listItemView =
                    fragment.view?.findViewById<DriveEditText>(ViewIds.pwdInputEditTextViewConfirm)!!
                // Only the confirm field gets the error border; the first field keeps its look.
                listItemView.setBackgroundResource(R.drawable.custom_error_border)
                fragment.binding.messageView.setVisibility(View.VISIBLE)
                fragment.binding.messageView.setText(fragment.getString(R.string.fpw_not_match))
            }
        } else {
            fragment.view?.findViewById<LinearLayout>(ViewIds.ll_cofirmPwd)!!.setVisibility(View.VISIBLE)
            fragment.confirmStep = true
            fragment.view?.findViewById<LinearLayout>(ViewIds.ll_passwordCondition)!!.setVisibility(View.GONE)
            fragment.view?.findViewById<ImageView>(ViewIds.ic_confirm)!!.setVisibility(View.VISIBLE)
            fragment.view?.findViewById<ImageView>(ViewIds.ic_hide_password)!!.setVisibility(View.GONE)
            // Disabling and masking the first field stops it from changing once the confirm step
            // begins. The ic_hide_password image is reset to ic_pw_hide_new to match the masked
            // state.
            fragment.view?.findViewById<DriveEditText>(ViewIds.enterthepassword)!!.setEnabled(false)
            fragment.confirmVisible = true
            fragment.view?.findViewById<DriveEditText>(ViewIds.enterthepassword)!!
                .setTransformationMethod(PasswordTransformationMethod())
            fragment.view?.findViewById<ImageView>(ViewIds.ic_hide_password)!!
                .setImageResource(R.drawable.ic_pw_hide_new)

            // The confirm field may already hold text, so the second button starts enabled only
            // when that field is non-empty.
            if (fragment.view?.findViewById<DriveEditText>(ViewIds.pwdInputEditTextViewConfirm)!!.getText() == null
                || fragment.view?.findViewById<DriveEditText>(ViewIds.pwdInputEditTextViewConfirm)!!
                    .getText().isEmpty()
            ) {
                fragment.disableLoginButton(fragment.binding.secondButton)
            } else {
                fragment.enableLoginButton(fragment.binding.secondButton)
            }
        }
    }
}
