/*
 * Abstract base binding for a screen with a toolbar include and two text views fed from mailText
 * and smsText. The constructor forwards to ViewDataBinding, registers the toolbar binding as
 * contained when one is given, and keeps the two TextViews; the texts sit in public fields, with
 * abstract setters for subclasses to implement.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class VerificationBaseBinding extends ViewDataBinding {

    public String mailText;
    public String smsText;
    public final ToolbarHeaderBinding toolbarInclude;
    public final TextView mailView;
    public final TextView smsView;

    public VerificationBaseBinding(final Object bindingComponent, final View root, final int localFieldCount,
            final ToolbarHeaderBinding toolbarInclude, final ConstraintLayout cLayoutSMSVerification, final ConstraintLayout clMailVerification,
            final ConstraintLayout clSMSVerification, final ImageView ivEmailIcon, final ImageView ivSmsIcon,
            final TextView tvHeaderTitle, final TextView tvKnoxMail, final TextView mailView, final TextView tvSMS,
            final TextView smsView, final TextView tvVerificationIns) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarInclude = toolbarInclude;
        // A missing include leaves nothing to link; otherwise the toolbar binding gets
        // this binding as its container.
        if (toolbarInclude != null) {
            setContainedBinding(toolbarInclude);
        }
        this.mailView = mailView;
        this.smsView = smsView;
    }

    /**
     * Implementations decide how a new text is stored and reaches mailView or smsView.
     */
    public abstract void setMailText(String mailText);
    public abstract void setSmsText(String smsText);
}
