/*
 * Binds a layout whose root is a RelativeLayout and that has no variables or includes. It tracks
 * one dirty bit only so the framework knows when its single pass has run.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProgressBarBindingImpl extends RelativeLayoutBinding {

    public long mDirtyFlags = -1L;

    public ProgressBarBindingImpl(
            final DataBindingComponent bindingComponent, final View root) {
        // mapBindings with one slot and no include or id tables maps just the root, and index 0 is
        // cast to RelativeLayout before reaching the superclass.
        super(bindingComponent, root, 0
        , (RelativeLayout) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]
        );
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Replaces the initial -1 with bit 1 and requests the first pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag. executeBindings() binds nothing and just clears it, so hasPendingBindings() is true only
            // until the first pass.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
