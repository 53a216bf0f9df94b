/*
 * Concrete binding for a set-password layout with two password fields, rule indicator icons and
 * cancel and next buttons, and with no bound expressions. The public constructor maps 32 view
 * slots by id, passes 31 of them to AbstractPinEntryBinding in the order its constructor takes
 * them, keeps the root LinearLayout itself, tags the root with this binding and calls
 * invalidateAll(). Each pass of executeBindings() only clears dirtyFlags.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.helper.widget.DriveEditText;

import androidx.databinding.DataBindingComponent;

public class SetPasswordBinding extends AbstractPinEntryBinding  {

    /**
     * Maps each layout id to a slot from 1 to 31; slot 0 is the root LinearLayout, which has no
     * entry.
     */
    public static final SparseIntArray viewIds;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.ivBack, 1);
        viewIds.put(R.id.toolbar_title, 2);
        viewIds.put(R.id.setlabel, 3);
        viewIds.put(R.id.enterthepassword, 4);
        viewIds.put(R.id.framelayout, 5);
        viewIds.put(R.id.ic_confirm, 6);
        viewIds.put(R.id.ic_hide_password, 7);
        viewIds.put(R.id.ll_cofirmPwd, 8);
        viewIds.put(R.id.setlabelConfirmPass, 9);
        viewIds.put(R.id.pwdInputEditTextViewConfirm, 10);
        viewIds.put(R.id.otpError, 11);
        viewIds.put(R.id.ll_passwordCondition, 12);
        viewIds.put(R.id.one, 13);
        viewIds.put(R.id.ivInPass8char, 14);
        viewIds.put(R.id.ivValPass8char, 15);
        viewIds.put(R.id.tvValPassIs8Char, 16);
        viewIds.put(R.id.two, 17);
        viewIds.put(R.id.ivInvalComOfUpandLow, 18);
        viewIds.put(R.id.ivValComOfUpAndLow, 19);
        viewIds.put(R.id.tvComOfUpAndLOw, 20);
        viewIds.put(R.id.three, 21);
        viewIds.put(R.id.ivInvalid3charlettnum, 22);
        viewIds.put(R.id.ivValid3charlettnum, 23);
        viewIds.put(R.id.tv3charlettnum, 24);
        viewIds.put(R.id.four, 25);
        viewIds.put(R.id.ivInvalidConsecutive, 26);
        viewIds.put(R.id.ivValidConsecutive, 27);
        viewIds.put(R.id.tvValidationConsecutive, 28);
        viewIds.put(R.id.rlBottomView, 29);
        viewIds.put(R.id.btnCancelForSetNewPass, 30);
        viewIds.put(R.id.btnNext, 31);
    }

    public final LinearLayout rootLayout;
    /**
     * Replaced by 0x1 when the constructor calls invalidateAll().
     */
    public long dirtyFlags = -1L;

    public SetPasswordBinding(final DataBindingComponent bindingComponent, final View root) {
        // 32 slots: the root plus the 31 ids above; no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 32, null, viewIds));
    }

    // Receives the views found in the inflated layout.
    private SetPasswordBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Zero local fields. Each cast must match the slot its id was given above: slots 30
        // (btnCancelForSetNewPass) and 31 (btnNext) are the first two Buttons, and slots 4 and 10
        // are the two DriveEditText fields. Swapping two entries would hand the wrong view to the
        // base class, or fail the cast when the types differ.
        super(bindingComponent, root, 0,
                (android.widget.Button) bindings[30], (android.widget.Button) bindings[31], (DriveEditText) bindings[4], (android.widget.LinearLayout) bindings[25], (android.widget.FrameLayout) bindings[5], (android.widget.ImageView) bindings[6], (android.widget.ImageView) bindings[7], (android.widget.ImageView) bindings[1], (android.widget.ImageView) bindings[14], (android.widget.ImageView) bindings[18], (android.widget.ImageView) bindings[22], (android.widget.ImageView) bindings[26], (android.widget.ImageView) bindings[19], (android.widget.ImageView) bindings[15], (android.widget.ImageView) bindings[23], (android.widget.ImageView) bindings[27], (android.widget.LinearLayout) bindings[8], (android.widget.LinearLayout) bindings[12], (android.widget.LinearLayout) bindings[13], (android.widget.TextView) bindings[11], (DriveEditText) bindings[10], (android.widget.RelativeLayout) bindings[29], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[9], (android.widget.LinearLayout) bindings[21], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[24], (android.widget.TextView) bindings[20], (android.widget.TextView) bindings[16], (android.widget.TextView) bindings[28], (android.widget.LinearLayout) bindings[17]);
        // Slot 0, the root, is kept in this class; every other slot goes to the base class.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tagging the root with this binding lets code that holds only the view find the binding
        // again.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // No bound expressions; only the pending flags are cleared.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every id as handled and stores nothing.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        // True only between invalidateAll() and the next executeBindings(). There is no included binding to ask.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this class uses. It marks the first pass, and executeBindings() clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no field change asks for a rebind.
        return false;
    }
}
