/*
 * Binds the verification-code screen: a toolbar include, four rule text views, and a title text
 * that shows a status message only for an expired or incorrect code. Five setters each store a
 * string in a base field, set a bit, notify and request a rebind. executeBindings copies the
 * changed strings into the views and recomputes the title's visibility. Setter names, fields and
 * views are not matched by number, so trace a value through both its setter and executeBindings
 * before changing either; the route of each setter is given at the setter.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class VerificationCodeBinding extends PasswordRulesBaseBinding {

    /**
     * Sixteen slots. The include sits on slot 1, and the toolbar binding it brings in lands in
     * slot 7.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(16);
    @Nullable
    public static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES.setIncludes(1, new String[]{"common_toolbar_layout"}, new int[]{7}, new int[]{R.layout.common_toolbar_layout});
        // Slots 8 to 15 are found by id. Slots 0 to 6 carry binding tags, which the constructor
        // clears after mapping.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.progressBarOTP, 8);
        SPARSE_VIEWS.put(R.id.clCodeVerification, 9);
        SPARSE_VIEWS.put(R.id.clEnterCode, 10);
        SPARSE_VIEWS.put(R.id.rret, 11);
        SPARSE_VIEWS.put(R.id.etVerificationCode, 12);
        SPARSE_VIEWS.put(R.id.btReSend, 13);
        SPARSE_VIEWS.put(R.id.btVerifiedEnabled, 14);
        SPARSE_VIEWS.put(R.id.tvVerified, 15);
    }

    // views
    @NonNull
    public final android.widget.FrameLayout rootFrame;
    @NonNull
    public final TextView titleText;

    public VerificationCodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, INCLUDES, SPARSE_VIEWS));
    }

    private VerificationCodeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order. For example, the toolbar binding comes
        // from slot 7 and the code input from slot 12 (etVerificationCode).
        super(bindingComponent, root, 1
                , (ToolbarHeaderBinding) bindings[7]
                , (Button) bindings[13]
                , (ConstraintLayout) bindings[14]
                , (ConstraintLayout) bindings[9]
                , (ConstraintLayout) bindings[10]
                , (EditText) bindings[12]
                , (RelativeLayout) bindings[8]
                , (ConstraintLayout) bindings[1]
                , (RelativeLayout) bindings[11]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (TextView) bindings[15]
        );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        // Clears binding tags on the tagged views, now that mapBindings has located them.
        this.rootFrame.setTag(null);
        this.titleText = (TextView) bindings[6];
        this.titleText.setTag(null);
        rootLayout.setTag(null);
        firstRuleView.setTag(null);
        secondRuleView.setTag(null);
        thirdRuleView.setTag(null);
        fourthRuleView.setTag(null);
        // Lets DataBindingUtil.getBinding find this binding from the root.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is the refresh-all bit. Every mask in executeBindings includes it, so the first
            // pass fills the title and all four rule views.
            dirtyFlags = 0x40L;
        }
        toolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Each id routes to a setter. The setters store into differently numbered fields, as noted
        // at each one.
        if (22 == variableId) {
            setFourthRuleText((String) variable);
        } else if (15 == variableId) {
            setSecondRuleText((String) variable);
        } else if (14 == variableId) {
            setFirstRuleText((String) variable);
        } else if (20 == variableId) {
            setThirdRuleText((String) variable);
        } else if (23 == variableId) {
            setFifthRuleText((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFourthRuleText(@Nullable String FourthRuleText) {
        // Stores into firstRuleText with bit 0x2. executeBindings shows that string in
        // secondRuleView through mask 0x42.
        this.firstRuleText = FourthRuleText;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setSecondRuleText(@Nullable String SecondRuleText) {
        // Stores into fourthRuleText with bit 0x4, which reaches fourthRuleView through mask 0x44.
        this.fourthRuleText = SecondRuleText;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setThirdRuleText(@Nullable String ThirdRuleText) {
        // Stores into secondRuleText with bit 0x10, which firstRuleView shows through mask 0x50.
        this.secondRuleText = ThirdRuleText;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setFirstRuleText(@Nullable String FirstRuleText) {
        // Stores into fifthRuleText with bit 0x8, which thirdRuleView shows through mask 0x48.
        this.fifthRuleText = FirstRuleText;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setFifthRuleText(@Nullable String FifthRuleText) {
        // Stores into thirdRuleText with bit 0x20. This is the one string that sets titleText's
        // text and visibility, through mask 0x60.
        this.thirdRuleText = FifthRuleText;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset in one locked step, so a setter called during binding keeps its
            // bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String firstRuleText = this.firstRuleText;
        java.lang.String fourthRuleText = this.fourthRuleText;
        java.lang.String fifthRuleText = this.fifthRuleText;
        java.lang.String secondRuleText = this.secondRuleText;
        java.lang.String thirdRuleText = this.thirdRuleText;
        // the message text is shown only when it reports an expired or an incorrect code
        boolean isGreaterThanThirdRule = false;
        // 0x60 is the thirdRuleText bit or refresh-all. An exact match with the expired-code
        // string is tested first. Bits 0x100 and 0x80 are set only in the local copy and record
        // which branch was taken; they vanish when the method returns.
        if((dirtyFlags & 0x60L) != 0) {
            isGreaterThanThirdRule = (thirdRuleText != null)?(thirdRuleText.equals(titleText.getResources().getString(R.string.verification_time_exp))):false;
            if((dirtyFlags & 0x60L) != 0) {
                if(isGreaterThanThirdRule) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        // 0x80 means the exact match failed, which enables the incorrect-code
                        // check below.
                        dirtyFlags |= 0x80L;
                }
            }
        }
        boolean titleTextThirdRuleViewAndroidStringIncorrectCodeViewParam1 = false;
        boolean thirdRuleViewThirdRuleTextRequiresTitleTextdot = false;
        if ((dirtyFlags & 0x80L) != 0) {
            // Uses contains, so a longer message that includes the incorrect-code string still
            // counts. Null text counts as no match.
            titleTextThirdRuleViewAndroidStringIncorrectCodeViewParam1 = (thirdRuleText != null)?(thirdRuleText.contains(titleText.getResources().getString(R.string.incorrect_code))):false;
            thirdRuleViewThirdRuleTextRequiresTitleTextdot = titleTextThirdRuleViewAndroidStringIncorrectCodeViewParam1;
        }
        int titleTextVISIBLETitleTextGONE = 0;
        if ((dirtyFlags & 0x60L) != 0) {
            // The title is visible if either check matched. Text equal to the expired string: the
            // first check is true, the contains check is skipped, and the result is VISIBLE. Text
            // containing neither string gives GONE, and null text gives GONE.
            thirdRuleViewThirdRuleTextRequiresTitleTextdot = isGreaterThanThirdRule?true:thirdRuleViewThirdRuleTextRequiresTitleTextdot;
            if((dirtyFlags & 0x60L) != 0) {
                if(thirdRuleViewThirdRuleTextRequiresTitleTextdot) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
                titleTextVISIBLETitleTextGONE = thirdRuleViewThirdRuleTextRequiresTitleTextdot ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // The text is written even when the view is hidden, so it is already current if a
            // later value makes the title visible.
            TextViewBindingAdapter.setText(this.titleText, (CharSequence) thirdRuleText);
            this.titleText.setVisibility(titleTextVISIBLETitleTextGONE);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            // firstRuleView shows secondRuleText, which setThirdRuleText fills.
            TextViewBindingAdapter.setText(this.firstRuleView, (CharSequence) secondRuleText);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            // secondRuleView shows firstRuleText, which setFourthRuleText fills.
            TextViewBindingAdapter.setText(this.secondRuleView, (CharSequence) firstRuleText);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // thirdRuleView shows fifthRuleText, which setFirstRuleText fills.
            TextViewBindingAdapter.setText(this.thirdRuleView, (CharSequence) fifthRuleText);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // fourthRuleView shows fourthRuleText, which setSecondRuleText fills.
            TextViewBindingAdapter.setText(this.fourthRuleView, (CharSequence) fourthRuleText);
        }
        // The toolbar's pending bindings run on every pass, after the rule views.
        executeBindingsOn(toolbarInclude);
    }

    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
