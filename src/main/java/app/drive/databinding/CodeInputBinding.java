/*
 * Abstract base binding for a code-entry screen: it forwards the binding component, root view and
 * local field count to ViewDataBinding, then keeps six of the layout's views in public final
 * fields that subclasses fill through this constructor and callers read directly.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CodeInputBinding extends ViewDataBinding {

    public final Button confirmButton;
    public final TextInputEditText etCodeInputSet;
    public final TextInputLayout codeInputLayout;
    public final TextView forgotPasswordView;
    public final TextView subtitleView;
    public final TextView title;

    public CodeInputBinding(final Object bindingComponent, final View root, final int localFieldCount,
            final Button confirmButton, final TextInputEditText codeEditText, final TextInputLayout codeInputLayout,
            final TextView forgotPasswordView, final TextView subtitleView, final TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.confirmButton = confirmButton;
        // The codeEditText argument is the view stored as etCodeInputSet.
        this.etCodeInputSet = codeEditText;
        this.codeInputLayout = codeInputLayout;
        this.forgotPasswordView = forgotPasswordView;
        this.subtitleView = subtitleView;
        this.title = title;
    }
}
