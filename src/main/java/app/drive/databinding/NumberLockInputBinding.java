/*
 * Holds the views shared by number-lock input bindings: six dot images, a subtitle and a title,
 * all set once in the constructor. It also holds the presenter field that a subclass's
 * setViewModel fills. CreateNumberLockBinding is one such subclass; it maps layout slots to these
 * parameters and forwards the presenter to its keypad.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.ui.helper.PasscodeInputPresenter;

public abstract class NumberLockInputBinding extends ViewDataBinding {
    @NonNull
    public final ImageView dotOne;
    @NonNull
    public final ImageView dotTwo;
    @NonNull
    public final ImageView dotThree;
    @NonNull
    public final ImageView dotFour;
    @NonNull
    public final ImageView dotFive;
    @NonNull
    public final ImageView dotSix;
    @NonNull
    public final TextView subTitleView;
    @NonNull
    public final TextView titleView;
    /**
     * Not annotated. It holds null until setViewModel stores a presenter, and it may be set back
     * to null.
     */
    public PasscodeInputPresenter viewModel;

    public NumberLockInputBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView dotOne
            , ImageView dotTwo
            , ImageView dotThree
            , ImageView dotFour
            , ImageView dotFive
            , ImageView dotSix
            , TextView subTitleView
            , TextView titleView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.dotOne = dotOne;
        this.dotTwo = dotTwo;
        this.dotThree = dotThree;
        this.dotFour = dotFour;
        this.dotFive = dotFive;
        this.dotSix = dotSix;
        this.subTitleView = subTitleView;
        this.titleView = titleView;
    }

    /**
     * CreateNumberLockBinding's version stores the presenter here, marks it dirty and schedules a
     * rebind that forwards it to the keypad.
     */
    public abstract void setViewModel(PasscodeInputPresenter createNumberLockPresenter);
}
