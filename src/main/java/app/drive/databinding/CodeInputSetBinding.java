/*
 * Concrete binding for the code-entry layout, which has no bound expressions or variables. The
 * public constructor finds the views through viewIds, passes them to CodeInputBinding, tags the
 * root view with this binding and calls invalidateAll(). From then on hasPendingBindings() stays
 * true until executeBindings() clears dirtyFlags, and setVariable() and onFieldChange() have
 * nothing to update.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansabex.brity.drive.R;

import androidx.databinding.DataBindingComponent;

public class CodeInputSetBinding extends CodeInputBinding  {

    /**
     * Maps each layout id to its slot in the array from mapBindings; slot 0 is left for the root
     * LinearLayout, so these slots run from 1 to 6.
     */
    public static final SparseIntArray viewIds;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.tvTitle, 1);
        viewIds.put(R.id.tvSubTitle, 2);
        viewIds.put(R.id.tilCodeInputSet, 3);
        viewIds.put(R.id.etCodeInputSet, 4);
        viewIds.put(R.id.tvForgotPassword, 5);
        viewIds.put(R.id.btConfirm, 6);
    }

    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    public CodeInputSetBinding(final DataBindingComponent bindingComponent, final View root) {
        // Seven slots: the root plus the six ids in viewIds; no included layouts are passed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIds));
    }

    // Receives the views found in the inflated layout.
    private CodeInputSetBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Zero local fields, as nothing observable is bound; each view is cast from its slot, for
        // example slot 6 (btConfirm) becomes confirmButton and slot 4 becomes etCodeInputSet.
        super(bindingComponent, root, 0,
                (Button) bindings[6], (TextInputEditText) bindings[4], (TextInputLayout) bindings[3], (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[1]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        // Reports every id as handled without storing anything.
        return true;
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
            // 0x1 is the only bit. It is set here and cleared by executeBindings().
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so a field change never asks for a rebind.
        return false;
    }
}
