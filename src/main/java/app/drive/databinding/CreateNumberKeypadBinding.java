/*
 * Gives the keypad's views to code as public final fields, each set once by the constructor, plus
 * a presenter field for the lock screen's presenter. The class is abstract, so a concrete subclass
 * must supply setViewModel and decide how the presenter reaches the key views. The digit fields
 * are declared in a mixed order, 8, 5, 4, 9, 1, 7, 6, 3, 2, 0, and the constructor takes them in
 * that same order.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ui.helper.PasscodeInputPresenter;

/**
 * Binding of the create_number_keypad layout: the ten digit keys, clear and backspace. The
 * including lock screen hands its presenter on through setViewModel.
 */
public abstract class CreateNumberKeypadBinding extends ViewDataBinding {
    public final View divider;
    public final ImageView backspaceButton;
    public final TextView clearButton;
    public final TextView digit8Button;
    public final TextView digit5Button;
    public final TextView digit4Button;
    public final TextView digit9Button;
    public final TextView digit1Button;
    public final TextView digit7Button;
    public final TextView digit6Button;
    public final TextView digit3Button;
    public final TextView digit2Button;
    public final TextView digit0Button;
    /**
     * The presenter every key press goes to.
     */
    public PasscodeInputPresenter presenter;

    /**
     * Arguments are positional and eleven of them are TextView, so passing the digit views in
     * numeric order, 0 to 9, still compiles but puts each view in the wrong digit field.
     */
    public CreateNumberKeypadBinding(Object bindingComponent, View root, int localFieldCount
            , View divider, ImageView backspaceButton, TextView clearButton
            , TextView digit8Button, TextView digit5Button, TextView digit4Button
            , TextView digit9Button, TextView digit1Button, TextView digit7Button
            , TextView digit6Button, TextView digit3Button, TextView digit2Button
            , TextView digit0Button) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.backspaceButton = backspaceButton;
        this.clearButton = clearButton;
        this.digit8Button = digit8Button;
        this.digit5Button = digit5Button;
        this.digit4Button = digit4Button;
        this.digit9Button = digit9Button;
        this.digit1Button = digit1Button;
        this.digit7Button = digit7Button;
        this.digit6Button = digit6Button;
        this.digit3Button = digit3Button;
        this.digit2Button = digit2Button;
        this.digit0Button = digit0Button;
    }

    /**
     * The base class never writes the public presenter field, so any storing or rebinding of the
     * new value happens in the concrete subclass.
     */
    public abstract void setViewModel(PasscodeInputPresenter viewModel);
}
