/*
 * Binds the create-password screen, where no variable feeds any view. The constructor maps 27
 * slots and passes 25 of them, including the included toolbar binding, to
 * ResetPasswordBaseBinding. It keeps the outer LinearLayout and the inner ConstraintLayout itself.
 * invalidateAll marks a single bit, and executeBindings clears it and runs only the toolbar's
 * pending bindings. As a result the toolbar is the one part that changes on a rebind.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.lansabex.brity.drive.R;

public class CreatePasswordBinding extends ResetPasswordBaseBinding {

    /**
     * Twenty-seven slots. The include sits on slot 1, constraintRoot, and the
     * common_toolbar_layout binding lands in slot 2.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(27);
    @Nullable
    public static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES.setIncludes(1, new String[]{"common_toolbar_layout"}, new int[]{2}, new int[]{R.layout.common_toolbar_layout});
        // Slots 3 to 26 are looked up by view id. The private constructor reads them back by these
        // numbers, so renumbering an entry here means changing the matching cast there.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.tvTitle, 3);
        SPARSE_VIEWS.put(R.id.setlabel, 4);
        SPARSE_VIEWS.put(R.id.ivTick, 5);
        SPARSE_VIEWS.put(R.id.tilCodeInputSet, 6);
        SPARSE_VIEWS.put(R.id.etCodeInputSet, 7);
        SPARSE_VIEWS.put(R.id.tilCodeInputConfirm, 8);
        SPARSE_VIEWS.put(R.id.etCodeInputConfirm, 9);
        SPARSE_VIEWS.put(R.id.viewError, 10);
        SPARSE_VIEWS.put(R.id.ivInvalidMinMax, 11);
        SPARSE_VIEWS.put(R.id.ivValidMinMax, 12);
        SPARSE_VIEWS.put(R.id.tvValidationMinMax, 13);
        SPARSE_VIEWS.put(R.id.ivInvalidMixed, 14);
        SPARSE_VIEWS.put(R.id.ivValidMixed, 15);
        SPARSE_VIEWS.put(R.id.tvValidationMixed, 16);
        SPARSE_VIEWS.put(R.id.ivInvalidRepeat, 17);
        SPARSE_VIEWS.put(R.id.ivValidRepeat, 18);
        SPARSE_VIEWS.put(R.id.tvValidationRepeat, 19);
        SPARSE_VIEWS.put(R.id.ivInvalidConsecutive, 20);
        SPARSE_VIEWS.put(R.id.ivValidConsecutive, 21);
        SPARSE_VIEWS.put(R.id.tvValidationConsecutive, 22);
        SPARSE_VIEWS.put(R.id.validationGroup, 23);
        SPARSE_VIEWS.put(R.id.tvError, 24);
        SPARSE_VIEWS.put(R.id.btnCancel, 25);
        SPARSE_VIEWS.put(R.id.btnNext, 26);
    }

    // views
    @NonNull
    public final LinearLayout linearRoot;
    @NonNull
    public final ConstraintLayout constraintRoot;

    public CreatePasswordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, INCLUDES, SPARSE_VIEWS));
    }

    private CreatePasswordBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. The cancel and
        // next buttons come from slots 25 and 26, the confirm field comes before the set field
        // (slots 9 then 7), and the error view comes last from slot 10. A cast throws
        // ClassCastException if the layout puts a different view type behind an id.
        super(bindingComponent, root, 1
                , (Button) bindings[25]
                , (Button) bindings[26]
                , (AppCompatEditText) bindings[9]
                , (AppCompatEditText) bindings[7]
                , (ImageView) bindings[20]
                , (ImageView) bindings[11]
                , (ImageView) bindings[14]
                , (ImageView) bindings[17]
                , (ImageView) bindings[5]
                , (ImageView) bindings[21]
                , (ImageView) bindings[12]
                , (ImageView) bindings[15]
                , (ImageView) bindings[18]
                , (TextView) bindings[4]
                , (TextInputLayout) bindings[8]
                , (TextInputLayout) bindings[6]
                , (ToolbarHeaderBinding) bindings[2]
                , (TextView) bindings[24]
                , (TextView) bindings[3]
                , (TextView) bindings[22]
                , (TextView) bindings[13]
                , (TextView) bindings[16]
                , (TextView) bindings[19]
                , (Group) bindings[23]
                , (View) bindings[10]
        );
        this.linearRoot = (LinearLayout) bindings[0];
        // Clears the binding tag the layout placed on each of the two tagged containers, since
        // mapBindings has already located them.
        this.linearRoot.setTag(null);
        this.constraintRoot = (ConstraintLayout) bindings[1];
        this.constraintRoot.setTag(null);
        // Registers this binding on the root so DataBindingUtil.getBinding can return it.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit this binding uses. Any nonzero value makes hasPendingBindings
            // report true.
            dirtyFlags = 0x2L;
        }
        // The toolbar is invalidated as well, because this binding's rebind is what runs the
        // toolbar's bindings.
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
        // A toolbar with pending work makes this binding report pending too.
        if (toolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is stored here, and the method returns true for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means a change in an observed field never schedules a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Only clears the bits. No view held by this binding takes its content from them.
            this.dirtyFlags = 0;
        }
        // The toolbar's pending bindings run on every pass.
        executeBindingsOn(toolbarInclude);
    }

    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
}
