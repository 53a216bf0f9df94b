/*
 * Binds a layout whose single slot, the root image view, is passed to MergeFloatButtonBinding as
 * mIconView. There is nothing else to bind.
 */
package app.drive.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

/**
 * This binding has no bound variables. Its only dirty bit is 1, set by invalidateAll(), and executeBindings() just clears
 * it.
 */
public class FloatButtonImageBinding extends MergeFloatButtonBinding {
    public long dirtyFlags;

    public FloatButtonImageBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings() is asked for one slot, and index 0 is the root AppCompatImageView.
        super(bindingComponent, view, 0, (AppCompatImageView) ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null)[0]);
        this.dirtyFlags = -1;
        this.mIconView.setTag((Object) null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Accepts any variable id and reports it as handled without storing anything.
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
