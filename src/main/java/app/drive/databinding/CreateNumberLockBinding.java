/*
 * Binds the number-lock entry screen. The constructor maps the inflated layout into an array of
 * slots, hands six input dots and two text views to NumberLockInputBinding, and keeps the root,
 * the keypad container and the included keypad binding. invalidateAll and setViewModel mark dirty
 * bits under the object's lock and request a rebind. executeBindings later clears the bits, pushes
 * the presenter into the keypad binding and then runs the keypad's own pending bindings. Because
 * the keypad is contained, invalidateAll and hasPendingBindings also take in the keypad's state.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

import app.ui.helper.PasscodeInputPresenter;

public class CreateNumberLockBinding extends NumberLockInputBinding {

    /**
     * Eleven binding slots. The include is declared on slot 1, the keypad container, which puts
     * the create_number_keypad binding in slot 2.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(11);
    @Nullable
    public static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES.setIncludes(1, new String[]{"create_number_keypad"}, new int[]{2}, new int[]{R.layout.create_number_keypad});
        // These views are found by id instead of by binding tag. Each id maps to the slot the
        // private constructor reads, so slot 3 holds tvTitle and slot 10 holds inputImageViewSix.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.tvTitle, 3);
        SPARSE_VIEWS.put(R.id.tvSubTitle, 4);
        SPARSE_VIEWS.put(R.id.inputImageViewOne, 5);
        SPARSE_VIEWS.put(R.id.inputImageViewTwo, 6);
        SPARSE_VIEWS.put(R.id.inputImageViewThree, 7);
        SPARSE_VIEWS.put(R.id.inputImageViewFour, 8);
        SPARSE_VIEWS.put(R.id.inputImageViewFive, 9);
        SPARSE_VIEWS.put(R.id.inputImageViewSix, 10);
    }

    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout keypadContainer;
    /**
     * This is the included keypad binding from slot 2. It receives the presenter on every pass
     * where bit 0x2 or 0x4 is set.
     */
    @NonNull
    public final CreateNumberKeypadBinding keypadBinding;

    public CreateNumberLockBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, INCLUDES, SPARSE_VIEWS));
    }

    private CreateNumberLockBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor, not the id order. dotOne gets slot 9
        // (inputImageViewFive), dotThree gets slot 5 (inputImageViewOne) and dotSix gets slot 6
        // (inputImageViewTwo). Check SPARSE_VIEWS before relying on a dot's position.
        super(bindingComponent, root, 0
                , (ImageView) bindings[9]
                , (ImageView) bindings[8]
                , (ImageView) bindings[5]
                , (ImageView) bindings[10]
                , (ImageView) bindings[7]
                , (ImageView) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the binding tag the layout put on each tagged container, now that mapBindings has
        // located them.
        this.rootLayout.setTag(null);
        this.keypadContainer = (ConstraintLayout) bindings[1];
        this.keypadContainer.setTag(null);
        this.keypadBinding = (CreateNumberKeypadBinding) bindings[2];
        if (this.keypadBinding != null) {
            // Containing the keypad binding routes a rebind it requests through this binding.
            setContainedBinding(this.keypadBinding);
        }
        // Lets DataBindingUtil.getBinding return this binding from the root view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns instead of ORing. 0x4 is the refresh-all bit, and executeBindings
            // treats it like a new presenter through the 0x6 mask.
            dirtyFlags = 0x4L;
        }
        keypadBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the keypad also counts, since executeBindings runs it.
        if (keypadBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (13 == variableId) {
            com.lansabex.brity.drive.data.lock.CreateNumberLockModel dataModel = (com.lansabex.brity.drive.data.lock.CreateNumberLockModel) variable;
            return true;
        } else if (25 == variableId) {
            setViewModel((PasscodeInputPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PasscodeInputPresenter ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x2 marks a new presenter. A null presenter is stored and forwarded the same
            // way.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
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
            // Copies and clears the bits in one locked step. A setter that runs during binding
            // then leaves a fresh bit for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PasscodeInputPresenter viewModel = this.viewModel;
        // 0x6 joins 0x2 from setViewModel and 0x4 from invalidateAll. For example, after
        // setViewModel alone the flags are 0x2, and 0x2 & 0x6 is nonzero, so the keypad receives
        // the presenter.
        if ((dirtyFlags & 0x6L) != 0) {
            this.keypadBinding.setViewModel(viewModel);
        }
        // Runs after the hand-off so the keypad binds with the presenter it was just given.
        executeBindingsOn(keypadBinding);
    }

    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
