/*
 * Abstract base binding for a password reset screen. Its constructor forwards the binding
 * component, root and local field count to ViewDataBinding, registers the included toolbar binding
 * as contained when one is given, and stores the two buttons, two password inputs with their
 * TextInputLayouts, nine rule status icons, five rule labels, a hint label and a constraint Group
 * in public final fields for subclasses and callers to read.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ResetPasswordBaseBinding extends ViewDataBinding {

    public final Button primaryButton;
    public final Button secondaryButton;
    public final AppCompatEditText newPasswordInput;
    public final AppCompatEditText confirmPasswordInput;
    public final ImageView ruleIcon1;
    public final ImageView ruleIcon2;
    public final ImageView ruleIcon3;
    public final ImageView ruleIcon4;
    public final ImageView ruleIcon5;
    public final ImageView ruleIcon6;
    public final ImageView ruleIcon7;
    public final ImageView ruleIcon8;
    public final ImageView ruleIcon9;
    public final TextView passwordHintView;
    public final TextInputLayout newPasswordLayout;
    public final TextInputLayout confirmPasswordLayout;
    /**
     * Public so callers can reach the included toolbar binding and its views.
     */
    public final ToolbarHeaderBinding toolbarInclude;
    public final TextView ruleText1;
    public final TextView ruleText2;
    public final TextView ruleText3;
    public final TextView ruleText4;
    public final TextView ruleText5;
    /**
     * A ConstraintLayout Group, which lets a caller change the visibility of all the views it
     * references at once.
     */
    public final Group ruleGroup;

    public ResetPasswordBaseBinding(final Object bindingComponent, final View root, final int localFieldCount,
            final Button cancelButton, final Button confirmButton, final AppCompatEditText confirmPasswordInput, final AppCompatEditText newPasswordInput,
            final ImageView ruleStatusIcon1, final ImageView ruleStatusIcon2, final ImageView ruleStatusIcon3, final ImageView ruleStatusIcon4, final ImageView ruleStatusIcon5,
            final ImageView ruleStatusIcon6, final ImageView ruleStatusIcon7, final ImageView ruleStatusIcon8, final ImageView ruleStatusIcon9, final TextView rulesTitleLabel,
            final TextInputLayout confirmPasswordLayout, final TextInputLayout newPasswordLayout, final ToolbarHeaderBinding toolbarInclude, final TextView passwordHintView,
            final TextView ruleLabel1, final TextView ruleLabel2, final TextView ruleLabel3, final TextView ruleLabel4, final TextView ruleLabel5, final Group rulesGroup, final View view1) {
        super(bindingComponent, root, localFieldCount);
        this.primaryButton = cancelButton;
        this.secondaryButton = confirmButton;
        this.newPasswordInput = confirmPasswordInput;
        this.confirmPasswordInput = newPasswordInput;
        // ruleIcon1 to ruleIcon9 take ruleStatusIcon1 to ruleStatusIcon9 in the same order.
        this.ruleIcon1 = ruleStatusIcon1;
        this.ruleIcon2 = ruleStatusIcon2;
        this.ruleIcon3 = ruleStatusIcon3;
        this.ruleIcon4 = ruleStatusIcon4;
        this.ruleIcon5 = ruleStatusIcon5;
        this.ruleIcon6 = ruleStatusIcon6;
        this.ruleIcon7 = ruleStatusIcon7;
        this.ruleIcon8 = ruleStatusIcon8;
        this.ruleIcon9 = ruleStatusIcon9;
        // The rulesTitleLabel argument is the view stored as passwordHintView.
        this.passwordHintView = rulesTitleLabel;
        this.newPasswordLayout = confirmPasswordLayout;
        this.confirmPasswordLayout = newPasswordLayout;
        this.toolbarInclude = toolbarInclude;
        // Only a non-null toolbar binding is registered with setContainedBinding(), which makes
        // this binding its container; a null include is still stored, as null.
        if (toolbarInclude != null) {
            setContainedBinding(toolbarInclude);
        }
        // ruleLabel1 to ruleLabel5 go to ruleText1 to ruleText5 in order.
        this.ruleText1 = ruleLabel1;
        this.ruleText2 = ruleLabel2;
        this.ruleText3 = ruleLabel3;
        this.ruleText4 = ruleLabel4;
        this.ruleText5 = ruleLabel5;
        this.ruleGroup = rulesGroup;
    }
}
