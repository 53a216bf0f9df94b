/*
 * Binds a numeric keypad to a PasscodeInputPresenter. Each of the twelve keys gets a ClickListener
 * built with this binding as handler and its own source id. onClick switches on that id and calls
 * the presenter stored by setViewModel. Digit keys call addDigit, the clear key asks the
 * presenter's view to clear the password, and the backspace key edits the presenter's model
 * directly. Key listeners are attached once, on the pass after invalidateAll. Because the
 * presenter is read at click time, it can be set or replaced after binding, and clicks made while
 * it is null are dropped.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.drive.base.ui.generated.callback.ClickListener;
import app.ui.helper.PasscodeInputPresenter;
import com.lansabex.brity.drive.R;

public class PasswordKeypadBinding extends CreateNumberKeypadBinding implements ClickListener.ClickCallbackHandler {

    public static final SparseIntArray sViewIds;
    static {
        // The divider is the only view found by id; it sits at index 13 of the 14-slot array,
        // after the root at 0 and the twelve keys at 1 to 12.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.divider, 13);
    }
    /**
     * Bit 0x1 marks a new presenter and bit 0x2 a full invalidation; only 0x2 drives any view
     * work.
     */
    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    /**
     * One listener per key; the number in each name is the source id that onClick switches on.
     */
    public final View.OnClickListener clickListener11;
    public final View.OnClickListener clickListener9;
    public final View.OnClickListener clickListener6;
    public final View.OnClickListener clickListener4;
    public final View.OnClickListener clickListener2;
    public final View.OnClickListener clickListener12;
    public final View.OnClickListener clickListener10;
    public final View.OnClickListener clickListener8;
    public final View.OnClickListener clickListener7;
    public final View.OnClickListener clickListener5;
    public final View.OnClickListener clickListener3;
    public final View.OnClickListener clickListener1;
    public PasswordKeypadBinding(DataBindingComponent bindingComponent, View root) {
        // No included layouts are passed, so every view comes from its binding tag or, for the
        // divider, from sViewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewIds));
    }
    private PasswordKeypadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base keypad binding takes the divider, an image view and then the twelve key views
        // in this exact order, so each array index must line up with the field the base assigns it
        // to.
        super(bindingComponent, root, 0
            , (View) bindings[13]
            , (ImageView) bindings[12]
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[9]
            , (TextView) bindings[1]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[11]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the tags after mapping leaves the views' tags free for other use.
        this.rootLayout.setTag(null);
        this.backspaceButton.setTag(null);
        this.clearButton.setTag(null);
        this.digit8Button.setTag(null);
        this.digit5Button.setTag(null);
        this.digit4Button.setTag(null);
        this.digit9Button.setTag(null);
        this.digit1Button.setTag(null);
        this.digit7Button.setTag(null);
        this.digit6Button.setTag(null);
        this.digit3Button.setTag(null);
        this.digit2Button.setTag(null);
        this.digit0Button.setTag(null);
        setRootTag(root);
        // The listeners are built before invalidateAll, because the first executeBindings attaches
        // them to the keys.
        this.clickListener11 = new ClickListener(this, 11);
        this.clickListener9 = new ClickListener(this, 9);
        this.clickListener6 = new ClickListener(this, 6);
        this.clickListener4 = new ClickListener(this, 4);
        this.clickListener2 = new ClickListener(this, 2);
        this.clickListener12 = new ClickListener(this, 12);
        this.clickListener10 = new ClickListener(this, 10);
        this.clickListener8 = new ClickListener(this, 8);
        this.clickListener7 = new ClickListener(this, 7);
        this.clickListener5 = new ClickListener(this, 5);
        this.clickListener3 = new ClickListener(this, 3);
        this.clickListener1 = new ClickListener(this, 1);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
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
            // Only bit 0x2 is set, so a full invalidation reattaches the key listeners but records
            // no presenter change.
            dirtyFlags = 2L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 25 is the presenter variable; any other id returns false to tell the caller it was
        // not handled here.
        if (25 == variableId) {
            setViewModel((PasscodeInputPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(PasscodeInputPresenter ViewModel) {
        // Stores into the presenter field of the keypad base, which onClick reads on every press.
        this.presenter = ViewModel;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(25);
        // The rebind request schedules executeBindings, but with only bit 0x1 set that pass
        // attaches nothing, since listeners already look up the presenter when clicked.
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Listeners are attached only on a full invalidation, so setting a new presenter never
        // replaces them.
        if ((dirtyFlags & 0x2L) != 0) {
            this.backspaceButton.setOnClickListener(this.clickListener12);
            this.clearButton.setOnClickListener(this.clickListener10);
            this.digit8Button.setOnClickListener(this.clickListener8);
            this.digit5Button.setOnClickListener(this.clickListener5);
            this.digit4Button.setOnClickListener(this.clickListener4);
            this.digit9Button.setOnClickListener(this.clickListener9);
            this.digit1Button.setOnClickListener(this.clickListener1);
            this.digit7Button.setOnClickListener(this.clickListener7);
            this.digit6Button.setOnClickListener(this.clickListener6);
            this.digit3Button.setOnClickListener(this.clickListener3);
            this.digit2Button.setOnClickListener(this.clickListener2);
            // Digit 0 uses listener 11, so the ids 1 to 9 match their digits while 10 and 12 are
            // left for the clear and backspace keys.
            this.digit0Button.setOnClickListener(this.clickListener11);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg0) {
        // Each case copies the presenter field into a local first, so a presenter replaced
        // mid-click cannot turn the null check and the call into reads of two different objects.
        switch(sourceId) {
            case 1: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click made before any presenter is set does nothing.
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(1);
                }
                break;
            }
            // Id 10, the clear key, leaves clearing to the presenter's view through
            // onPasswordCleared rather than touching the model here.
            case 10: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {







                    viewModel.view.onPasswordCleared();
                }
                break;
            }
            // Id 11 is the digit 0 key and sends 0 to addDigit.
            case 11: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(0);
                }
                break;
            }
            case 2: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(2);
                }
                break;
            }
            case 3: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(3);
                }
                break;
            }
            case 4: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(4);
                }
                break;
            }
            case 5: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(5);
                }
                break;
            }
            case 6: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(6);
                }
                break;
            }
            case 7: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(7);
                }
                break;
            }
            case 8: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(8);
                }
                break;
            }
            case 9: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.addDigit(9);
                }
                break;
            }
            // Id 12, the backspace key, removes the last entered character from the model's
            // password buffer and reports the removal to the presenter's view.
            case 12: {
                // viewModel
                PasscodeInputPresenter viewModel = presenter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.model.getPassword().toString().length() > 0
                boolean viewModelGetPasswordToStringLengthGt0 = false;
                // viewModel.model.getPasswordDigitCounter() != -1
                boolean viewModelGetPasswordDigitCounterJavaLangObjectNull = false;
                // viewModel.model.getPasswordDigitCounter()
                int viewModelGetPasswordDigitCounter = 0;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // With an empty password the key does nothing, so deleteCharAt never gets
                    // index -1.
                    viewModelGetPasswordToStringLengthGt0 = (viewModel.model.getPassword().toString().length()) > (0);
                    if (viewModelGetPasswordToStringLengthGt0) {
                        viewModelGetPasswordDigitCounter = viewModel.model.getPasswordDigitCounter();

                        // A counter of -1 also makes the key do nothing, even when the password
                        // still holds characters.
                        viewModelGetPasswordDigitCounterJavaLangObjectNull = (viewModelGetPasswordDigitCounter) != (-1);

                        if (viewModelGetPasswordDigitCounterJavaLangObjectNull) {
                            // The counter is read again here; both reads happen before the
                            // decrement, so they return the same value.
                            viewModelGetPasswordDigitCounter = viewModel.model.getPasswordDigitCounter();



                            // The counter is read before decreasePasswordCounter, so onDigitRemoved
                            // gets the old value. For example, a counter of 3 clears digit 3 and
                            // then drops the counter.
                            viewModel.model.getPassword().deleteCharAt(viewModel.model.getPassword().toString().length() - 1);
                            viewModel.view.onDigitRemoved(viewModelGetPasswordDigitCounter);
                            viewModel.model.decreasePasswordCounter();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * No observable fields are tracked, so outside changes never mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
